// Stand-in for the RPG interpreter the project calls: source members and references to their lines.
package com.telbetix.rpgparser.parsing.facade

import java.io.InputStream

/** A /COPY member's text. */
class Copy(val source: String) {
    companion object {
        fun fromInputStream(input: InputStream) = Copy(readSource(input))
    }
}

/** `/COPY FILE,MEMBER`; `/COPY MEMBER` names file QRPGLESRC. */
data class CopyId(val file: String, val member: String)

enum class SourceReferenceType { Program, Copy }

/**
 * A line of a program ([sourceName] is the program name) or of a /COPY member ([sourceName] is
 * `FILE,MEMBER`), 1-based within that source.
 */
data class SourceReference(val sourceReferenceType: SourceReferenceType, val sourceName: String, val relativeLine: Int)

class RpgSyntaxError(val sourceReference: SourceReference, message: String) :
    RuntimeException("Syntax error${sourceReference.sourceName.let { if (it.isEmpty()) "" else " in $it" }} at line ${sourceReference.relativeLine}: $message")

/** Sources are UTF-8. */
fun readSource(input: InputStream) = input.readBytes().toString(Charsets.UTF_8).removePrefix("\uFEFF")
