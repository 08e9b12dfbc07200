/*
 * Answers the HLT.CHK service call by checking that the relational database registered as
 * default_mysql_playground accepts a query. It opens a JDBC connection from the data source URI
 * and runs SHOW DATABASES twice, once through executeQuery and once through execute. It writes
 * "OK" at INFO gravity when both calls succeed. Any failure, including the explicit check on the
 * second call, becomes one ERROR message with the exception text.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class MU_265_02C extends KokosService {

    /**
     * The statement must return a result set, because the check after execute treats the absence
     * of one as a failure.
     */
    private static final String SQL_QUERY_TEST = "SHOW DATABASES;";

    @ServiceMethod("HLT.CHK")
    public void healthCheck(Fun fun, ExecutionContext context) throws Exception {

        // The lookup runs before the try, so a missing data source is thrown to the caller rather
        // than reported as a message.
        RelationalDatabaseDataSource dataSource = context.getEnv()
                .getDataSources()
                .get("default_mysql_playground")
                .asRelationalDatabase();

        // The stored URI lacks the "jdbc:" scheme, so it is prefixed here to let DriverManager
        // pick a driver. The connection is closed when the block exits.
        try (Connection connection
                     = DriverManager.getConnection("jdbc:" + dataSource.getUri())) {

            Statement stmt = connection.createStatement();

            // The returned result set is not read; this call only has to complete without an
            // SQLException.
            stmt.executeQuery(SQL_QUERY_TEST);

            // execute returns true when the first result is a result set, which SHOW DATABASES
            // should produce.
            boolean result = stmt.execute(SQL_QUERY_TEST);

            // The exception thrown here is caught just below and reported as an ERROR message like
            // any other failure.
            if(!result) {
                throw new Exception("Error during execution of SQL Query \"" + SQL_QUERY_TEST + "\"");
            }

            writeMessage(TelbetixMessageBuilder.builder()
                    .message("OK")
                    .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build()
            );
        } catch (Exception e) {
            writeMessage(TelbetixMessageBuilder.builder()
                    .message(e.toString())
                    .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build()
            );
        }
    }
}
