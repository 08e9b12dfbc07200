// Stand-in for the RPG interpreter the project calls: the reader of fixed-form RPG IV sources.
// It reads H specs (ignored), F specs (file names), D specs (S and DS with subfields by from-to
// positions or length; types A, P, S, I, N; DIM, INZ, LIKE) and C specs (EVAL, IF/ELSEIF/ELSE/
// ENDIF, DOW/ENDDO, CALL+PARM, *ENTRY PLIST+PARM, DSPLY, RETURN, SETON/SETOFF, WRITE, DELETE,
// CHAIN, READ), with /COPY members resolved through the running context's program finders.
// Anything else is a syntax error naming the line.
package com.telbetix.rpgparser.parsing.facade

import com.strumenta.kolasu.model.Point
import com.strumenta.kolasu.model.Position
import com.telbetix.rpgparser.execution.MainExecutionContext
import com.telbetix.rpgparser.interpreter.ArrayType
import com.telbetix.rpgparser.interpreter.BooleanType
import com.telbetix.rpgparser.interpreter.DataDefinition
import com.telbetix.rpgparser.interpreter.DataStructureType
import com.telbetix.rpgparser.interpreter.FieldDefinition
import com.telbetix.rpgparser.interpreter.FieldType
import com.telbetix.rpgparser.interpreter.NumberType
import com.telbetix.rpgparser.interpreter.StringType
import com.telbetix.rpgparser.interpreter.Type
import com.telbetix.rpgparser.parsing.ast.*
import java.math.BigDecimal

object RpgParser {

    fun parse(source: String, programName: String): CompilationUnit {
        val lines = ArrayList<SourceLine>()
        expand(source, SourceReference(SourceReferenceType.Program, programName, 0), lines, 0)
        return ProgramBuilder(lines, source).build()
    }

    private fun expand(source: String, origin: SourceReference, into: MutableList<SourceLine>, depth: Int) {
        source.lines().forEachIndexed { index, raw ->
            val line = SourceLine(raw.trimEnd('\r').take(80), origin.copy(relativeLine = index + 1))
            val directive = line.text.drop(6).trimStart()
            if (directive.startsWith("/COPY", true) || directive.startsWith("/INCLUDE", true)) {
                val name = directive.substringAfter(' ', "").trim().substringBefore(' ')
                val id = if (',' in name) CopyId(name.substringBefore(','), name.substringAfter(',')) else CopyId("QRPGLESRC", name)
                if (name.isEmpty() || depth > 10) throw RpgSyntaxError(line.reference, "bad /COPY")
                val copy = MainExecutionContext.current?.systemInterface?.findCopy(id)
                    ?: throw RpgSyntaxError(line.reference, "copy ${id.file},${id.member} not found")
                expand(copy.source, SourceReference(SourceReferenceType.Copy, "${id.file},${id.member}", 0), into, depth + 1)
            } else {
                into += line
            }
        }
    }
}

class SourceLine(val text: String, val reference: SourceReference)

/** One C spec, by its columns. */
private class Op(
    val code: String, val factor1: String, val factor2: String, val result: String, var extendedFactor2: String,
    val hi: String, val lo: String, val eq: String, val reference: SourceReference
)

private val IF_ENDS = setOf("ELSEIF", "ELSE", "ENDIF", "END")
private val KEYWORDS = setOf("DIM", "INZ", "LIKE")

private fun column(text: String, from: Int, to: Int) = if (text.length < from) "" else text.substring(from - 1, minOf(to, text.length)).trim()

private class ProgramBuilder(private val lines: List<SourceLine>, private val source: String) {
    private val definitions = ArrayList<DataDefinition>()
    private val files = ArrayList<FileDefinition>()
    private val entryParams = ArrayList<String>()
    private val ops = ArrayList<Op>()
    private var reference = SourceReference(SourceReferenceType.Program, "", 0)
    private var position = 0

    private var dsStart: DataDefinition? = null
    private val dsFields = ArrayList<FieldDefinition>()
    private var dsNext = 0

