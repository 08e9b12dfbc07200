/*
 * Saves, lists, reads and deletes named data records in a MongoDB collection, one service method
 * for each (DTA.SAV, DTA.LIS, DTA.GET, DTA.DEL). Every method first turns the incoming Fun into a
 * SaveData through funToSetupData, then opens its own client on the URI of the default_mongodb
 * data source and closes it when the call ends. The database is the one named after the user's
 * environment. Six fields identify a record: name, service, method, context, type and username.
 * Listing leaves out the name, so it returns every record for one service, method, context, type
 * and user. Results reach the caller as messages or as table columns and rows written through the
 * inherited KokosService writers.
 */
package com.telbetix.kokos.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.telbetix.kokos.model.SaveData;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Per salvare i dati delle funzioni
 */
public class Bua3MUTE_01 extends KokosService {
    /**
     * Key looked up among the environment's data sources in getDatabaseUri; that entry must exist
     * and must be a document database.
     */
    private static final String DATASOURCE_NAME = "default_mongodb";
    /**
     * Collection shared by all four service methods, inside whichever environment database the
     * user maps to.
     */
    private static final String COLLECTION_SAVE_DATA = "SaveData";

    /**
     * Upserts one record and then writes an informational message. Input parsing and database work
     * are wrapped in separate exceptions, so a caller can tell bad parameters from a storage
     * failure.
     */
    @ServiceMethod("DTA.SAV")
    public void saveSetup(Fun fun, ExecutionContext executionContext) throws Exception {
        // convert input
        SaveData data;
        try {
            data = funToSetupData(fun);
        } catch (Exception exc) {
            throw new Exception("Error while reading parameters from fun", exc);
        }

        // save data
        try (MongoClient mongoClient = MongoClients.create(getDatabaseUri(executionContext))) {
            // Because the database name comes from the user's environment, identical record keys
            // saved from different environments are kept in different databases.
            MongoDatabase mongoDatabase = mongoClient.getDatabase(executionContext.getUser().getEnvironment());
            MongoCollection<Document> saveData = mongoDatabase.getCollection(COLLECTION_SAVE_DATA);

            // set filters
            Bson filters = Filters.and(
                    Filters.eq("name", data.getName()),
                    Filters.eq("service", data.getService()),
                    Filters.eq("method", data.getMethod()),
                    Filters.eq("context", data.getContext()),
                    Filters.eq("type", data.getType()),
                    Filters.eq("username", data.getUsername())
            );
            // set options
            UpdateOptions options = new UpdateOptions().upsert(true);

            // update document
            Bson updateDoc = new Document("$set", saveDataToDocument(data));
            // With upsert on, updateOne changes at most one matching document; when none matches,
            // a new one is inserted from the filter's equality fields plus the $set fields. A
            // parameter absent from the Fun, such as Nam, reaches both filter and document as
            // null.
            saveData.updateOne(filters, updateDoc, options);
        } catch (Exception exc) {
            throw new Exception("Error while saving data", exc);
        }

        // write a message
        writeMessage(TelbetixMessageBuilder.builder()
                .message("Data saved")
                .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                .mode(TelbetixMessage.TelbetixMessageMode.TN).build());
    }

