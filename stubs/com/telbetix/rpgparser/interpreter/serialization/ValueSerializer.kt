// Stand-in for the RPG interpreter the project calls: values as text, for storing program variables.
package com.telbetix.rpgparser.interpreter.serialization

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telbetix.rpgparser.interpreter.*

/**
 * JSON with the kind in "k": `{"k":"S","v":"ABC","varying":false}`, `{"k":"U","v":…}`,
 * `{"k":"I","v":12}`, `{"k":"D","v":"1.50"}`, `{"k":"B","v":true}`, `{"k":"DS","v":…}`,
 * `{"k":"A","type":…,"e":[…]}`; types likewise.
 */
object ValueSerializer {
    private val mapper = ObjectMapper()

    @JvmStatic
    fun encode(value: Value): String = mapper.writeValueAsString(toJson(value))

    @JvmStatic
    fun decode(text: String): Value = fromJson(mapper.readTree(text))

    private fun node(kind: String) = mapper.createObjectNode().put("k", kind)

    private fun toJson(value: Value): ObjectNode = when (value) {
        is StringValue -> node("S").put("v", value.value).put("varying", value.varying)
        is UnlimitedStringValue -> node("U").put("v", value.value)
        is IntValue -> node("I").put("v", value.value)
        is DecimalValue -> node("D").put("v", value.value.toPlainString())
        is BooleanValue -> node("B").put("v", value.value)
        is DataStructValue -> node("DS").put("v", value.asString().value)
        is ArrayValue -> node("A").set<ObjectNode>("type", typeToJson(value.elementType))
            .also { node -> value.elements().forEach { node.withArray("e").add(toJson(it)) } }
        else -> throw UnsupportedOperationException("Cannot encode $value")
    }

    private fun fromJson(json: JsonNode): Value = when (json["k"].asText()) {
        "S" -> StringValue(json["v"].asText(), json["varying"].asBoolean())
        "U" -> UnlimitedStringValue(json["v"].asText())
        "I" -> IntValue(json["v"].asLong())
        "D" -> DecimalValue(json["v"].asText().toBigDecimal())
        "B" -> BooleanValue(json["v"].asBoolean())
        "DS" -> DataStructValue(json["v"].asText())
        else -> ConcreteArrayValue(json.path("e").map(::fromJson).toMutableList(), typeFromJson(json["type"]))
    }

    private fun typeToJson(type: Type): ObjectNode = when (type) {
        is StringType -> node("S").put("length", type.length).put("varying", type.varying)
        is UnlimitedStringType -> node("U")
        is NumberType -> node("N").put("digits", type.digits).put("decimals", type.decimals).put("rpgType", type.rpgType)
        is BooleanType -> node("B")
        is ArrayType -> node("A").put("n", type.nElements).set("element", typeToJson(type.element))
        is DataStructureType -> node("DS").put("size", type.elementSize)
            .also { node -> type.fields.forEach { node.withArray("fields").add(node("F").put("name", it.name).set<ObjectNode>("type", typeToJson(it.type))) } }
        else -> throw UnsupportedOperationException("Cannot encode $type")
    }

    private fun typeFromJson(json: JsonNode): Type = when (json["k"].asText()) {
        "S" -> StringType(json["length"].asInt(), json["varying"].asBoolean())
        "U" -> UnlimitedStringType
        "N" -> NumberType(json["digits"].asInt(), json["decimals"].asInt(), json["rpgType"].asText())
        "B" -> BooleanType
        "A" -> ArrayType(typeFromJson(json["element"]), json["n"].asInt())
        else -> DataStructureType(json.path("fields").map { FieldType(it["name"].asText(), typeFromJson(it["type"])) }, json["size"].asInt())
    }
}
