// Stand-in for the editor (a VS Code extension) that speaks to Jardis: a command-line client that
// sends LSP or DAP messages to the Jardis port and prints every message sent and received. It
// answers the requests of the server as an editor does (applyEdit applied, the workspace folders
// of "initialize", the rest null).
//
//   java standin.JardisClient <port> lsp|dap <script>
//
// Each line of the script is "request <method> <json>", "notify <method> <json>" (LSP only),
// "wait <method or event>" or "sleep <ms>"; "${ROOT}" stands for the URI of the current folder.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class JardisClient implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final long TIMEOUT_MILLIS = 20_000;

    private final Socket socket;
    private final OutputStream out;
    private final boolean lsp;
    private final boolean verbose;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<JsonNode> inbox = new ArrayList<>();
    private JsonNode workspaceFolders = MAPPER.createArrayNode();

    public JardisClient(int port, boolean lsp, boolean verbose) throws IOException {
        this.socket = new Socket("localhost", port);
        this.out = socket.getOutputStream();
        this.lsp = lsp;
        this.verbose = verbose;
        Thread reader = new Thread(this::read, "jardis-client");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends a request and returns the whole response message.
     */
    public JsonNode request(String method, Object params) throws IOException {
        int id = ids.incrementAndGet();
        ObjectNode message = MAPPER.createObjectNode();
        if (lsp) {
            message.put("jsonrpc", "2.0").put("id", id).put("method", method).set("params", MAPPER.valueToTree(params));
            if (method.equals("initialize") && message.get("params").has("workspaceFolders")) {
                workspaceFolders = message.get("params").get("workspaceFolders");
            }
        } else {
            message.put("seq", id).put("type", "request").put("command", method).set("arguments", MAPPER.valueToTree(params));
        }
        send(message);
        return waitFor(received -> lsp ? !received.has("method") && received.path("id").asInt() == id
                : "response".equals(received.path("type").asText()) && received.path("request_seq").asInt() == id, "answer to " + method);
    }

    public void notify(String method, Object params) throws IOException {
        ObjectNode message = MAPPER.createObjectNode().put("jsonrpc", "2.0").put("method", method);
        message.set("params", MAPPER.valueToTree(params));
        send(message);
    }

    /**
     * Takes the first message received, and not taken yet, with this method (LSP) or event (DAP)
     * that matches.
     */
    public JsonNode waitFor(String name, Predicate<JsonNode> matches) {
        return waitFor(message -> name.equals(message.path(lsp ? "method" : "event").asText()) && matches.test(message), name);
    }

    public JsonNode waitFor(String name) {
        return waitFor(name, message -> true);
    }

    private JsonNode waitFor(Predicate<JsonNode> matches, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        synchronized (inbox) {
            while (true) {
                for (JsonNode message : inbox) {
                    if (matches.test(message)) {
                        inbox.remove(message);
                        return message;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || socket.isClosed()) {
                    throw new IllegalStateException("No " + what + " received");
                }
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void send(JsonNode message) throws IOException {
        byte[] body = MAPPER.writeValueAsBytes(message);
        if (verbose) {
            System.out.println("-> " + message);
        }
        synchronized (out) {
            out.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }
    }

    private void read() {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                int length = -1;
                StringBuilder header = new StringBuilder();
                for (int c = in.read(); ; c = in.read()) {
                    if (c < 0) {
                        return;
                    } else if (c == '\n') {
                        if (header.length() == 0) {
                            break;
                        }
                        if (header.toString().toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(header.substring(15).trim());
                        }
                        header.setLength(0);
                    } else if (c != '\r') {
                        header.append((char) c);
                    }
                }
                JsonNode message = MAPPER.readTree(in.readNBytes(length));
                if (verbose) {
                    System.out.println("<- " + message);
                }
                // Only LSP requests from the server get an answer here; a DAP reverse request such
                // as runInTerminal is queued in the inbox and left unanswered, where VS Code would
                // answer it.
                if (lsp && message.has("method") && message.has("id")) {
                    answer(message);
                }
                synchronized (inbox) {
                    inbox.add(message);
                    inbox.notifyAll();
                }
            }
        } catch (IOException e) {
            // the connection is closed
        } finally {
            synchronized (inbox) {
                inbox.notifyAll();
            }
        }
    }

    private void answer(JsonNode request) throws IOException {
        ObjectNode response = MAPPER.createObjectNode().put("jsonrpc", "2.0");
        response.set("id", request.get("id"));
        switch (request.get("method").asText()) {
            case "workspace/applyEdit":
                // Reports the edit as applied without changing any file, whereas VS Code applies
                // the edit to the workspace before it answers.
                response.putObject("result").put("applied", true);
                break;
            case "workspace/workspaceFolders":
                response.set("result", workspaceFolders);
                break;
            case "window/showDocument":
                // Reports success without opening anything, whereas VS Code shows the document
                // first.
                response.putObject("result").put("success", true);
                break;
            default:
                // Any other server request gets a null result, including workspace/configuration,
                // for which VS Code answers with an array holding one value per requested item.
                response.putNull("result");
        }
        send(response);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: JardisClient <port> lsp|dap <script>");
            System.exit(2);
        }
        String root = Paths.get("").toAbsolutePath().toUri().toString().replaceAll("/$", "");
        try (JardisClient client = new JardisClient(Integer.parseInt(args[0]), args[1].equals("lsp"), true)) {
            for (String line : Files.readAllLines(Paths.get(args[2]))) {
                String[] words = line.replace("${ROOT}", root).trim().split(" ", 3);
                Object params = words.length > 2 ? MAPPER.readTree(words[2]) : MAPPER.createObjectNode();
                switch (words[0]) {
                    case "request":
                        client.request(words[1], params);
                        break;
                    case "notify":
                        client.notify(words[1], params);
                        break;
                    case "wait":
                        client.waitFor(words[1]);
                        break;
                    case "sleep":
                        Thread.sleep(Long.parseLong(words[1]));
                        break;
                    default:
                        // blank lines and comments
                }
            }
        }
    }
}
