/*
 * Stand-in for the web helpers of the X2 page engine (com.i2.x2, another page engine that no
 * registry serves). The engine's servlet puts the request, response and servlet context into the
 * execution context under the names below.
 */
package com.i2.x2.util;

import com.i2.x2.context.ExecutionContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the servlet objects of a request from its execution context.
 */
public class WebAppComponentUtil
{
	public static final String REQUEST = "x2.request";
	public static final String RESPONSE = "x2.response";
	public static final String SERVLET_CONTEXT = "x2.servletContext";

	public static HttpServletRequest getRequest(ExecutionContext context)
	{
		return (HttpServletRequest) context.get(REQUEST);
	}

	public static HttpServletResponse getResponse(ExecutionContext context)
	{
		return (HttpServletResponse) context.get(RESPONSE);
	}

	public static ServletContext getServletContext(ExecutionContext context)
	{
		return (ServletContext) context.get(SERVLET_CONTEXT);
	}
}
