package com.telbetix.kokos.sdk.caller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A program that embeds the executor dispatches FUNs to its own services.
 */
class ServiceCallerTest {

    public static class GREETER extends KokosService {

        @ServiceMethod("HI")
        public void hi(Fun fun, ExecutionContext context) throws Exception {
            writeMessage(TelbetixMessageBuilder.builder().gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
                    .mode(TelbetixMessage.TelbetixMessageMode.PN).message("Hi " + context.getUser().getUsername()).build());
        }
    }

    @Test
    void dispatchesToTheCallersOwnService() throws Exception {
        ServiceCaller caller = new ServiceCaller();
        caller.changeServicePackage(ServiceCallerTest.class.getPackageName());
        ExecutionContext context = new ExecutionContext();
        context.getUser().setUsername("ann");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        caller.dispatch(Fun.builder().withComponent("FBK").withService("ServiceCallerTest$GREETER").withFunction("HI"), context, out);

        JsonNode answer = new ObjectMapper().readTree(out.toByteArray());
        assertEquals("Hi ann", answer.get("messages").get(0).get("message").asText());
    }
}
