/*
 * Answers the HLT.CHK service call by checking that the document database registered as
 * default_mongodb_playground answers a ping. The data source is looked up from the execution
 * context, a client is opened on its URI, and a ping runs against its configured database. Exactly
 * one message is written back: "OK" at INFO gravity on success, or the exception text at ERROR
 * gravity on failure. Only a failure while looking up the data source escapes the method, because
 * the lookup sits outside both try blocks.
 */
package com.telbetix.kokos.service;

import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.conversions.Bson;

public class MU_265_02B extends KokosService {

    @ServiceMethod("HLT.CHK")
    public void healthCheck(Fun fun, ExecutionContext context) throws Exception {

        // The lookup is outside the try, so a missing or wrongly typed data source propagates to
        // the caller instead of becoming an ERROR message.
        DocumentDatabaseDataSource dataSource = context.getEnv()
                .getDataSources()
                .get("default_mongodb_playground")
                .asDocumentDatabase();

        // ------------------------------------------------
        // Create a client to communicate with MongoDB.
        // When you finish using a client, make sure to close it to free up resources.
        // ------------------------------------------------
        try (MongoClient mongoClient = MongoClients.create(dataSource.getUri())) {

            // Connect to the database.
            MongoDatabase database = mongoClient.getDatabase(dataSource.getDatabase());

            // The inner handler only reports driver errors raised by the ping; anything else falls
            // through to the outer catch.
            try {
                // Check to make sure the database is working as expected.
                Bson command = new BsonDocument("ping", new BsonInt64(1));
                // The reply document is discarded; success means only that the command completed
                // without throwing. The client connects lazily, so an unreachable server normally
                // shows up here rather than at client creation.
                database.runCommand(command);
                writeMessage(TelbetixMessageBuilder.builder()
                        .message("OK")
                        .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                        .mode(TelbetixMessage.TelbetixMessageMode.PM)
                        .build()
                );
            } catch (MongoException me) {
                // me.toString() carries the exception class name and its message into the reply
                // text.
                writeMessage(TelbetixMessageBuilder.builder()
                        .message(me.toString())
                        .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                        .mode(TelbetixMessage.TelbetixMessageMode.PM)
                        .build()
                );
            }
        } catch (Exception te) {
            // Catches failures to build the client (for example a malformed URI), non-driver
            // errors from the inner block and errors while closing the client, and reports them
            // the same way instead of throwing.
            writeMessage(TelbetixMessageBuilder.builder()
                    .message(te.toString())
                    .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build()
            );
        }

    }
}
