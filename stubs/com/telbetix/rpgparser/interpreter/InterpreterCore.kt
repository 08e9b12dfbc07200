// Stand-in for the RPG interpreter the project calls: the interpreter of one program, holding its
// variables and indicators.
package com.telbetix.rpgparser.interpreter

import com.telbetix.dbnative.file.DBFile
import com.telbetix.dbnative.file.Record
import com.telbetix.dbnative.file.Result
import com.telbetix.rpgparser.execution.Configuration
import com.telbetix.rpgparser.execution.Context
import com.telbetix.rpgparser.execution.MainExecutionContext
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface
import com.telbetix.rpgparser.parsing.ast.*
import java.math.BigDecimal
import java.math.MathContext

class InterpreterCore(private val program: RpgProgram) {
    private val cu get() = program.cu

    /**
     * The program's variables by name: standalone fields, data structures (their subfields live in
     * the data structure's buffer) and the fields of its files. A debugger reads and sets them here
     * or through [eval] and [assign].
     */
    val globals: MutableMap<String, Value> = LinkedHashMap()
    private val indicators = HashMap<String, BooleanValue>()
    private val fileFieldTypes = HashMap<String, Type>()
    private val files = HashMap<String, OpenFile>()
    private var initialized = false
    private var context: Context? = null

    /** The statement running, or the one that failed. */
    var currentStatement: Statement? = null
        private set

    private class OpenFile(val metadata: FileMetadata, val dbFile: DBFile)

    fun getIndicators(): MutableMap<String, BooleanValue> = indicators

    /**
     * Runs the program with its entry parameters by position (null: blank) and returns their
     * final values. Variables are set up on the first call and after a call that ended with LR on;
     * otherwise they keep their values.
     */
    internal fun run(params: List<Value?>): List<Value> {
        val context = MainExecutionContext.current!!
        this.context = context
        if (!initialized || indicators[IndicatorType.LR.name]?.value == true) initialize(context)
        indicators.remove(IndicatorType.RT.name)
        val storage = context.configuration.memorySliceStorage
        val sliceId = MemorySliceId(Configuration.ACTIVATION_GROUP, program.name)
        val entryNames = cu.entryParams.map { it.uppercase() }
        storage?.run {
            open()
            load(sliceId).forEach { (name, value) -> if (name in globals && name !in entryNames) globals[name] = coerce(value, typeOf(name)) }
        }
        cu.entryParams.forEachIndexed { i, name -> assign(name, params.getOrNull(i) ?: blank(typeOf(name))) }
        try {
            execute(cu.main)
        } catch (e: ReturnException) {
            // RETURN ends the program normally
        } finally {
            files.values.forEach { it.dbFile.close() }
        }
        storage?.run {
            beginTrans()
            store(sliceId, globals.filterKeys { it !in entryNames })
            commitTrans()
            close()
        }
        return cu.entryParams.map { get(it) }
    }

    private fun initialize(context: Context) {
        globals.clear()
        indicators.clear()
        files.clear()
        for (definition in cu.dataDefinitions) {
            val value = definition.initializationValue?.let { coerce(eval(it), definition.type) } ?: blank(definition.type)
            globals[definition.name] = value
            if (value is DataStructValue) definition.fields.forEach { field -> field.initializationValue?.let { value[field] = eval(it) } }
        }
        for (file in cu.fileDefinitions) {
            val reloadConfig = context.configuration.reloadConfig ?: throw IllegalStateException("No reload configuration for file ${file.name}")
            val metadata = reloadConfig.metadataProducer(file.name)
            val openFile = OpenFile(metadata, DBFile(file.name, metadata.tableName, metadata.fields.map { it.name }, metadata.keys, reloadConfig.nativeAccessConfig))
            files[file.name] = openFile
            files[metadata.recordFormat] = openFile
            metadata.fields.filter { it.name !in globals && cu.field(it.name) == null }.forEach {
                fileFieldTypes[it.name] = it.type
                globals[it.name] = blank(it.type)
            }
        }
        initialized = true
    }

    fun execute(statements: List<Statement>) {
        for (statement in statements) {
            currentStatement = statement
            statement.sourceReference?.let { reference ->
                log("statement") { "${reference.sourceName}:${reference.relativeLine} ${statement.javaClass.simpleName}" }
                context?.configuration?.jarikoCallback?.onEnterStatement?.invoke(reference)
            }
            statement.execute(this)
        }
    }

