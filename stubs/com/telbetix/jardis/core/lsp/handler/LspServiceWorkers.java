// Stand-in for the Jardis server framework (LSP/DAP over TCP): the background jobs of each session,
// run one after the other in submission order.
package com.telbetix.jardis.core.lsp.handler;

import com.telbetix.jardis.core.JardisSession;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LspServiceWorkers {

    private static final Logger LOGGER = LoggerFactory.getLogger(LspServiceWorkers.class);
    private static final Map<JardisSession, ExecutorService> WORKERS = new ConcurrentHashMap<>();

    public static CompletableFuture<Void> runAsync(JardisSession session, Runnable job) {
        ExecutorService worker = WORKERS.computeIfAbsent(session, s -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "jardis-worker-" + s.getUser());
            thread.setDaemon(true);
            return thread;
        }));
        return CompletableFuture.runAsync(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                LOGGER.error("Job failed", e);
            }
        }, worker);
    }

    /**
     * Interrupts the running job and drops the waiting ones.
     */
    public static void stopAllCompletables(JardisSession session) {
        ExecutorService worker = session == null ? null : WORKERS.remove(session);
        if (worker != null) {
            worker.shutdownNow();
        }
    }
}
