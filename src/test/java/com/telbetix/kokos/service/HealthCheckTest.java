/*
 * Runs HLT.CHK of the four MU_265_02 services through TestMicroExecutor and checks the first
 * message of each answer: INFO with OK when the peer answers, ERROR otherwise. MongoDB is started
 * once for the class when its port is free. The failure cases either point the configured address
 * at an unreachable host or run the FUN with a library whose data sources name closed ports.
 */
package com.telbetix.kokos.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.TestMicroExecutor;
import com.telbetix.kokos.me.configuration.KokosConfiguration;
import com.telbetix.kokos.sdk.fun.Fun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HLT.CHK of MU_265_02A/B/C/D: OK when the peer answers, its error when it is down.
 */
class HealthCheckTest {

    @BeforeAll
    static void start() {
        PeersTestSupport.startMongo();
    }

    private static Fun check(String service) {
        // Only the service changes between the checks; component and function stay FBK and
        // HLT.CHK.
        return Fun.builder().withComponent("FBK").withService(service).withFunction("HLT.CHK");
    }

    private static void assertOk(JsonNode answer) {
        assertEquals("OK", PeersTestSupport.message(answer).get("message").asText());
        assertEquals("INFO", PeersTestSupport.message(answer).get("gravity").asText());
    }

    @Test
    void networkAddressOfTheSettings() throws Exception {
        try {
            KokosConfiguration.getInstance().setHealthCheckAddress("127.0.0.1");
            assertOk(TestMicroExecutor.executeFun(check("MU_265_02A")));

            // a documentation address (RFC 5737) that no host answers
            KokosConfiguration.getInstance().setHealthCheckAddress("203.0.113.1");
            JsonNode message = PeersTestSupport.message(TestMicroExecutor.executeFun(check("MU_265_02A")));
            // The message is the exception's toString, so its class name comes before the text.
            assertEquals("java.lang.Exception: The service 203.0.113.1 is unreachable!", message.get("message").asText());
            assertEquals("ERROR", message.get("gravity").asText());
        } finally {
            KokosConfiguration.getInstance().setHealthCheckAddress("127.0.0.1");
        }
    }

    @Test
    void mongoDbPing() throws Exception {
        assertOk(TestMicroExecutor.executeFun(check("MU_265_02B")));
        // The same check against a data source on a closed port must turn into an ERROR message,
        // not a thrown failure.
        assertEquals("ERROR", PeersTestSupport.message(PeersTestSupport.executeWithPeersDown(check("MU_265_02B")))
                .get("gravity").asText());
    }

    @Test
    void mariaDbShowDatabases() throws Exception {
        assertOk(TestMicroExecutor.executeFun(check("MU_265_02C")));
        assertEquals("ERROR", PeersTestSupport.message(PeersTestSupport.executeWithPeersDown(check("MU_265_02C")))
                .get("gravity").asText());
    }

    @Test
    void redisOfTheLocalDataArea() throws Exception {
        // Only the answering case is checked for this service.
        assertOk(TestMicroExecutor.executeFun(check("MU_265_02D")));
    }
}
