package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the environments of the micro executors, BASE_DIR/environments.yaml: a map from
 * environment name to its develop flag, configs and libraries. On first run the file is written
 * from the classpath default, which names the example environment.
 */
public class EnvironmentsConfigurationManager {

    public static final String ENVIRONMENTS_FILENAME = "environments.yaml";

    public static Map<String, Environment> load() throws Exception {
        Path environmentsPath = MicroExecutorConfiguration.BASE_DIR.resolve(ENVIRONMENTS_FILENAME);
        SourceManager.copyAndPasteResource(ENVIRONMENTS_FILENAME, environmentsPath);

        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Map<String, EnvironmentDTO> environmentDTOs = mapper.readValue(environmentsPath.toFile(),
                new TypeReference<LinkedHashMap<String, EnvironmentDTO>>() {});

        Map<String, Environment> environments = new LinkedHashMap<>();
        if (environmentDTOs != null) {
            for (Map.Entry<String, EnvironmentDTO> entry : environmentDTOs.entrySet()) {
                Environment env = new Environment(entry.getValue());
                env.setDataSources(DataSourceConfigurationManager.load(env.getLibraries()));
                environments.put(entry.getKey(), env);
            }
        }
        return environments;
    }
}
