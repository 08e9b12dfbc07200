// Stand-in for the Jardis server framework (LSP/DAP over TCP): the listener. Each connection speaks
// LSP (JSON-RPC) or DAP, told apart by its first message, framed by Content-Length headers as both
// protocols are; each gets its own handler from the factories. A line with the shutdown password
// sent to the shutdown port stops the server.
package com.telbetix.jardis.endpoint;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.jardis.core.dap.handler.DapHandler;
import com.telbetix.jardis.core.lsp.handler.LspHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JardisServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(JardisServer.class);
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final JardisServerConfiguration configuration;
    private Function<com.telbetix.jardis.core.lsp.handler.Context, LspHandler> lspHandlerFactory;
    private Function<com.telbetix.jardis.core.dap.handler.Context, DapHandler> dapHandlerFactory;
    private final List<DapHandler> dapHandlers = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private ServerSocket shutdownSocket;

    public JardisServer(JardisServerConfiguration configuration) {
        this.configuration = configuration;
    }

    public JardisServerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * A factory gets the connection's context and returns its handler, not yet initialized.
     */
    public void setHandlerFactories(Function<com.telbetix.jardis.core.lsp.handler.Context, LspHandler> lspHandlerFactory,
                                    Function<com.telbetix.jardis.core.dap.handler.Context, DapHandler> dapHandlerFactory) {
        this.lspHandlerFactory = lspHandlerFactory;
        this.dapHandlerFactory = dapHandlerFactory;
    }

    /**
     * The DAP handlers whose session has started (by launch or attach) and not ended.
     */
    public List<DapHandler> getDapHandlers() {
        return dapHandlers;
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(configuration.getPort(), 50, InetAddress.getLoopbackAddress());
        shutdownSocket = new ServerSocket(configuration.getShutdownPort(), 50, InetAddress.getLoopbackAddress());
        daemon("jardis-accept", () -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    daemon("jardis-connection-" + socket.getPort(), () -> serve(socket));
                } catch (IOException e) {
                    LOGGER.debug("Accept ended: {}", e.getMessage());
                }
            }
        });
        daemon("jardis-shutdown", () -> {
            while (!shutdownSocket.isClosed()) {
                try (Socket socket = shutdownSocket.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    if (configuration.getShutdownPassword().equals(line)) {
                        stop();
                    }
                } catch (IOException e) {
                    LOGGER.debug("Shutdown listener ended: {}", e.getMessage());
                }
            }
        });
        LOGGER.info("Jardis listening on port {}", configuration.getPort());
    }

    public synchronized void stop() {
        for (ServerSocket socket : new ServerSocket[]{serverSocket, shutdownSocket}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot close {}", socket, e);
            }
        }
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            JsonNode message = read(in);
            Connection connection = message.has("jsonrpc") ? new LspConnection(lspHandlerFactory, out)
                    : new DapConnection(dapHandlerFactory, dapHandlers, out);
            try {
                for (; message != null; message = read(in)) {
                    connection.handle(message);
                }
            } finally {
                connection.close();
            }
        } catch (IOException e) {
            LOGGER.debug("Connection ended: {}", e.getMessage());
        }
    }

    /**
     * The next message, or null at the end of the stream.
     */
    static JsonNode read(InputStream in) throws IOException {
        int length = -1;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        if (length < 0) {
            return null;
        }
        byte[] body = in.readNBytes(length);
        if (body.length < length) {
            throw new EOFException("Message cut short");
        }
        return MAPPER.readTree(body);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return "";
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    static void write(OutputStream out, Object message) throws IOException {
        byte[] body = MAPPER.writeValueAsBytes(message);
        synchronized (out) {
            out.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }
    }

    /**
     * One client connection.
     */
    interface Connection {
        void handle(JsonNode message) throws IOException;

        void close();
    }
}
