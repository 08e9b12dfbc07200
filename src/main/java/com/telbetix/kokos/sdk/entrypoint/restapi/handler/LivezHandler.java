/*
 * Sets only the status and writes no body; only GET is overridden, so other HTTP methods fall to
 * HttpServlet's default handling.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Liveness probe: answers 200 while the server runs.
 */
public class LivezHandler extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
