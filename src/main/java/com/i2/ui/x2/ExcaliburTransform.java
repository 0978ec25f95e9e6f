package com.i2.ui.x2;

import javax.servlet.ServletException;

/**
 * The RequestHandler that the X2 engine's XSLTransform step hands the excalibur pages to: one
 * shared instance, made on first use.
 */
public class ExcaliburTransform extends RequestHandler
{
	protected static RequestHandler _transform = null;

	public static synchronized RequestHandler getInstance() throws ServletException
	{
		if (_transform == null)
			_transform = new ExcaliburTransform();
		return _transform;
	}

	protected ExcaliburTransform() throws ServletException
	{
		super();
	}
}
