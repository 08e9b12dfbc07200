/*
 * Reports debug details of the caller's session as a one-row table. The row holds the user name,
 * session id and environment from the execution context's user, plus the URL of the development
 * environment data source. execute writes the four column headers first and then a single row
 * whose cells are named with the same codes, so each value lands under its header.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.annotations.DocsService;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.datasource.WebServiceDataSource;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.Arrays;

/**
 * Return debug information about the current session and environment
 */
@DocsService(name = "A£TECH_02", description = "Debug information service")
public class Aua3TECH_02 extends KokosService {

    /**
     * These codes are shared by the column definitions and the cell names, and a value only
     * appears under a column when both use the same constant.
     */
    private static final String SESSION_ID = "SESSION_ID";
    private static final String USER = "USER";
    private static final String ENV = "ENV";

    /**
     * DATASOURCE_ID is the key looked up in the environment's data source map to fill the URL
     * cell.
     */
    private static final String DEVENV_URL = "DEVENV_URL";
    private static final String DATASOURCE_ID = "default_development_environment";

    @DocsServiceMethod(component = "EXB", function = "DBG.MAT", description = "Return of all debug information")
    @ServiceMethod("DBG.INF")
    public void execute(Fun fun, ExecutionContext context) throws Exception {
        // The order of this list sets the order of the output columns. Only the URL column
        // declares an object type, J1URL, which matches the J1 type and URL parameter given to its
        // cell.
        writeColumns(
                Arrays.asList(
                        TelbetixColumnBuilder.builder()
                                .code(USER).text("User")
                                .build(),
                        TelbetixColumnBuilder.builder()
                                .code(SESSION_ID).text("Session Id")
                                .build(),
                        TelbetixColumnBuilder.builder()
                                .code(ENV).text("Environment")
                                .build(),
                        TelbetixColumnBuilder.builder()
                                .code(DEVENV_URL).obj("J1URL").text("Development Environment Url")
                                .build()
                )
        );

        // The text cells put their value in the code slot of the object, with empty type and
        // parameter. When no data source is registered under DATASOURCE_ID, getOrDefault
        // substitutes a new WebServiceDataSource, so the call returns that object's URL instead of
        // failing on a null lookup.
        writeRow(
                TelbetixRowBuilder.builder().field(
                        TelbetixCellBuilder.builder()
                                .telbetixObject(TelbetixObjectBuilder.builder().tpk("", "", context.getUser().getUsername()).build())
                                .name(USER).build()
                ).field(
                        TelbetixCellBuilder.builder()
                                .telbetixObject(TelbetixObjectBuilder.builder().tpk("", "", context.getUser().getSessionId()).build())
                                .name(SESSION_ID).build()
                ).field(
                        TelbetixCellBuilder.builder()
                                .telbetixObject(TelbetixObjectBuilder.builder().tpk("", "", context.getUser().getEnvironment()).build())
                                .name(ENV).build()
                ).field(
                        TelbetixCellBuilder.builder()
                                .telbetixObject(
                                        TelbetixObjectBuilder.builder().tpk("J1", "URL", context.getEnv().getDataSources().getOrDefault(DATASOURCE_ID, new WebServiceDataSource()).asWebServiceDataSource().getUrl()).build()
                                )
                                .name(DEVENV_URL).build()
                ).build()
        );
    }

}
