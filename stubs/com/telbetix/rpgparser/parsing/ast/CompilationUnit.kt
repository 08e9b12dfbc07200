// Stand-in for the RPG interpreter the project calls: a parsed program.
package com.telbetix.rpgparser.parsing.ast

import com.telbetix.rpgparser.interpreter.AbstractDataDefinition
import com.telbetix.rpgparser.interpreter.DataDefinition
import com.telbetix.rpgparser.interpreter.FieldDefinition

/** An F-spec file; its fields and record format come from the file's metadata when the program runs. */
data class FileDefinition(val name: String)

/**
 * [entryParams] are the result fields of the `*ENTRY PLIST`, in order; [main] the C-spec
 * statements; [source] the program's own text.
 */
class CompilationUnit(
    val dataDefinitions: List<DataDefinition>,
    val fileDefinitions: List<FileDefinition>,
    val entryParams: List<String>,
    val main: List<Statement>,
    val source: String
) {
    private val definitionsByName = dataDefinitions.associateBy { it.name }
    private val fieldsByName = dataDefinitions.flatMap { it.fields }.associateBy { it.name }

    fun getDataDefinition(name: String, errorMessage: () -> String = { "Data definition $name was not found" }): DataDefinition =
        definition(name) ?: throw IllegalArgumentException(errorMessage())

    fun getDataOrFieldDefinition(name: String): AbstractDataDefinition =
        definition(name) ?: field(name) ?: throw IllegalArgumentException("Data definition $name was not found")

    /** The standalone variable or data structure [name], or null. */
    fun definition(name: String): DataDefinition? = definitionsByName[name.uppercase()]

    /** The data structure subfield [name], or null. */
    fun field(name: String): FieldDefinition? = fieldsByName[name.uppercase()]
}

enum class SourceProgram { RPGLE, BINARY }

/** APIs are not part of this stand-in; finders return null for them. */
class Api

class ApiDescriptor

class ApiId