    fun build(): CompilationUnit {
        for (line in lines) {
            val text = line.text
            val body = text.drop(6).trimStart()
            if (body.isEmpty() || text[6] == '*' || body.startsWith("//")) continue
            reference = line.reference
            when (text[5].uppercaseChar()) {
                'H' -> {}
                'F' -> {
                    closeDataStructure()
                    files += FileDefinition(column(text, 7, 16).uppercase())
                }
                'D' -> declaration(text)
                'C' -> {
                    closeDataStructure()
                    calculation(text)
                }
                else -> if (!body.startsWith("/") || body.startsWith("/FREE", true)) fail("specification '${text[5]}${body.take(10)}' is not supported")
            }
        }
        closeDataStructure()
        val main = block(emptySet())
        return CompilationUnit(definitions, files, entryParams, main, source)
    }

    private fun fail(message: String): Nothing = throw RpgSyntaxError(reference, message)

    private fun number(text: String) = text.toIntOrNull() ?: fail("'$text' is not a number")

    private fun expression(text: String) = ExpressionParser(text, reference).parseExpression()

    private fun declaration(text: String) {
        val name = column(text, 7, 21).uppercase()
        val kind = column(text, 24, 25).uppercase()
        val from = column(text, 26, 32)
        val to = column(text, 33, 39)
        val keywords = keywords(column(text, 44, 80))
        val init = keywords["INZ"]?.takeIf { it.isNotEmpty() }?.let(::expression)
        if (column(text, 22, 22).isNotEmpty() || column(text, 23, 23).uppercase() !in setOf("", "S")) fail("external and data area data structures are not supported")
        when (kind) {
            "DS" -> {
                closeDataStructure()
                if ("DIM" in keywords || "LIKE" in keywords) fail("DIM and LIKE on a data structure are not supported")
                dsStart = DataDefinition(name, DataStructureType(emptyList(), if (to.isEmpty()) 0 else number(to)), init, emptyList(), reference)
                dsNext = 0
            }
            "S" -> {
                closeDataStructure()
                val type = type(from, to, column(text, 40, 40).uppercase(), column(text, 41, 42), keywords["LIKE"], "P")
                val dim = keywords["DIM"]?.let(::number)
                definitions += DataDefinition(name, if (dim != null) ArrayType(type, dim) else type, init, emptyList(), reference)
            }
            "" -> {
                val ds = dsStart ?: fail("subfield $name outside a data structure")
                if ("DIM" in keywords) fail("DIM on a subfield is not supported")
                val type = type(from, to, column(text, 40, 40).uppercase(), column(text, 41, 42), keywords["LIKE"], "S")
                val start = if (from.isEmpty()) dsNext else number(from) - 1
                val size = if (from.isEmpty()) type.size else number(to) - start
                dsFields += FieldDefinition(name, type, start, size, init, ds.name)
                dsNext = maxOf(dsNext, start + size)
            }
            else -> fail("declaration type '$kind' is not supported")
        }
    }

    /** Numbers given by from-to positions take as many digits as positions. */
    private fun type(from: String, to: String, dataType: String, decimals: String, like: String?, numeric: String): Type {
        if (like != null) {
            val likeName = like.uppercase()
            return definitions.firstOrNull { it.name == likeName }?.type ?: dsFields.firstOrNull { it.name == likeName }?.type
            ?: definitions.flatMap { it.fields }.firstOrNull { it.name == likeName }?.type ?: fail("LIKE($like): $like is not defined")
        }
        val width = if (from.isEmpty()) number(to.ifEmpty { fail("length missing") }) else number(to) - number(from) + 1
        return when (val kind = dataType.ifEmpty { if (decimals.isEmpty()) "A" else numeric }) {
            "A" -> if (decimals.isEmpty()) StringType(width) else fail("decimals on a character field")
            "P", "S", "I" -> NumberType(width, if (decimals.isEmpty()) 0 else number(decimals), kind)
            "N" -> BooleanType
            else -> fail("data type '$kind' is not supported")
        }
    }

