package com.telbetix.kokos.me.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Settings shared by the micro executors, read once from BASE_DIR/kokos.yaml: the Redis local data
 * area (lda) and the batch scheduler. Without the file, lda is the local Redis and batch is off.
 */
public class KokosConfiguration {

	public static final String KOKOS_CONFIGURATION_FILENAME = "kokos.yaml";

	private static KokosConfiguration instance;

	private LdaConfiguration lda = new LdaConfiguration();
	private BatchConfiguration batch;
	private String healthCheckAddress = "8.8.8.8";

	public static synchronized KokosConfiguration getInstance() {
		if (instance == null) {
			Path path = MicroExecutorConfiguration.BASE_DIR.resolve(KOKOS_CONFIGURATION_FILENAME);
			try {
				if (Files.exists(path)) {
					ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					instance = mapper.readValue(path.toFile(), KokosConfiguration.class);
				} else {
					instance = new KokosConfiguration();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + path, e);
			}
		}
		return instance;
	}

	public LdaConfiguration getLda() {
		return lda;
	}

	public void setLda(LdaConfiguration lda) {
		this.lda = lda;
	}

	/**
	 * The network address whose reachability the health check MU_265_02A tests.
	 */
	public String getHealthCheckAddress() {
		return healthCheckAddress;
	}

	public void setHealthCheckAddress(String healthCheckAddress) {
		this.healthCheckAddress = healthCheckAddress;
	}

	public BatchConfiguration getBatch() {
		return batch;
	}

	public void setBatch(BatchConfiguration batch) {
		this.batch = batch;
	}
}
