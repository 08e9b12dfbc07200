/*
 * Binds the parser options section of the YAML and turns it into the parser's own Options object.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

import com.telbetix.rpgparser.execution.Options;

public class JarikoOptionsConfiguration {

  /**
   * Determines whether to dump the source code on runtime errors.
   */
  private boolean dumpSourceOnExecutionError = false;

  public boolean isDumpSourceOnExecutionError() {
    return dumpSourceOnExecutionError;
  }

  public void setDumpSourceOnExecutionError(boolean dumpSourceOnExecutionError) {
    this.dumpSourceOnExecutionError = dumpSourceOnExecutionError;
  }

  /**
   * Builds a new Options on each call and copies only the dump flag, so every other setting keeps
   * the Options default.
   */
  public Options toOptions() {
    Options op = new Options();
    op.setDumpSourceOnExecutionError(dumpSourceOnExecutionError);
    return op;
  }
}
