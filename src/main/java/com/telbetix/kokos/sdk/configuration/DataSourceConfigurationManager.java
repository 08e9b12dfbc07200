/*
 * Builds one map of data sources from the data_source_definition.yaml of each library. It resolves
 * variables in the raw text before the YAML is parsed with the custom DataSource deserializer.
 * With no libraries, or no files, the result is an empty map.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.datasource.DataSource;
import com.telbetix.kokos.sdk.util.DataSourceDeserializer;
import com.telbetix.kokos.sdk.variable.VariableManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataSourceConfigurationManager {

    private static final String DATA_SOURCE_DEFINITION_FILENAME = "data_source_definition.yaml";

    public static Map<String, DataSource> load(LinkedHashMap<String, SourceLibrary> libraries) throws Exception {
        Map<String, DataSource> dataSources = new HashMap<>();
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // Unknown YAML properties are ignored rather than failing the load.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule module = new SimpleModule();
        module.addDeserializer(DataSource.class, new DataSourceDeserializer());
        mapper.registerModule(module);

        if (!libraries.isEmpty()) {
            // later libraries are read first, so earlier ones override their definitions
            List<SourceLibrary> reversedList = libraries.values().stream().collect(Collectors.toList());
            Collections.reverse(reversedList);
            for (SourceLibrary lib : reversedList) {
                Path dataSourcePath = lib.getPath().resolve(DATA_SOURCE_DEFINITION_FILENAME);
                // A library without the definition file is skipped.
                if (Files.exists(dataSourcePath)) {
                    try {
                        String content = Files.readString(dataSourcePath, StandardCharsets.UTF_8);
                        String contentEvaluated = VariableManager.resolve(content);
                        // putAll replaces entries with the same key. With libraries A then B both
                        // defining "db1", B is read first and A's entry is the one kept.
                        dataSources.putAll(mapper.readValue(contentEvaluated,
                                new TypeReference<Map<String, DataSource>>() {}));
                    } catch (Exception e) {
                        // One bad file stops the whole load, and the wrapping message names its
                        // path.
                        throw new Exception("Error during reading data source mapping located into: " + dataSourcePath.toString(), e);
                    }
                }
            }
        }

        // Each data source's id is set from its map key, after all merging.
        dataSources.forEach((key, value) -> value.setId(key));
        return dataSources;
    }
}
