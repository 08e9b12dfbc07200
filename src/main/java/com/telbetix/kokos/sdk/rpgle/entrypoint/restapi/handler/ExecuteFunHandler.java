/*
 * Turns a POST body into a fun and an execution context, settles which environment the context
 * runs in, then streams the service's answer as JSON. Failures while parsing become bad requests,
 * and anything that fails afterwards becomes an internal server error. The environment step either
 * swaps in the configured environment of the user or loads data sources for the libraries that the
 * request names.
 */
package com.telbetix.kokos.sdk.rpgle.entrypoint.restapi.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.configuration.DataSourceConfigurationManager;
import com.telbetix.kokos.sdk.entrypoint.restapi.handler.ApiErrorHandler;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.dto.ExecutionContextDTO;
import com.telbetix.kokos.sdk.model.dto.FunDTO;
import com.telbetix.kokos.sdk.rpgle.caller.ServiceCaller;
import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * POST /api/v1/executeFun with the body {"fun": FunDTO, "context": ExecutionContextDTO}. The
 * answer is the data structure the service streams.
 */
public class ExecuteFunHandler extends HttpServlet {

  /**
   * Shared by every request this servlet serves; Jackson mappers can be reused across threads once
   * they are configured.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    final Fun fun;
    final ExecutionContext context;
    try {
      JsonNode body = MAPPER.readTree(request.getInputStream());
      // A body without a non-null fun is rejected before any conversion is tried.
      if (body == null || !body.hasNonNull("fun")) {
        ApiErrorHandler.badRequest(response, "The request has no fun");
        return;
      }
      // A missing or null context falls back to a default ExecutionContext. Conversion errors are
      // IOExceptions, so they land in the catch below as bad requests.
      fun = new Fun(MAPPER.treeToValue(body.get("fun"), FunDTO.class));
      context =
          body.hasNonNull("context")
              ? new ExecutionContext(
                  MAPPER.treeToValue(body.get("context"), ExecutionContextDTO.class))
              : new ExecutionContext();
    } catch (IOException e) {
      ApiErrorHandler.badRequest(response, "Unreadable request: " + e.getMessage());
      return;
    }

    try {
      // A context without libraries runs in the configured environment of its user.
      if (context.getEnv().getLibraries().isEmpty()) {
        Environment env =
            KokosRpgleConfiguration.getInstance()
                .getEnvironments()
                .get(context.getUser().getEnvironment());
        // When the user's environment name is not configured, the request's own environment, which
        // has no libraries, is kept.
        if (env != null) {
          context.setEnv(env);
        }
      } else {
        context
            .getEnv()
            .setDataSources(DataSourceConfigurationManager.load(context.getEnv().getLibraries()));
      }

      // Content type, header and status are set before dispatch writes to the output stream, since
      // they can no longer change once the body has started.
      response.setContentType("application/json;charset=UTF-8");
      response.setHeader("X-Telbetix-Protocol", "v4");
      response.setStatus(HttpServletResponse.SC_OK);
      // One caller per request: its printer writes the envelope of a single output.
      new ServiceCaller(context, response.getOutputStream()).dispatch(fun);
    } catch (Exception e) {
      ApiErrorHandler.internalServerError(response, e);
    }
  }
}
