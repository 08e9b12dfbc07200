// Stand-in for the native DB file access library the project's RPG programs use (dbnative):
// record-level access to a file, done as SQL over JDBC on the file's connection.
package com.telbetix.dbnative.file

import com.telbetix.dbnative.ConnectionConfig
import com.telbetix.dbnative.DBNativeAccessConfig
import com.telbetix.dbnative.log.LoggingEvent
import com.telbetix.dbnative.log.LoggingLevel
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties

/** Field values by field name: Strings, Numbers, or null. */
class Record : LinkedHashMap<String, Any?>()

/** [record] is null when no record was found (CHAIN), none is left (READ) or none was deleted. */
data class Result(val record: Record?)

/**
 * File [name] as the SQL table [tableName] with the columns [fields]. The connection is the first
 * config whose fileName is [name] (ignoring case), else the first for "*". Identifiers are quoted
 * with '"' (MariaDB needs sql_mode ANSI_QUOTES in the connection's settings). READ goes through
 * the records in [keys] order, after the last record read or chained.
 */
class DBFile(
    val name: String,
    private val tableName: String,
    private val fields: List<String>,
    private val keys: List<String>,
    private val accessConfig: DBNativeAccessConfig
) : AutoCloseable {
    private val config: ConnectionConfig = accessConfig.connectionsConfig.firstOrNull { it.fileName.equals(name, true) }
        ?: accessConfig.connectionsConfig.firstOrNull { it.fileName == "*" }
        ?: throw IllegalArgumentException("No connection configured for file $name")
    private var connection: Connection? = null
    private var lastKey: List<Any?>? = null

    private fun quote(name: String) = "\"$name\""
    private val order = keys.joinToString(", ", transform = ::quote)
    private fun keyCondition(operator: String) =
        if (keys.size == 1) "${quote(keys[0])} $operator ?" else "(${order}) $operator (${keys.joinToString(", ") { "?" }})"

    private fun checkKeys() = require(keys.isNotEmpty()) { "File $name has no key fields" }

    fun chain(key: List<Any?>): Result {
        checkKeys()
        return select("chain", "WHERE ${keyCondition("=")}", key)
    }

    fun read(): Result {
        checkKeys()
        val after = lastKey
        return if (after == null) select("read", "", emptyList()) else select("read", "WHERE ${keyCondition(">")}", after)
    }

    fun write(record: Record): Result {
        val sql = "INSERT INTO ${quote(tableName)} (${fields.joinToString(", ", transform = ::quote)}) VALUES (${fields.joinToString(", ") { "?" }})"
        update("write", sql, fields.map { record[it] })
        return Result(record)
    }

    fun delete(record: Record): Result {
        checkKeys()
        val sql = "DELETE FROM ${quote(tableName)} WHERE ${keyCondition("=")}"
        return Result(if (update("delete", sql, keys.map { record[it] }) > 0) record else null)
    }

    private fun select(operation: String, condition: String, parameters: List<Any?>): Result {
        val sql = "SELECT ${fields.joinToString(", ", transform = ::quote)} FROM ${quote(tableName)} $condition ORDER BY $order LIMIT 1"
        return measured(operation, sql) {
            connection().prepareStatement(sql).use { statement ->
                parameters.forEachIndexed { i, value -> statement.setObject(i + 1, value) }
                statement.executeQuery().use { rows ->
                    if (!rows.next()) Result(null) else {
                        val record = Record()
                        fields.forEachIndexed { i, field -> record[field] = rows.getObject(i + 1) }
                        lastKey = keys.map { record[it] }
                        Result(record)
                    }
                }
            }
        }
    }

    private fun update(operation: String, sql: String, parameters: List<Any?>): Int = measured(operation, sql) {
        connection().prepareStatement(sql).use { statement ->
            parameters.forEachIndexed { i, value -> statement.setObject(i + 1, value) }
            statement.executeUpdate()
        }
    }

    private fun <T> measured(operation: String, sql: String, action: () -> T): T {
        val start = System.currentTimeMillis()
        return action().also {
            accessConfig.logger?.log(LoggingLevel.DEBUG, LoggingEvent("SQL", operation, name, sql, true, System.currentTimeMillis() - start))
        }
    }

    private fun connection(): Connection = connection ?: run {
        config.driver?.takeIf { it.isNotBlank() }?.let { Class.forName(it) }
        val properties = Properties().apply {
            putAll(config.properties)
            if (config.user.isNotBlank()) {
                put("user", config.user)
                put("password", config.password)
            }
        }
        DriverManager.getConnection(config.url, properties).also { connection = it }
    }

    override fun close() {
        connection?.close()
        connection = null
        lastKey = null
    }
}
