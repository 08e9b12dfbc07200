/*
 * Adds the parser and Jardis sections to the shared micro executor settings that are read from
 * YAML.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;

public class MicroExecutorRpgleConfiguration extends MicroExecutorConfiguration {

  /**
   * The initialisers let a file lacking either section keep the defaults, and let a newly written
   * file contain both.
   */
  @JsonProperty("jariko")
  private JarikoConfiguration jariko = new JarikoConfiguration();

  @JsonProperty("jardis")
  private JardisConfiguration jardis = new JardisConfiguration();

  public JarikoConfiguration getJariko() {
    return jariko;
  }

  public void setJariko(JarikoConfiguration jariko) {
    this.jariko = jariko;
  }

  public JardisConfiguration getJardis() {
    return jardis;
  }

  public void setJardis(JardisConfiguration jardis) {
    this.jardis = jardis;
  }
}