    private fun closeDataStructure() {
        val ds = dsStart ?: return
        val length = maxOf(ds.type.size, dsFields.maxOfOrNull { it.startOffset + it.size } ?: 0)
        val type = DataStructureType(dsFields.map { FieldType(it.name, it.type) }, length)
        definitions += DataDefinition(ds.name, type, ds.initializationValue, dsFields.toList(), ds.sourceReference)
        dsFields.clear()
        dsStart = null
    }

    /** `DIM(10) INZ('A B')`: keyword to its argument text. */
    private fun keywords(text: String): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        var i = 0
        while (i < text.length) {
            if (text[i] == ' ') {
                i++
                continue
            }
            val start = i
            while (i < text.length && text[i].isLetterOrDigit()) i++
            val name = text.substring(start, i).uppercase()
            if (name !in KEYWORDS) fail("keyword '${name.ifEmpty { text.substring(start) }}' is not supported")
            var argument = ""
            if (i < text.length && text[i] == '(') {
                var depth = 0
                var quoted = false
                val argumentStart = i + 1
                while (true) {
                    if (i >= text.length) fail("')' missing after $name")
                    val c = text[i]
                    if (c == '\'') quoted = !quoted
                    else if (!quoted && c == '(') depth++
                    else if (!quoted && c == ')' && --depth == 0) break
                    i++
                }
                argument = text.substring(argumentStart, i).trim()
                i++
            }
            result[name] = argument
        }
        return result
    }

    private fun calculation(text: String) {
        val code = column(text, 26, 35).uppercase()
        if (column(text, 7, 11).isNotEmpty()) fail("control levels and conditioning indicators are not supported")
        if (code.isEmpty()) {
            val last = ops.lastOrNull()
            if (last == null || column(text, 12, 25).isNotEmpty()) fail("opcode missing")
            last.extendedFactor2 += " " + column(text, 36, 80)
            return
        }
        if ('(' in code) fail("operation extenders are not supported")
        ops += Op(code, column(text, 12, 25), column(text, 36, 49), column(text, 50, 63), column(text, 36, 80),
            column(text, 71, 72), column(text, 73, 74), column(text, 75, 76), reference)
    }

    /** Statements up to one of [ends], which is left for the caller. */
    private fun block(ends: Set<String>): List<Statement> {
        val result = ArrayList<Statement>()
        while (position < ops.size) {
            val op = ops[position]
            if (op.code in ends) return result
            position++
            reference = op.reference
            statement(op)?.let {
                it.sourceReference = op.reference
                result += it
            }
        }
        if (ends.isNotEmpty()) fail("${ends.last()} missing")
        return result
    }

    private fun statement(op: Op): Statement? = when (op.code) {
        "EVAL" -> ExpressionParser(op.extendedFactor2, reference).parseAssignment()
        "IF" -> {
            val condition = expression(op.extendedFactor2)
            val body = block(IF_ENDS)
            val elseIfs = ArrayList<ElseIfClause>()
            while (ops[position].code == "ELSEIF") {
                reference = ops[position].reference
                val elseIfCondition = expression(ops[position++].extendedFactor2)
                elseIfs += ElseIfClause(elseIfCondition, block(IF_ENDS))
            }
            val elseBody = if (ops[position].code == "ELSE") {
                position++
                block(setOf("ENDIF", "END"))
            } else emptyList()
            if (ops[position++].code !in setOf("ENDIF", "END")) fail("ENDIF missing")
            IfStmt(condition, body, elseIfs, elseBody)
        }
        "DOW" -> DowStmt(expression(op.extendedFactor2), block(setOf("ENDDO", "END"))).also { position++ }
        "CALL" -> CallStmt(expression(op.factor2), parms(), RightIndicators(null, indicator(op.lo), null))
        "PLIST" -> if (op.factor1.uppercase() == "*ENTRY") {
            entryParams += parms()
            null
        } else fail("only the *ENTRY PLIST is supported")
        "DSPLY" -> if (op.result.isEmpty()) DisplayStmt(expression(op.factor1)) else fail("DSPLY with a response is not supported")
        "RETURN" -> ReturnStmt(op.extendedFactor2.takeIf { it.isNotEmpty() }?.let(::expression), position(op))
        "SETON", "SETOFF" -> SetIndicatorsStmt(listOf(op.hi, op.lo, op.eq).filter { it.isNotEmpty() }.map(::toIndicatorKey), op.code == "SETON")
        "WRITE" -> WriteStmt(op.factor2.uppercase(), position(op))
        "DELETE" -> if (op.factor1.isEmpty()) DeleteStmt(op.factor2.uppercase(), position(op)) else fail("DELETE by key is not supported: CHAIN the record first")
        "CHAIN" -> ChainStmt(expression(op.factor1), op.factor2.uppercase(), RightIndicators(indicator(op.hi), indicator(op.lo), null))
        "READ" -> ReadStmt(op.factor2.uppercase(), RightIndicators(null, indicator(op.lo), indicator(op.eq)))
        else -> fail("opcode ${op.code} is not supported here")
    }

    private fun parms(): List<String> {
        val names = ArrayList<String>()
        while (position < ops.size && ops[position].code == "PARM") {
            val parm = ops[position++]
            reference = parm.reference
            if (parm.result.isEmpty() || parm.factor1.isNotEmpty() || parm.factor2.isNotEmpty()) fail("PARM takes only a result field")
            names += parm.result
        }
        return names
    }

    private fun indicator(text: String) = if (text.isEmpty()) null else number(text)

    private fun position(op: Op) = Position(Point(op.reference.relativeLine, 0), Point(op.reference.relativeLine, 80))
}

