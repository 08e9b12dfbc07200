/*
 * Reads a data source definition as a JSON tree, picks the subclass named by its type key and
 * binds the tree to that subclass. Only RELATIONAL_DATABASE, DOCUMENT_DATABASE and WEB_SERVICE are
 * accepted. PROGRAM, SERVICE and a missing or null type are all rejected.
 */
package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.model.datasource.DataSource;
import com.telbetix.kokos.sdk.model.datasource.DataSourceType;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.WebServiceDataSource;

import java.io.IOException;

/**
 * Builds the data source kind named by the "type" key of a definition.
 */
public class DataSourceDeserializer extends JsonDeserializer<DataSource> {

    @Override
    public DataSource deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        // The parser's codec must be an ObjectMapper, as it is when a mapper runs this
        // deserializer, because the same mapper later binds the tree through treeToValue.
        ObjectMapper mapper = (ObjectMapper) parser.getCodec();
        JsonNode node = mapper.readTree(parser);
        if (!node.hasNonNull("type")) {
            throw ctxt.weirdStringException("", DataSource.class, "data source without type");
        }
        // A name outside DataSourceType makes valueOf throw IllegalArgumentException rather than a
        // Jackson error. A matching name picks its class, e.g. "WEB_SERVICE" gives
        // WebServiceDataSource.
        DataSourceType type = DataSourceType.valueOf(node.get("type").asText());
        Class<? extends DataSource> kind;
        switch (type) {
            case RELATIONAL_DATABASE:
                kind = RelationalDatabaseDataSource.class;
                break;
            case DOCUMENT_DATABASE:
                kind = DocumentDatabaseDataSource.class;
                break;
            case WEB_SERVICE:
                kind = WebServiceDataSource.class;
                break;
            default:
                throw ctxt.weirdStringException(type.name(), DataSource.class, "not a data source of a definition file");
        }
        // The whole node, type key included, is bound to the chosen class.
        return mapper.treeToValue(node, kind);
    }
}
