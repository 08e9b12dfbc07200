/*
 * Boots a micro executor from its YAML file under the user's home and pushes the settings into
 * process-wide singletons. init resolves the per-executor directory and writes a default file on
 * first run. It then reads the file back and feeds compilation, logging, parser options, Redis and
 * environment data into KokosRpgleConfiguration and the entity configuration. Last, it starts
 * batch and the Jardis service. The returned object is the one RestApi later reads for its server
 * settings.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.dsl.config.KokosScpConfiguration;
import com.telbetix.kokos.dsl.config.ScpVariableCallback;
import com.telbetix.kokos.entities.config.KokosTelbetixEntityConfiguration;
import com.telbetix.kokos.me.batch.BatchManager;
import com.telbetix.kokos.me.configuration.KokosConfiguration;
import com.telbetix.kokos.sdk.configuration.EnvironmentsConfigurationManager;
import com.telbetix.kokos.sdk.log.LoggerManager;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.rpgle.JardisService;
import com.telbetix.kokos.sdk.rpgle.JarikoLoggerUtils;
import com.telbetix.kokos.sdk.rpgle.ReloadManager;
import com.telbetix.rpgparser.execution.Options;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class.getName());

  /**
   * Public and mutable, so any change must happen before init runs; for example, home /home/u and
   * id "me1" give /home/u/etc/kokos/me1/me1.yaml.
   */
  public static Path baseDir = Paths.get(System.getProperty("user.home"), "etc", "kokos");

  public static <T extends MicroExecutorRpgleConfiguration> T init(
      String microExecutorId, Class<T> configurationClass) throws Exception {
    Path microExecutorBaseDir = baseDir.resolve(microExecutorId);
    Path microExecutorConfigFilePath = microExecutorBaseDir.resolve(microExecutorId + ".yaml");
    // Ensure necessary directories exist
    try {
      Files.createDirectories(microExecutorBaseDir);
    } catch (IOException e) {
      throw new RuntimeException("Unable to create Kokos base directory", e);
    }
    // Unlike the call above, an IOException here leaves through the throws clause unwrapped.
    Files.createDirectories(
        baseDir.resolve("configs").resolve("standard").resolve("reload-tables"));

    // Load or create configuration file
    ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
    // Unknown YAML keys are ignored, so files holding keys the class lacks still load.
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // On first run the file is written from the class's no-arg constructor, so a subclass without
    // one fails here. The file is then read back, so both paths go through the same parsing.
    if (!Files.exists(microExecutorConfigFilePath)) {
      mapper.writeValue(
          microExecutorConfigFilePath.toFile(),
          configurationClass.getDeclaredConstructor().newInstance());
    }
    T configuration =
        mapper.readValue(microExecutorConfigFilePath.toUri().toURL(), configurationClass);
    final Map<String, Environment> environmentMap = EnvironmentsConfigurationManager.load();
    LoggerManager.init(microExecutorId);

    // valueOf throws IllegalArgumentException unless the YAML string matches a constant name
    // exactly, case included, which aborts init.
    KokosRpgleConfiguration.getInstance()
        .setCompilationTrigger(
            CompilationTrigger.valueOf(configuration.getJariko().getCompilationTrigger()));
    KokosRpgleConfiguration.getInstance()
        .setJarikoLogConfig(JarikoLoggerUtils.getInstance().getJarikoLoggingConfiguration());
    // Debugging information is on exactly when Jardis is enabled; setJarikoOptions also rebuilds
    // the compiler manager around these options.
    Options op = configuration.getJariko().getOptions().toOptions();
    op.setDebuggingInformation(configuration.getJardis().isEnabled());
    KokosRpgleConfiguration.getInstance().setJarikoOptions(op);
    KokosRpgleConfiguration.getInstance()
        .setSymbolTableConfiguration(configuration.getJariko().getSymbolTable());
    // The entities join their slices in the same Redis that keeps the symbol tables.
    SymbolTableConfiguration redis = configuration.getJariko().getSymbolTable();
    KokosTelbetixEntityConfiguration entities = KokosTelbetixEntityConfiguration.getInstance();
    entities.setRedisHost(redis.getHost());
    entities.setRedisPort(redis.getPort());
    entities.setRedisUsername(redis.getUser());
    entities.setRedisPassword(redis.getPassword());
    entities.setRedisDatabase(redis.getDb());
    KokosRpgleConfiguration.getInstance().setEnvironments(environmentMap);
    KokosRpgleConfiguration.getInstance()
        .setReloadConnectionConfigs(ReloadManager.loadReloadConnectionConfig(environmentMap));
    KokosScpConfiguration.getInstance().setVariableCallback(new ScpVariableCallback());

    // Batch starts only if the shared KokosConfiguration already holds a batch section; this
    // method never sets it.
    if (KokosConfiguration.getInstance().getBatch() != null) {
      BatchManager.initBatch(KokosConfiguration.getInstance().getBatch());
    }

    // A failure while starting Jardis is logged and swallowed, so init still returns the
    // configuration.
    if (configuration.getJardis().isEnabled()) {
      try {
        final JardisConfiguration jardisConfig = configuration.getJardis();
        JardisService.setJardisConfiguration(
            jardisConfig.getPort(),
            jardisConfig.getShutdownPort(),
            jardisConfig.getShutdownPassword());
        JardisService.getInstance().start();
      } catch (Exception e) {
        LOGGER.error("Cannot start Jardis", e);
      }
    }

    return configuration;
  }
}
