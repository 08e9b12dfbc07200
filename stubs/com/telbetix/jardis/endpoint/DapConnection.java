// Stand-in for the Jardis server framework (LSP/DAP over TCP): a DAP connection, its context and
// the dispatch of its requests to the handler methods.
package com.telbetix.jardis.endpoint;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.dap.handler.Context;
import com.telbetix.jardis.core.dap.handler.DapHandler;
import com.telbetix.jardis.core.dap.model.Event;
import com.telbetix.jardis.core.dap.model.InitializedEvent;
import com.telbetix.jardis.core.dap.model.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DapConnection implements JardisServer.Connection, Context {

    private static final Logger LOGGER = LoggerFactory.getLogger(DapConnection.class);

    private final Function<Context, DapHandler> handlerFactory;
    private final List<DapHandler> liveHandlers;
    private final OutputStream out;
    private final Map<String, Object> requestAttributes = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private DapHandler handler;
    private boolean sessionStarted;

    DapConnection(Function<Context, DapHandler> handlerFactory, List<DapHandler> liveHandlers, OutputStream out) {
        this.handlerFactory = handlerFactory;
        this.liveHandlers = liveHandlers;
        this.out = out;
    }

    @Override
    public void handle(JsonNode message) throws IOException {
        if (!"request".equals(message.path("type").asText())) {
            return;
        }
        String command = message.path("command").asText();
        boolean starts = command.equals("launch") || command.equals("attach");
        ObjectNode response = JardisServer.MAPPER.createObjectNode().put("seq", seq.incrementAndGet()).put("type", "response")
                .put("request_seq", message.path("seq").asInt()).put("command", command).put("success", true);
        try {
            if (handler == null) {
                handler = handlerFactory.apply(this);
                handler.init(this);
            }
            JsonNode arguments = message.hasNonNull("arguments") ? message.get("arguments") : JardisServer.MAPPER.createObjectNode();
            if (starts && !sessionStarted) {
                JardisSession session = JardisServer.MAPPER.readerForUpdating(new JardisSession()).readValue(arguments);
                session.setSessionType(command.equals("launch") ? JardisSession.SessionType.dapRun : JardisSession.SessionType.dapAttach);
                handler.startJardisSession(session);
                sessionStarted = true;
                liveHandlers.add(handler);
            }
            Method method = Arrays.stream(DapHandler.class.getMethods()).filter(m -> m.getName().equalsIgnoreCase("on" + command))
                    .findFirst().orElseThrow(() -> new UnsupportedOperationException("Unhandled request " + command));
            Object result = method.getParameterCount() == 0 ? method.invoke(handler)
                    : method.invoke(handler, JardisServer.MAPPER.treeToValue(arguments, method.getParameterTypes()[0]));
            if (result == null) {
                throw new IllegalArgumentException("No result for " + arguments);
            }
            response.set("body", JardisServer.MAPPER.valueToTree(((Response<?>) result).getBody()));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.error("{} failed", command, cause);
            response.put("success", false).put("message", String.valueOf(cause.getMessage()));
        }
        JardisServer.write(out, response);
        if (starts && response.get("success").asBoolean()) {
            sendEvent(new InitializedEvent());
        }
        if (command.equals("disconnect")) {
            liveHandlers.remove(handler);
        }
    }

    @Override
    public void close() {
        if (handler != null) {
            liveHandlers.remove(handler);
            handler.cleanup();
        }
    }

    @Override
    public void sendEvent(Event event) throws IOException {
        ObjectNode message = JardisServer.MAPPER.valueToTree(event);
        message.put("seq", seq.incrementAndGet()).put("type", "event");
        JardisServer.write(out, message);
    }

    @Override
    public Map<String, Object> getRequestAttributes() {
        return requestAttributes;
    }
}
