// Stand-in for the Jardis server framework (LSP/DAP over TCP): work-done progress created by the
// server ("window/workDoneProgress/create", then "$/progress" begin, report and end).
package com.telbetix.jardis.core.lsp.handler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkDoneProgressFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkDoneProgressFactory.class);
    private final Context context;
    private final String token;
    private final boolean cancellable;

    private WorkDoneProgressFactory(Context context, String token, boolean cancellable) {
        this.context = context;
        this.token = token;
        this.cancellable = cancellable;
    }

    public static WorkDoneProgressFactory createWorkDoneProgressFactoryByServer(Context context, boolean cancellable) throws IOException {
        String token = "jardis-progress-" + context.nextId();
        context.sendRequestMessage("window/workDoneProgress/create", Map.of("token", token), response -> {
        });
        return new WorkDoneProgressFactory(context, token, cancellable);
    }

    public void begin(String title, String message) {
        send("begin", "title", title, "message", message, "cancellable", cancellable);
    }

    public void report(int percentage, String message) {
        send("report", "percentage", percentage, "message", message);
    }

    public void end(String message) {
        send("end", "message", message);
    }

    private void send(String kind, Object... keyValues) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("kind", kind);
        for (int i = 0; i < keyValues.length; i += 2) {
            value.put((String) keyValues[i], keyValues[i + 1]);
        }
        try {
            context.sendNotification("$/progress", Map.of("token", token, "value", value));
        } catch (IOException e) {
            LOGGER.error("Cannot send progress", e);
        }
    }
}
