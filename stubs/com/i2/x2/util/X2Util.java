/*
 * Stand-in for the helpers of the X2 page engine (com.i2.x2, another page engine that no registry
 * serves): only its debug log, which writes through java.util.logging at level FINE.
 */
package com.i2.x2.util;

import java.util.logging.Level;

public class X2Util
{
	public static final DebugLog Logger = new DebugLog();

	/**
	 * A debug log per class.
	 */
	public static class DebugLog
	{
		public boolean isDebugEnabled(Class source)
		{
			return java.util.logging.Logger.getLogger(source.getName()).isLoggable(Level.FINE);
		}

		public void debug(Class source, String message)
		{
			java.util.logging.Logger.getLogger(source.getName()).fine(message);
		}
	}
}