/** Expressions in factor 1, factor 2 and the extended factor 2; names are upper-cased. */
internal class ExpressionParser(private val text: String, private val reference: SourceReference) {
    private enum class Kind { STRING, NUMBER, NAME, SPECIAL, BUILTIN, OPERATOR, END }

    private class Token(val kind: Kind, val text: String)

    private val tokens = tokenize()
    private var position = 0

    fun parseExpression(): Expression = or().also { end() }

    fun parseAssignment(): EvalStmt {
        val target = primary()
        if (target !is DataRefExpr && target !is ArrayAccessExpr && target !is IndicatorExpr) fail("cannot assign to $target")
        if (!operator("=")) fail("'=' missing")
        return EvalStmt(target, or()).also { end() }
    }

    private fun fail(message: String): Nothing = throw RpgSyntaxError(reference, "$message in '$text'")

    private fun end() {
        if (tokens[position].kind != Kind.END) fail("unexpected '${tokens[position].text}'")
    }

    private fun isNameStart(c: Char) = c.isLetter() || c in "£$#@_"

    private fun tokenize(): List<Token> {
        val out = ArrayList<Token>()
        var i = 0
        fun name(): String {
            val start = i
            while (i < text.length && (isNameStart(text[i]) || text[i].isDigit())) i++
            return text.substring(start, i).uppercase()
        }
        while (i < text.length) {
            val c = text[i]
            val last = out.lastOrNull()
            val afterOperand = last != null && (last.kind in setOf(Kind.STRING, Kind.NUMBER, Kind.SPECIAL) || last.text == ")" ||
                    last.kind == Kind.NAME && last.text !in setOf("AND", "OR", "NOT"))
            when {
                c == ' ' -> i++
                c == '\'' -> {
                    val value = StringBuilder()
                    i++
                    while (true) {
                        if (i >= text.length) fail("unterminated string")
                        if (text[i] == '\'' && text.getOrNull(i + 1) == '\'') {
                            value.append('\'')
                            i += 2
                        } else if (text[i] == '\'') {
                            i++
                            break
                        } else value.append(text[i++])
                    }
                    out += Token(Kind.STRING, value.toString())
                }
                c.isDigit() -> {
                    val start = i
                    while (i < text.length && (text[i].isDigit() || text[i] == '.')) i++
                    out += Token(Kind.NUMBER, text.substring(start, i))
                }
                isNameStart(c) -> out += Token(Kind.NAME, name())
                c == '%' -> {
                    i++
                    out += Token(Kind.BUILTIN, name())
                }
                c == '*' && !afterOperand && text.getOrNull(i + 1)?.isLetter() == true -> {
                    i++
                    out += Token(Kind.SPECIAL, name())
                }
                text.startsWith("<>", i) || text.startsWith("<=", i) || text.startsWith(">=", i) -> {
                    out += Token(Kind.OPERATOR, text.substring(i, i + 2))
                    i += 2
                }
                c in "+-*/()=<>:" -> {
                    out += Token(Kind.OPERATOR, c.toString())
                    i++
                }
                else -> fail("unexpected character '$c'")
            }
        }
        out += Token(Kind.END, "")
        return out
    }

