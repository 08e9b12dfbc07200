/*
 * Holds the parser section of the YAML: options, symbol table connection and compilation trigger,
 * each defaulted so missing keys keep a usable value.
 */
package com.telbetix.kokos.sdk.rpgle.configuration;

public class JarikoConfiguration {

  private JarikoOptionsConfiguration options = new JarikoOptionsConfiguration();
  private SymbolTableConfiguration symbolTable = new SymbolTableConfiguration();
  /**
   * Must match a CompilationTrigger constant name, because ConfigurationManager passes it to
   * valueOf.
   */
  private String compilationTrigger = "DEMAND";

  public JarikoOptionsConfiguration getOptions() {
    return options;
  }

  public void setOptions(JarikoOptionsConfiguration options) {
    this.options = options;
  }

  public SymbolTableConfiguration getSymbolTable() {
    return symbolTable;
  }

  public void setSymbolTable(SymbolTableConfiguration symbolTable) {
    this.symbolTable = symbolTable;
  }

  public String getCompilationTrigger() {
    return compilationTrigger;
  }

  public void setCompilationTrigger(String compilationTrigger) {
    this.compilationTrigger = compilationTrigger;
  }
}