    /** Sends [message] to `JarikoCallback.logInfo` unless the logging configuration leaves [channel] out. */
    fun log(channel: String, message: () -> String) {
        val context = context ?: return
        val configuration = (context.systemInterface as? JavaSystemInterface)?.loggingConfiguration
        if (configuration == null || configuration.getProperty("$channel.level") != null) {
            context.configuration.jarikoCallback.logInfo(channel, message())
        }
    }

    private fun typeOf(name: String): Type = cu.definition(name)?.type ?: cu.field(name)?.type ?: fileFieldTypes[name]
        ?: throw IllegalArgumentException("$name is not defined in ${program.name}")

    private fun dataStructure(field: FieldDefinition) = globals[field.containerName] as? DataStructValue
        ?: throw IllegalStateException("Data structure ${field.containerName} of ${field.name} not set")

    /** Names are the program's variables in any case (PARM keeps the spelling of the source). */
    fun get(name: String): Value = globals[name.uppercase()] ?: cu.field(name)?.let { dataStructure(it)[it] }
        ?: throw IllegalArgumentException("$name is not defined in ${program.name}")

    fun assign(target: Expression, value: Value) {
        when (target) {
            is DataRefExpr -> assign(target.name, value)
            is ArrayAccessExpr -> {
                val array = eval(target.array).asArray()
                array.setElement(index(target.index), coerce(value, array.elementType))
                log("data") { "$target = ${value.toString().take(100)}" }
            }
            is IndicatorExpr -> indicators[target.key] = coerce(value, BooleanType) as BooleanValue
            else -> throw IllegalArgumentException("Cannot assign to $target")
        }
    }

    fun assign(name: String, value: Value) {
        val field = cu.field(name)
        val key = name.uppercase()
        val stored = if (field != null && key !in globals) value.also { dataStructure(field)[field] = it }
        else coerce(value, typeOf(key)).also { globals[key] = it }
        log("data") { "$name = ${stored.toString().take(100)}" }
    }

    private fun index(expression: Expression) = eval(expression).asInt().value.toInt()

    fun eval(expression: Expression): Value = when (expression) {
        is StringLiteral -> StringValue(expression.value)
        is NumberLiteral -> expression.value.let { if (it.scale() <= 0) IntValue(it.toLong()) else DecimalValue(it) }
        is BooleanLiteral -> BooleanValue(expression.value)
        is DataRefExpr -> get(expression.name)
        is IndicatorExpr -> indicators[expression.key] ?: BooleanValue.FALSE
        is ArrayAccessExpr -> eval(expression.array).asArray().getElement(index(expression.index))
        is NotExpr -> BooleanValue(!eval(expression.base).asBoolean().value)
        is NegationExpr -> eval(expression.base).let { if (it is IntValue) IntValue(-it.value) else DecimalValue(it.asDecimal().value.negate()) }
        is BinaryExpr -> binary(expression)
        is BuiltInFunctionCall -> builtIn(expression)
        else -> throw UnsupportedOperationException("Cannot evaluate $expression")
    }

    private fun isText(value: Value) = value is StringValue || value is UnlimitedStringValue || value is DataStructValue

    private fun isNumber(value: Value) = value is IntValue || value is DecimalValue

    private fun binary(expression: BinaryExpr): Value {
        when (expression.operator) {
            "AND" -> return BooleanValue(eval(expression.left).asBoolean().value && eval(expression.right).asBoolean().value)
            "OR" -> return BooleanValue(eval(expression.left).asBoolean().value || eval(expression.right).asBoolean().value)
        }
        val left = eval(expression.left)
        val right = eval(expression.right)
        fun arithmetic(decimal: (BigDecimal, BigDecimal) -> BigDecimal, integer: (Long, Long) -> Long) =
            if (left is IntValue && right is IntValue) IntValue(integer(left.value, right.value))
            else DecimalValue(decimal(left.asDecimal().value, right.asDecimal().value))
        return when (expression.operator) {
            "+" -> if (isText(left) || isText(right)) StringValue(left.asString().value + right.asString().value, true)
            else arithmetic(BigDecimal::add, Math::addExact)
            "-" -> arithmetic(BigDecimal::subtract, Math::subtractExact)
            "*" -> arithmetic(BigDecimal::multiply, Math::multiplyExact)
            "/" -> DecimalValue(left.asDecimal().value.divide(right.asDecimal().value, MathContext.DECIMAL128))
            else -> {
                val comparison = if (isNumber(left) && isNumber(right)) left.asDecimal().value.compareTo(right.asDecimal().value) else {
                    // fixed-length strings compare as if the shorter were padded with blanks
                    val a = left.asString().value
                    val b = right.asString().value
                    a.padEnd(b.length).compareTo(b.padEnd(a.length))
                }
                BooleanValue(when (expression.operator) {
                    "=" -> comparison == 0
                    "<>" -> comparison != 0
                    "<" -> comparison < 0
                    ">" -> comparison > 0
                    "<=" -> comparison <= 0
                    else -> comparison >= 0
                })
            }
        }
    }