    private fun operator(vararg texts: String): Boolean {
        val token = tokens[position]
        return (token.kind == Kind.OPERATOR && token.text in texts).also { if (it) position++ }
    }

    private fun keyword(name: String): Boolean =
        (tokens[position].kind == Kind.NAME && tokens[position].text == name).also { if (it) position++ }

    private fun or(): Expression {
        var e = and()
        while (keyword("OR")) e = BinaryExpr("OR", e, and())
        return e
    }

    private fun and(): Expression {
        var e = not()
        while (keyword("AND")) e = BinaryExpr("AND", e, not())
        return e
    }

    private fun not(): Expression = if (keyword("NOT")) NotExpr(not()) else comparison()

    private fun comparison(): Expression {
        val left = additive()
        val op = tokens[position].text
        return if (operator("=", "<>", "<", ">", "<=", ">=")) BinaryExpr(op, left, additive()) else left
    }

    private fun additive(): Expression {
        var e = multiplicative()
        while (true) {
            val op = tokens[position].text
            if (!operator("+", "-")) return e
            e = BinaryExpr(op, e, multiplicative())
        }
    }

    private fun multiplicative(): Expression {
        var e = unary()
        while (true) {
            val op = tokens[position].text
            if (!operator("*", "/")) return e
            e = BinaryExpr(op, e, unary())
        }
    }

    private fun unary(): Expression = when {
        operator("-") -> NegationExpr(unary())
        operator("+") -> unary()
        else -> primary()
    }

    private fun primary(): Expression {
        val token = tokens[position++]
        return when (token.kind) {
            Kind.STRING -> StringLiteral(token.text)
            Kind.NUMBER -> NumberLiteral(token.text.toBigDecimalOrNull() ?: fail("bad number ${token.text}"))
            Kind.SPECIAL -> when {
                token.text == "ON" || token.text == "OFF" -> BooleanLiteral(token.text == "ON")
                token.text == "BLANK" || token.text == "BLANKS" -> StringLiteral("")
                token.text == "ZERO" || token.text == "ZEROS" -> NumberLiteral(BigDecimal.ZERO)
                token.text == "INLR" || token.text == "INRT" -> IndicatorExpr(token.text.substring(2))
                token.text.matches(Regex("IN\\d\\d")) -> IndicatorExpr(token.text.substring(2))
                else -> fail("*${token.text} is not supported")
            }
            Kind.BUILTIN -> {
                if (token.text !in setOf("TRIM", "SUBST", "CHAR", "INT")) fail("%${token.text} is not supported")
                if (!operator("(")) fail("'(' missing after %${token.text}")
                val args = mutableListOf(or())
                while (operator(":")) args += or()
                if (!operator(")")) fail("')' missing")
                BuiltInFunctionCall(token.text, args)
            }
            Kind.NAME -> {
                if (token.text in setOf("AND", "OR", "NOT")) fail("operand missing before ${token.text}")
                val ref = DataRefExpr(token.text)
                if (operator("(")) ArrayAccessExpr(ref, or()).also { if (!operator(")")) fail("')' missing") } else ref
            }
            Kind.OPERATOR -> if (token.text == "(") or().also { if (!operator(")")) fail("')' missing") } else fail("unexpected '${token.text}'")
            Kind.END -> fail("expression incomplete")
        }
    }
}
