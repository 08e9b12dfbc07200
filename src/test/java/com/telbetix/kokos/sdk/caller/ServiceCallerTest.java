/*
 * Checks that ServiceCaller dispatches a FUN to a service class defined by the program that calls
 * it, once it is pointed at that class's package. The nested GREETER service writes messages, a
 * popup and raw data in different orders. The helper dispatches a FUN into a byte buffer and
 * parses the buffer as JSON. So every answer, whatever mix of output it holds, must be valid JSON.
 */
package com.telbetix.kokos.sdk.caller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixUIPopup;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A program that embeds the executor dispatches FUNs to its own services.
 */
class ServiceCallerTest {

    /**
     * Found by the service name "ServiceCallerTest$GREETER" inside the test package that the
     * caller is pointed to.
     */
    public static class GREETER extends KokosService {

        @ServiceMethod("HI")
        public void hi(Fun fun, ExecutionContext context) throws Exception {
            // The greeting carries the context's user name, so the answer shows which context
            // reached the service.
            writeMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                    .mode(TelbetixMessage.TelbetixMessageMode.PN).message("Hi " + context.getUser().getUsername()).build());
        }

        @ServiceMethod("POP")
        public void popup(Fun fun, ExecutionContext context) throws Exception {
            writeUIPopup(new TelbetixUIPopup());
        }

        @ServiceMethod("RAW")
        public void hiAndRawData(Fun fun, ExecutionContext context) throws Exception {
            // RAW writes a message before raw data, while CON writes raw data before a message;
            // the two orders check that each mix still closes as valid JSON.
            hi(fun, context);
            writeRawData("<a/>");
        }

        @ServiceMethod("CON")
        public void rawDataContentAndHi(Fun fun, ExecutionContext context) throws Exception {
            writeRawDataContent("a");
            hi(fun, context);
        }
    }

    /**
     * Dispatches one FUN as user "ann" and parses the output; readTree throws if the service wrote
     * anything other than valid JSON.
     */
    private static JsonNode answer(String component, String function) throws Exception {
        ServiceCaller caller = new ServiceCaller();
        caller.changeServicePackage(ServiceCallerTest.class.getPackageName());
        ExecutionContext context = new ExecutionContext();
        context.getUser().setUsername("ann");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        caller.dispatch(Fun.builder().withComponent(component).withService("ServiceCallerTest$GREETER").withFunction(function), context, out);
        return new ObjectMapper().readTree(out.toByteArray());
    }

    @Test
    void dispatchesToTheCallersOwnService() throws Exception {
        assertEquals("Hi ann", answer("FBK", "HI").get("messages").get(0).get("message").asText());
    }

    @Test
    void aPopupFirstAndRawDataBesideMessagesAnswerValidJson() throws Exception {
        // The same popup is sent through two components, EXB and FBK, and both answers must carry
        // "uiPopup".
        assertTrue(answer("EXB", "POP").has("uiPopup"));
        assertTrue(answer("FBK", "POP").has("uiPopup"));
        assertEquals("<a/>", answer("CDE", "RAW").get("data").asText());
        assertEquals("Hi ann", answer("CDE", "CON").get("messages").get(0).get("message").asText());
    }
}
