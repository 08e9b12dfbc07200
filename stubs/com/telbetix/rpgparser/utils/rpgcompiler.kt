// Stand-in for the RPG interpreter the project calls: compiling a source to a file that loads back
// (BIN) or to its syntax tree (JSON).
package com.telbetix.rpgparser.utils

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.telbetix.rpgparser.execution.Configuration
import com.telbetix.rpgparser.execution.MainExecutionContext
import com.telbetix.rpgparser.interpreter.RpgProgram
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface
import com.telbetix.rpgparser.parsing.facade.RpgParser
import com.telbetix.rpgparser.parsing.facade.readSource
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder
import java.io.InputStream
import java.io.OutputStream

enum class Format { BIN, JSON }

/** Compiles in a context of its own, whose /COPY members come from [programFinders]. */
fun compile(src: InputStream, out: OutputStream, format: Format = Format.BIN, muteSupport: Boolean = false,
            programFinders: List<RpgProgramFinder> = emptyList(), configuration: Configuration = Configuration()) {
    val systemInterface = JavaSystemInterface().apply { rpgSystem.addProgramFinders(programFinders) }
    MainExecutionContext.execute(configuration, systemInterface) { doCompilationAtRuntime(src, out, format, muteSupport) }
}

/**
 * Compiles in the current context. The source is parsed first, so a syntax error raises
 * RpgSyntaxError and nothing is written. BIN is `RpgProgram.BINARY_HEADER` followed by the source,
 * which `RpgProgram.fromInputStream(…, SourceProgram.BINARY)` parses again; JSON is the
 * CompilationUnit, each statement and expression with its class name in "#type".
 */
fun doCompilationAtRuntime(src: InputStream, out: OutputStream, format: Format = Format.BIN, muteSupport: Boolean = false) {
    val source = readSource(src)
    val cu = RpgParser.parse(source, "")
    when (format) {
        Format.BIN -> out.write((RpgProgram.BINARY_HEADER + source).toByteArray(Charsets.UTF_8))
        Format.JSON -> ObjectMapper().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).writeValue(out, cu)
    }
}
