package com.telbetix.kokos.sdk.rpgle.configuration;

/**
 * When RPG sources are compiled: DEMAND compiles a program to BIN/JASRC/<name>.bin on its first
 * call and runs the binary until the source changes; NEVER only interprets the sources.
 */
public enum CompilationTrigger {
  DEMAND,
  NEVER
}
