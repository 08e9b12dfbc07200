/*
 * Holds the RPG runtime settings shared across the process as one lazily created instance.
 * ConfigurationManager fills it during startup. Until then each field keeps a default: DEMAND
 * compilation, empty log properties, default Options and an empty reload map, while environments
 * stays null.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

import com.telbetix.dbnative.ConnectionConfig;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.rpgle.RpgCompilerMgr;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.Options;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class KokosRpgleConfiguration {

  public static final String RPG_SOURCE_PATH = "JASRC";
  /**
   * For example, with a slash separator this is "BIN/JASRC".
   */
  public static final String BIN_SOURCE_PATH = "BIN" + File.separator + RPG_SOURCE_PATH;
  public static final String RELOAD_METADATA_SOURCE_PATH = "RELOAD_METADATA";
  public static final String RELOAD_TABLES_CONFIG_PATH = "reload-tables";
  // Singleton
  private static KokosRpgleConfiguration instance = null;
  private CompilationTrigger compilationTrigger = CompilationTrigger.DEMAND;
  private Properties jarikoLogConfig = new Properties();
  private Options jarikoOptions = new Options();
  private SymbolTableConfiguration symbolTable = new SymbolTableConfiguration();
  /**
   * Until setJarikoOptions runs, this manager builds each Configuration from a fresh default
   * Options.
   */
  private RpgCompilerMgr rpgCompilerMgr =
      new RpgCompilerMgr(
          () -> {
            Configuration configuration = new Configuration();
            configuration.setOptions(new Options());
            return configuration;
          });
  private Map<String, List<ConnectionConfig>> reloadConnectionConfigs = new HashMap<>();
  private Map<String, Environment> environments;

  /**
   * Private, so getInstance is the only way to obtain the object.
   */
  private KokosRpgleConfiguration() {}

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static KokosRpgleConfiguration getInstance() {
    if (instance == null) {
      instance = new KokosRpgleConfiguration();
    }
    return instance;
  }

  public CompilationTrigger getCompilationTrigger() {
    return compilationTrigger;
  }

  public void setCompilationTrigger(CompilationTrigger compilationTrigger) {
    this.compilationTrigger = compilationTrigger;
  }

  public Properties getJarikoLogConfig() {
    return jarikoLogConfig;
  }

  public void setJarikoLogConfig(Properties jarikoLogConfig) {
    this.jarikoLogConfig = jarikoLogConfig;
  }

  public SymbolTableConfiguration getSymbolTableConfiguration() {
    return symbolTable;
  }

  public void setSymbolTableConfiguration(SymbolTableConfiguration symbolTable) {
    this.symbolTable = symbolTable;
  }

  public RpgCompilerMgr getRpgCompilerMgr() {
    return rpgCompilerMgr;
  }

  public Options getJarikoOptions() {
    return jarikoOptions;
  }

  /**
   * Replaces the compiler manager with one whose supplier reuses these options for every
   * Configuration it creates. A manager fetched through getRpgCompilerMgr before this call keeps
   * its old supplier.
   */
  public void setJarikoOptions(Options options) {
    this.jarikoOptions = options;
    rpgCompilerMgr =
        new RpgCompilerMgr(
            () -> {
              Configuration configuration = new Configuration();
              configuration.setOptions(options);
              return configuration;
            });
  }

  public Map<String, List<ConnectionConfig>> getReloadConnectionConfigs() {
    return reloadConnectionConfigs;
  }

  public void setReloadConnectionConfigs(
      Map<String, List<ConnectionConfig>> reloadConnectionConfigs) {
    this.reloadConnectionConfigs = reloadConnectionConfigs;
  }

  public Map<String, Environment> getEnvironments() {
    return environments;
  }

  public void setEnvironments(Map<String, Environment> environments) {
    this.environments = environments;
  }

}
