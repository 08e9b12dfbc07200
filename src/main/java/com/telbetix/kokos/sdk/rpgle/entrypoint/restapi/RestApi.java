/*
 * Starts the HTTP entry point of an RPG micro executor on Jetty. startServer first runs
 * ConfigurationManager.init and hands the result to an optional callback. It then takes the thread
 * pool size and port from the configuration's server section. It maps the execute, liveness and
 * readiness handlers under /api/v1 and serves classpath static files for other paths. The calling
 * thread then blocks until the server stops.
 */
package com.telbetix.kokos.sdk.rpgle.entrypoint.restapi;

import com.telbetix.kokos.sdk.entrypoint.restapi.handler.ApiErrorHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.LivezHandler;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.ReadyzHandler;
import com.telbetix.kokos.sdk.rpgle.configuration.ConfigurationManager;
import com.telbetix.kokos.sdk.rpgle.configuration.MicroExecutorRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.entrypoint.restapi.handler.ExecuteFunHandler;

import java.util.function.Consumer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApi {

  private static final Logger LOGGER = LoggerFactory.getLogger(RestApi.class);

  private static final String API_V1 = "/api/v1";
  private static final String EXECUTE_FUN = "/executeFun";
  private static final String LIVEZ = "/livez";
  private static final String READYZ = "/readyz";

  public static <T extends MicroExecutorRpgleConfiguration> void startServer(
      final String microExecutorId, final Class<T> configurationClass) throws Exception {
    // Delegates with a null callback, which the full overload skips.
    startServer(microExecutorId, configurationClass, null);
  }

  public static <T extends MicroExecutorRpgleConfiguration> void startServer(
      final String microExecutorId,
      final Class<T> configurationClass,
      final Consumer<T> callBackFunction)
      throws Exception {
    final T configurationModel = ConfigurationManager.init(microExecutorId, configurationClass);
    // The callback runs after init but before any server setting is read, so changes it makes to
    // the model still affect the pool size and port.
    if (callBackFunction != null) {
      callBackFunction.accept(configurationModel);
    }
    // Thread pool for Jetty
    final QueuedThreadPool threadPool =
        new QueuedThreadPool(configurationModel.getServer().getThreadPoolSize());

    // Jetty server
    final Server server = new Server(threadPool);
    final ServerConnector connector = new ServerConnector(server);
    connector.setPort(configurationModel.getServer().getPort());
    server.addConnector(connector);

    // Servlet context
    final ServletContextHandler context = new ServletContextHandler(server, "/");
    context.addServlet(ExecuteFunHandler.class, API_V1 + EXECUTE_FUN);
    context.addServlet(LivezHandler.class, API_V1 + LIVEZ);
    context.addServlet(ReadyzHandler.class, API_V1 + READYZ);

    // Set the resource base
    final String resourceBasePath = Main.class.getResource("/static").toExternalForm();
    // Set the resource base for the context handler
    context.setResourceBase(resourceBasePath);

    // Add the default servlet to handle static resources
    context.addServlet(new ServletHolder(new DefaultServlet()), "/*");

    // Error handling
    server.setErrorHandler(new ApiErrorHandler());

    // Start the server
    server.start();
    // The port is logged only once Jetty reports the server started; the docs message gives the
    // swagger page path on that port.
    if (server.isStarted()) {
      LOGGER.info(
          "Micro executor Java Rpgle is started on port "
              + Integer.toString(configurationModel.getServer().getPort()));
      LOGGER.info(
          "Go to http://localhost:"
              + Integer.toString(configurationModel.getServer().getPort())
              + "/swagger/index.html for api docs");
    }
    // Blocks until the server is stopped, so startServer does not return while serving.
    server.join();
  }
}
