// Stand-in for the MongoDB server the project's data sources name: an in-memory MongoDB
// (de.bwaldvogel:mongo-java-server) listening on 127.0.0.1, port 27017 or the first argument.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static final int DEFAULT_PORT = 27017;

    /**
     * Starts the server and returns it; its data lives until shutdown.
     */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        MongoServer server = start(port);
        System.out.println("MongoDB stand-in listening on " + server.getConnectionString());
        Thread.currentThread().join();
    }
}