    private fun builtIn(call: BuiltInFunctionCall): Value {
        val args = call.args.map(::eval)
        require(args.size == 1 || call.name == "SUBST" && args.size in 2..3) { "Wrong number of arguments for %${call.name}" }
        return when (call.name) {
            "TRIM" -> StringValue(args[0].asString().value.trim(' '), true)
            "SUBST" -> {
                val text = args[0].asString().value
                val start = args[1].asInt().value.toInt()
                val length = args.getOrNull(2)?.asInt()?.value?.toInt() ?: (text.length - start + 1)
                require(start >= 1 && length >= 0 && start - 1 + length <= text.length) { "%SUBST($start:$length) outside a string of length ${text.length}" }
                StringValue(text.substring(start - 1, start - 1 + length), true)
            }
            "CHAR" -> StringValue(args[0].asString().value, true)
            else -> IntValue(args[0].asDecimal().value.toLong())
        }
    }

    /**
     * CALL: the configured CallProgramHandler first, then the program the system interface finds.
     * The PARM fields get back the returned values by position.
     */
    fun callProgram(call: CallStmt) {
        val context = context!!
        val name = eval(call.programName).asString().value.trim()
        val params = LinkedHashMap<String, Value>()
        call.params.forEach { params[it] = get(it) }
        call.rightIndicators.lo?.let { indicators[toIndicatorKey(it.toString())] = BooleanValue.FALSE }
        try {
            val results = context.configuration.options.callProgramHandler?.handleCall?.invoke(name, context.systemInterface, params)
                ?: (context.systemInterface.findProgram(name) ?: throw RuntimeException("Program $name not found"))
                    .execute(context.systemInterface, params.values.toList())
            call.params.zip(results).forEach { (param, value) -> assign(param, value) }
        } catch (e: Exception) {
            val lo = call.rightIndicators.lo ?: throw e
            indicators[toIndicatorKey(lo.toString())] = BooleanValue.TRUE
        }
    }

    fun display(message: String) = context!!.systemInterface.display(message, program.name)

    private fun openFile(name: String) = files[name] ?: throw IllegalArgumentException("$name is not a file of ${program.name}")

    fun dbFile(name: String): DBFile = openFile(name).dbFile

    /** The record of file (or record format) [name], from the program's fields. */
    fun record(name: String) = Record().apply { openFile(name).metadata.fields.forEach { put(it.name, jdbcValue(this@InterpreterCore.get(it.name))) } }

    fun jdbcValue(value: Value): Any = when (value) {
        is IntValue -> value.value
        is DecimalValue -> value.value
        else -> value.asString().value.trimEnd()
    }

    /**
     * CHAIN and READ: the record found goes to the program's fields; [missingIndicator] is set
     * when there is none, the LO indicator on an error.
     */
    fun fileOperation(name: String, rightIndicators: RightIndicators, missingIndicator: Int?, operation: (DBFile) -> Result) {
        val file = openFile(name)
        listOfNotNull(missingIndicator, rightIndicators.lo).forEach { indicators[toIndicatorKey(it.toString())] = BooleanValue.FALSE }
        val record = try {
            operation(file.dbFile).record
        } catch (e: Exception) {
            indicators[toIndicatorKey((rightIndicators.lo ?: throw e).toString())] = BooleanValue.TRUE
            return
        }
        if (record == null) {
            missingIndicator?.let { indicators[toIndicatorKey(it.toString())] = BooleanValue.TRUE }
        } else {
            file.metadata.fields.forEach {
                val value = record[it.name]
                assign(it.name, when (value) {
                    null -> blank(it.type)
                    is Number -> DecimalValue(BigDecimal(value.toString()))
                    else -> StringValue(value.toString())
                })
            }
        }
    }
}
