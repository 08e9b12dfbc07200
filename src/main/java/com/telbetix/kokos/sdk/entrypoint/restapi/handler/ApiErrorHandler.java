/*
 * Turns request failures into a JSON error response for the REST API. Jetty calls handle when a
 * request ends in an error, while the static helpers let other code answer with 401, 500 or 400
 * directly. Every path builds an ApplicationError and ends in returnError. That method sets the
 * status and headers, then writes a TelbetixFeedback holding one ERROR message in mode PN,
 * serialized with Jackson.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.model.ApplicationError;
import com.telbetix.kokos.sdk.model.data.TelbetixFeedback;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ErrorHandler for the REST API
 */
public class ApiErrorHandler extends ErrorHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(ApiErrorHandler.class.getName());

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The message comes from the container's error-message attribute and falls back to the
		// response's reason phrase when that attribute is absent.
		String message = (String) request.getAttribute(RequestDispatcher.ERROR_MESSAGE);
		int code = response.getStatus();
		if (message == null) {
			message = baseRequest.getResponse().getReason();
		}
		// Only a 404 has the path appended, so a reason "Not Found" for path info "/items/7" is
		// logged as "Not Found /items/7".
		switch (code) {
		case HttpServletResponse.SC_NOT_FOUND:
			message = message + " " + baseRequest.getPathInfo();
			break;
		}

		// The logged text and the client-facing text differ: the log gets the status message with
		// the exception, while the body gets the root cause's message.
		Throwable cause = (Throwable) request.getAttribute(RequestDispatcher.ERROR_EXCEPTION);
		LOGGER.error(message, cause);
		ApplicationError error = new ApplicationError();
		error.setMessage(ExceptionUtils.getRootCause(cause).getMessage());
		error.setStatus(code);

		returnError(response, error, code);
	}

	/**
	 * Used by code that catches a failure itself rather than going through the error dispatch; the
	 * root cause's message reaches the client.
	 */
	public static void unauthorized(HttpServletResponse response, Throwable t) throws IOException {
		LOGGER.error("Unauthorized", t);
		ApplicationError error = new ApplicationError();
		error.setMessage(ExceptionUtils.getRootCause(t).getMessage());
		error.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		returnError(response, error, HttpServletResponse.SC_UNAUTHORIZED);
	}

	public static void internalServerError(HttpServletResponse response, Throwable t) throws IOException {
		LOGGER.error("Internal Server Error", t);
		ApplicationError error = new ApplicationError();
		error.setMessage(ExceptionUtils.getRootCause(t).getMessage());
		error.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		returnError(response, error, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * Takes plain text instead of a Throwable, so the caller's message goes into the body
	 * unchanged.
	 */
	public static void badRequest(HttpServletResponse response, String message) throws IOException {
		LOGGER.error("Bad request: {}", message);
		ApplicationError error = new ApplicationError();
		error.setMessage(message);
		error.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		returnError(response, error, HttpServletResponse.SC_BAD_REQUEST);
	}

	private static void returnError(HttpServletResponse response, ApplicationError error, int status) throws IOException
	{
		// Content type, status and header are set before anything is written, because they cannot
		// change once the output stream commits the response.
		response.setContentType("application/json;charset=UTF-8");
		response.setStatus(status);
		response.setHeader("X-Telbetix-Protocol", "v4");
		TelbetixFeedback errorData = new TelbetixFeedback();
		// Only the error's message is put in the body; the status travels as the HTTP status
		// through the status argument.
		errorData.setMessages(Arrays.asList(TelbetixMessageBuilder.builder()
				.gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
				.mode(TelbetixMessage.TelbetixMessageMode.PN)
				.message(error.getMessage()).build()));
		// println adds a line terminator after the single JSON object.
		response.getOutputStream().println(new ObjectMapper().writeValueAsString(errorData));
	}
}
