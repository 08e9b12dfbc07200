/*
 * Answers the HLT.CHK service call by checking that a key-value server reached through the
 * configuration's Lda section responds. The host, port, database index and credentials are read
 * once, when the class is initialized. Each call opens a connection, authenticates only when a
 * password is configured, selects the database index and sends a ping. The outcome is written back
 * as "OK" at INFO gravity, or as the exception text at ERROR gravity.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.me.configuration.KokosConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import redis.clients.jedis.Jedis;

public class MU_265_02D extends KokosService {

    /**
     * These static values are captured once at class initialization, so later configuration
     * changes are not seen until the class is loaded again.
     */
    private static final String HOST = KokosConfiguration.getInstance().getLda().getHost();
    private static final Integer PORT = KokosConfiguration.getInstance().getLda().getPort();
    private static final Integer SCHEME = KokosConfiguration.getInstance().getLda().getDb();
    private static final String USERNAME = KokosConfiguration.getInstance().getLda().getUser();
    private static final String PASSWORD = KokosConfiguration.getInstance().getLda().getPassword();

    @ServiceMethod("HLT.CHK")
    public void healthCheck(Fun fun, ExecutionContext context) throws Exception {

        // try-with-resources closes the connection on both the success path and the error path.
        try (Jedis jedis = new Jedis(HOST, PORT)) {
            // Forces the socket to open now, so a refused or unreachable server raises an
            // exception before any command is sent.
            jedis.connect();

            // With no password there is no authentication at all. A password alone uses
            // single-argument AUTH, and a username plus password uses the two-argument form.
            if (PASSWORD != null) {
                if (USERNAME != null) {
                    jedis.auth(USERNAME, PASSWORD);
                } else {
                    jedis.auth(PASSWORD);
                }
            }
            // Selecting the configured index before the ping means an invalid database number is
            // reported as an error.
            jedis.select(SCHEME);
            // The ping reply is not inspected; a failure shows up only as an exception.
            jedis.ping();

            writeMessage(TelbetixMessageBuilder.builder()
                    .message("OK")
                    .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build()
            );
        } catch (Exception e) {
            // Every failure, including authentication and select errors, becomes an ERROR message;
            // nothing is rethrown.
            writeMessage(TelbetixMessageBuilder.builder()
                    .message(e.toString())
                    .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PM)
                    .build()
            );
        }
    }
}