    /**
     * Lists every record that matches service, method, context, type and username, whatever its
     * name. The output is a four-column table: the document id, the name, the user and the data as
     * rendered by mapToDataString.
     */
    @ServiceMethod("DTA.LIS")
    public void findAllSetup(Fun fun, ExecutionContext executionContext) throws Exception {
        // convert input
        SaveData data;
        try {
            data = funToSetupData(fun);
        } catch (Exception exc) {
            throw new Exception("Error while reading parameters from fun", exc);
        }

        // list data
        try (MongoClient mongoClient = MongoClients.create(getDatabaseUri(executionContext))) {
            MongoDatabase mongoDatabase = mongoClient.getDatabase(executionContext.getUser().getEnvironment());
            MongoCollection<Document> saveData = mongoDatabase.getCollection(COLLECTION_SAVE_DATA);

            // set filters
            FindIterable<Document> documents = saveData.find(
                    new Document().append("service", data.getService())
                            .append("method", data.getMethod())
                            .append("context", data.getContext())
                            .append("type", data.getType())
                            .append("username", data.getUsername()
                            ));

            // write columns
            writeColumn(TelbetixColumnBuilder.builder().code("CODE").text("Code").build());
            writeColumn(TelbetixColumnBuilder.builder().code("DESCRIPTION").text("Description").build());
            writeColumn(TelbetixColumnBuilder.builder().code("USER").text("Username").build());
            writeColumn(TelbetixColumnBuilder.builder().code("DATA").text("Data").build());

            // write returned documents
            Integer row = 0;
            for (Document document : documents) {
                row++;

                // Each document is mapped back to SaveData through its JSON form with a new
                // Jackson ObjectMapper. The CODE cell takes _id from the raw Document instead,
                // since that value does not come from SaveData.
                SaveData returnedData = new ObjectMapper().readValue(document.toJson(), SaveData.class);
                writeRow(TelbetixRowBuilder.builder()
                        .field(TelbetixCellBuilder.builder().telbetixObject(
                                TelbetixObjectBuilder.builder()
                                        .tpk("", "", document.get("_id").toString())
                                        .build()
                        ).name("CODE").build())
                        .field(TelbetixCellBuilder.builder().telbetixObject(
                                TelbetixObjectBuilder.builder()
                                        .tpk("", "", returnedData.getName())
                                        .build()
                        ).name("DESCRIPTION").build())
                        .field(TelbetixCellBuilder.builder().telbetixObject(
                                TelbetixObjectBuilder.builder()
                                        .tpk("", "", returnedData.getUsername())
                                        .build()
                        ).name("USER").build())
                        .field(TelbetixCellBuilder.builder().telbetixObject(
                                TelbetixObjectBuilder.builder()
                                        .tpk("", "", mapToDataString(returnedData.getData()))
                                        .build()
                        ).name("DATA").build())
                        .build());

            }
        } catch (Exception exc) {
            // Any failure while querying, mapping or writing rows is wrapped here, including a
            // Jackson mapping error on one document, which stops the listing midway.
            throw new Exception("Error while saving data", exc);
        }

    }

    /**
     * Writes the DATA column and, if a record matches all six identifying fields, one row with its
     * data; with no match only the column is written. Here input parsing runs inside the database
     * try, so a bad Fun is reported as a read error.
     */
    @ServiceMethod("DTA.GET")
    public void findOneSetup(Fun fun, ExecutionContext executionContext) throws Exception {
        // get data
        try (MongoClient mongoClient = MongoClients.create(getDatabaseUri(executionContext))) {
            // get collection and database
            MongoDatabase mongoDatabase = mongoClient.getDatabase(executionContext.getUser().getEnvironment());
            MongoCollection<Document> saveData = mongoDatabase.getCollection(COLLECTION_SAVE_DATA);

            // convert input
            SaveData data = funToSetupData(fun);

            // set filters
            Document document = saveData.find(
                    new Document().append("name", data.getName())
                            .append("service", data.getService())
                            .append("method", data.getMethod())
                            .append("context", data.getContext())
                            .append("type", data.getType())
                            .append("username", data.getUsername())
            ).first();

            // write column
            writeColumn(TelbetixColumnBuilder.builder().code("DATA").text("Data").build());

            // write returned document
            if (document != null) {
                // first() returned at most one document, so at most one row is written.
                SaveData returnedData = new ObjectMapper().readValue(document.toJson(), SaveData.class);
                writeRow(TelbetixRowBuilder.builder()
                        .field(TelbetixCellBuilder.builder().telbetixObject(
                                TelbetixObjectBuilder.builder()
                                        .tpk("", "", mapToDataString(returnedData.getData()))
                                        .build()
                        ).name("DATA").build())
                        .build());
            }
        } catch (Exception exc) {
            throw new Exception("Error while reading data", exc);
        }
    }


