package com.telbetix.jardis.jariko.dap.handler;

import com.telbetix.rpgparser.parsing.facade.SourceReferenceType;

/**
 * The breakpoints of a source are kept under its kind and name: a program and a copy of the same
 * name have their own.
 */
public record SourceBreakpointKey(SourceReferenceType type, String sourceName) {
}
