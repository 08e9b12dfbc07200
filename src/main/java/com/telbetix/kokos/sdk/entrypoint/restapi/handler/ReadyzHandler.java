package com.telbetix.kokos.sdk.entrypoint.restapi.handler;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Readiness probe: the servlets are registered once the configuration is loaded, so a request
 * that reaches this one is served by a ready executor.
 */
public class ReadyzHandler extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