    /**
     * Deletes the record matching all six identifying fields and reports in a message whether it
     * existed; a missing record is a warning, not an error.
     */
    @ServiceMethod("DTA.DEL")
    public void deleteSetup(Fun fun, ExecutionContext executionContext) throws Exception {
        // convert input
        SaveData data;
        try {
            data = funToSetupData(fun);
            // A blank name is refused before any database work. An absent Nam gives a null name,
            // so the trim throws, and that failure is wrapped the same way.
            if (data.getName().trim().isEmpty()) {
                throw new Exception("Name is missing");
            }
        } catch (Exception exc) {
            throw new Exception("Error while reading parameters from fun", exc);
        }

        try (MongoClient mongoClient = MongoClients.create(getDatabaseUri(executionContext))) {
            MongoDatabase mongoDatabase = mongoClient.getDatabase(executionContext.getUser().getEnvironment());
            MongoCollection<Document> saveData = mongoDatabase.getCollection(COLLECTION_SAVE_DATA);

            // set filter
            Bson filter = Filters.and(
                    Filters.eq("name", data.getName()),
                    Filters.eq("service", data.getService()),
                    Filters.eq("method", data.getMethod()),
                    Filters.eq("context", data.getContext()),
                    Filters.eq("type", data.getType()),
                    Filters.eq("username", data.getUsername())
            );

            // delete document
            DeleteResult deleteResult = saveData.deleteOne(filter);

            // deleteOne removes at most one document, so the count is 0 or 1; 0 means nothing
            // matched.
            if (deleteResult.getDeletedCount() > 0) {
                writeMessage(TelbetixMessageBuilder.builder()
                        .message(data.getName() + " deleted")
                        .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                        .mode(TelbetixMessage.TelbetixMessageMode.TN).build());
            } else {
                writeMessage(TelbetixMessageBuilder.builder()
                        .message(data.getName() + " does not exist")
                        .gravity(TelbetixMessage.TelbetixMessageGravity.WARNING)
                        .mode(TelbetixMessage.TelbetixMessageMode.TN).build());
            }


        } catch (Exception exc) {
            throw new Exception("Error while saving data", exc);
        }

    }

    /**
     * Gets MongoDB url.
     *
     * @param executionContext
     * @return MongoDB url
     */
    private String getDatabaseUri(ExecutionContext executionContext) {
        // get returns null when no default_mongodb entry exists, and the chain then throws. The
        // public methods wrap that exception like any other database failure.
        return executionContext.getEnv().getDataSources().get(DATASOURCE_NAME).asDocumentDatabase().getUri().trim();
    }

    /**
     * Converts a Map into a string
     *
     * @param map
     * @return string
     */
    private String mapToDataString(Map<String, String> map) {
        // Joins entries as key="value" separated by single spaces, in the map's iteration order;
        // for example {a=1, b=x} gives a="1" b="x". A null or empty map gives an empty string.
        String dataString = "";

        if (map != null) {
            for (String key : map.keySet()) {
                dataString = dataString.concat(key + "=" + "\"" + map.get(key) + "\" ");
            }
        }

        // The trim removes the space left after the last pair.
        return dataString.trim();
    }

    /**
     * Prepares data for registration
     *
     * @param fun
     * @return data
     */
    private SaveData funToSetupData(Fun fun) {
        // get object1, object2 and parameters
        FunObject object1 = fun.getObj1();
        // Object 1 supplies service (its P) and method (its K), and object 2 supplies the username
        // (its K); these three are trimmed below.
        FunObject object2 = fun.getObj2();
        // Ctx, Typ and Nam are read from these bracketed pairs; an absent key leaves the matching
        // field null.
        Map<String, String> parameters = RegexManager.parseKeyValueBetweenBrackets(fun.getP());

        // get input values
        Map<String, String> input = null;
        Map<String, String> dta = null;
        // Data is parsed only when INPUT is non-blank and holds a non-blank Dta entry, whose value
        // is itself a list of quoted key/value pairs. In every other case data stays null and
        // saveSetup stores a null data field.
        if (!fun.getINPUT().trim().isEmpty()) {
            input = RegexManager.parseKeyValueBetweenBrackets(fun.getINPUT());
            if (!input.getOrDefault("Dta", "").trim().isEmpty()) {
                dta = RegexManager.parseKeyValueBetweenQuotes(input.get("Dta"));
            }
        }

        // prepare data to be registered
        SaveData data = new SaveData();
        // Service, method and username are trimmed, while context, type and name are kept exactly
        // as the parser returns them, so any surrounding spaces become part of the record key.
        data.setService(object1.getP().trim());
        data.setMethod(object1.getK().trim());
        data.setUsername(object2.getK().trim());
        data.setContext(parameters.get("Ctx"));
        data.setType(parameters.get("Typ"));
        data.setName(parameters.get("Nam"));
        data.setData(dta);

        return data;
    }

    /**
     * Converts a SaveData to a Document
     *
     * @param data
     * @return Document
     */
    private Document saveDataToDocument(SaveData data) {
        // Carries the same six identifying fields as the filters plus data. Used as the $set body,
        // so an upsert always rewrites the whole record.
        Document document = new Document();
        document.append("type", data.getType())
                .append("service", data.getService())
                .append("method", data.getMethod())
                .append("context", data.getContext())
                .append("username", data.getUsername())
                .append("name", data.getName())
                .append("data", data.getData());
        return document;
    }


}
