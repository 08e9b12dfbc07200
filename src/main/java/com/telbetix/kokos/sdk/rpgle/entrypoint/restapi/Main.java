/*
 * Launches the REST server for a fixed micro executor id using the base RPG configuration class.
 */
package com.telbetix.kokos.sdk.rpgle.entrypoint.restapi;

import com.telbetix.kokos.sdk.rpgle.configuration.MicroExecutorRpgleConfiguration;

public class Main {

  private static final String ME_ID = "me-java-rpgle-example";

  public static void main(String[] args) throws Exception {
    RestApi.startServer(ME_ID, MicroExecutorRpgleConfiguration.class);
  }
}
