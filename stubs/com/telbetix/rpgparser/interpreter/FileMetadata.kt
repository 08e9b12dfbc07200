// Stand-in for the RPG interpreter the project calls: the record layout of a file (F spec) that the
// program reads and writes through dbnative.
//
// Metadata JSON (RELOAD_METADATA/<file>.json):
// {
//   "name": "CLIENTI",                 file name, as in the F spec
//   "tableName": "CLIENTI",            SQL table (default: name)
//   "recordFormat": "CLIENTIR",        record format name for WRITE (default: name)
//   "fields": [                        in record order; they become program variables
//     {"name": "CLCOD", "type": "A", "length": 10},
//     {"name": "CLIMP", "type": "P", "length": 9, "decimals": 2}
//   ],
//   "keys": ["CLCOD"]                  key fields, for CHAIN and for READ order
// }
// Field types: A character, P/S packed/zoned decimal (length in digits), I integer, N indicator.
package com.telbetix.rpgparser.interpreter

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.InputStream

data class FileField(val name: String, val type: Type)

class FileMetadata(val name: String, val tableName: String, val recordFormat: String, val fields: List<FileField>, val keys: List<String>) {
    companion object {
        @JvmStatic
        fun createInstance(input: InputStream): FileMetadata {
            val json = ObjectMapper().readTree(input)
            fun text(node: JsonNode, field: String) = node.path(field).textValue() ?: throw IllegalArgumentException("'$field' missing in file metadata")
            val name = text(json, "name").uppercase()
            val fields = json.path("fields").map { field ->
                val length = field.path("length").asInt()
                val type = when (val kind = field.path("type").asText("A").uppercase()) {
                    "A" -> StringType(length)
                    "P", "S", "I" -> NumberType(length, field.path("decimals").asInt(), kind)
                    "N" -> BooleanType
                    else -> throw IllegalArgumentException("Field type $kind not supported in file metadata")
                }
                FileField(text(field, "name").uppercase(), type)
            }
            return FileMetadata(name, json.path("tableName").asText(name), json.path("recordFormat").asText(name).uppercase(),
                fields, json.path("keys").map { it.asText().uppercase() })
        }
    }
}
