// Stand-in for the Jardis server framework (LSP/DAP over TCP): an LSP connection, its context and
// the dispatch of its JSON-RPC messages to the handler methods.
package com.telbetix.jardis.endpoint;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.handler.LspHandler;
import com.telbetix.jardis.core.lsp.handler.TextDocumentHandler;
import com.telbetix.jardis.core.lsp.handler.WorkspaceHandler;
import com.telbetix.jardis.core.lsp.model.LogMessageParams;
import com.telbetix.jardis.core.lsp.model.ResponseMessage;
import com.telbetix.jardis.core.lsp.model.ShowMessageParams;
import com.telbetix.jardis.core.lsp.model.WorkspaceFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LspConnection implements JardisServer.Connection, Context {

    private static final Logger LOGGER = LoggerFactory.getLogger(LspConnection.class);

    /**
     * LSP method to the handler interface and method that answer it.
     */
    private static final Map<String, Object[]> METHODS = Map.ofEntries(
            Map.entry("initialize", new Object[]{LspHandler.class, "onInitialize"}),
            Map.entry("initialized", new Object[]{LspHandler.class, "onInitialized"}),
            Map.entry("$/cancelRequest", new Object[]{LspHandler.class, "onCancelRequest"}),
            Map.entry("textDocument/completion", new Object[]{TextDocumentHandler.class, "onCompletion"}),
            Map.entry("completionItem/resolve", new Object[]{TextDocumentHandler.class, "onCompletionResolve"}),
            Map.entry("textDocument/didOpen", new Object[]{TextDocumentHandler.class, "onTextDocumentDidOpen"}),
            Map.entry("textDocument/didChange", new Object[]{TextDocumentHandler.class, "onTextDocumentDidChange"}),
            Map.entry("textDocument/didClose", new Object[]{TextDocumentHandler.class, "onTextDocumentDidClose"}),
            Map.entry("textDocument/didSave", new Object[]{TextDocumentHandler.class, "onTextDocumentDidSave"}),
            Map.entry("textDocument/codeAction", new Object[]{TextDocumentHandler.class, "onTextDocumentCodeAction"}),
            Map.entry("textDocument/documentLink", new Object[]{TextDocumentHandler.class, "onTextDocumentDocumentLink"}),
            Map.entry("documentLink/resolve", new Object[]{TextDocumentHandler.class, "onDocumentLinkResolve"}),
            Map.entry("workspace/willCreateFiles", new Object[]{WorkspaceHandler.class, "onWillCreateFiles"}),
            Map.entry("workspace/didCreateFiles", new Object[]{WorkspaceHandler.class, "onDidCreateFiles"}),
            Map.entry("workspace/willRenameFiles", new Object[]{WorkspaceHandler.class, "onWillRenameFiles"}),
            Map.entry("workspace/didRenameFiles", new Object[]{WorkspaceHandler.class, "onDidRenameFiles"}),
            Map.entry("workspace/willDeleteFiles", new Object[]{WorkspaceHandler.class, "onWillDeleteFiles"}),
            Map.entry("workspace/didDeleteFiles", new Object[]{WorkspaceHandler.class, "onDidDeleteFiles"}),
            Map.entry("workspace/didChangeWatchedFiles", new Object[]{WorkspaceHandler.class, "onDidChangeWatchedFiles"}),
            Map.entry("workspace/executeCommand", new Object[]{WorkspaceHandler.class, "onExecuteCommand"}),
            Map.entry("workspace/didChangeWorkspaceFolders", new Object[]{WorkspaceHandler.class, "onDidChangeWorkspaceFolders"}));

    private final Function<Context, LspHandler> handlerFactory;
    private final OutputStream out;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<>());
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Consumer<ResponseMessage>> pendingRequests = new ConcurrentHashMap<>();
    private LspHandler handler;

    LspConnection(Function<Context, LspHandler> handlerFactory, OutputStream out) {
        this.handlerFactory = handlerFactory;
        this.out = out;
    }

    @Override
    public void handle(JsonNode message) throws IOException {
        JsonNode id = message.get("id");
        if (!message.has("method")) {
            Consumer<ResponseMessage> onResponse = pendingRequests.remove(id.asInt());
            if (onResponse != null) {
                onResponse.accept(JardisServer.MAPPER.treeToValue(message, ResponseMessage.class));
            }
            return;
        }
        String method = message.get("method").asText();
        ObjectNode answer = JardisServer.MAPPER.createObjectNode().put("jsonrpc", "2.0");
        answer.set("id", id);
        try {
            answer.set("result", JardisServer.MAPPER.valueToTree(dispatch(method, message.get("params"))));
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LOGGER.error("{} failed", method, cause);
            answer.putObject("error").put("code", e instanceof NoSuchMethodException ? -32601 : -32603)
                    .put("message", String.valueOf(cause.getMessage()));
        }
        if (id != null) {
            JardisServer.write(out, answer);
        }
    }

    private Object dispatch(String method, JsonNode params) throws Exception {
        if (method.equals("initialize")) {
            handler = handlerFactory.apply(this);
            handler.init(this);
            JardisSession session = new JardisSession();
            session.setSessionType(JardisSession.SessionType.lsp);
            if (params.hasNonNull("initializationOptions")) {
                JardisServer.MAPPER.readerForUpdating(session).readValue(params.get("initializationOptions"));
            }
            if (params.hasNonNull("workspaceFolders")) {
                session.setUserWorkspaceFolders(Arrays.asList(JardisServer.MAPPER.treeToValue(params.get("workspaceFolders"), WorkspaceFolder[].class)));
            }
            handler.startJardisSession(session);
        } else if (method.equals("shutdown") || method.equals("exit")) {
            return null;
        } else if (handler == null) {
            throw new IllegalStateException("Not initialized");
        }
        Object[] target = METHODS.get(method);
        if (target == null) {
            throw new NoSuchMethodException("Unhandled method " + method);
        }
        Object receiver = target[0] == LspHandler.class ? handler
                : target[0] == TextDocumentHandler.class ? handler.getTextDocumentHandler() : handler.getWorkspaceHandler();
        Method javaMethod = Arrays.stream(((Class<?>) target[0]).getMethods()).filter(m -> m.getName().equals(target[1])).findFirst().orElseThrow();
        return javaMethod.invoke(receiver, JardisServer.MAPPER.treeToValue(params == null ? JardisServer.MAPPER.createObjectNode() : params,
                javaMethod.getParameterTypes()[0]));
    }

    @Override
    public void close() {
        if (handler != null) {
            handler.cleanup();
        }
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void putAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public int nextId() {
        return ids.incrementAndGet();
    }

    @Override
    public void sendRequestMessage(String method, Object params, Consumer<ResponseMessage> onResponse) throws IOException {
        int id = nextId();
        pendingRequests.put(id, onResponse);
        Map<String, Object> request = new LinkedHashMap<>(Map.of("jsonrpc", "2.0", "id", id, "method", method));
        if (params != null) {
            request.put("params", params);
        }
        JardisServer.write(out, request);
    }

    @Override
    public void sendNotification(String method, Object params) throws IOException {
        JardisServer.write(out, Map.of("jsonrpc", "2.0", "method", method, "params", params));
    }

    @Override
    public void sendWindowShowMessage(ShowMessageParams params) throws IOException {
        sendNotification("window/showMessage", params);
    }

    @Override
    public void sendLogMessage(LogMessageParams params) throws IOException {
        sendNotification("window/logMessage", params);
    }
}
