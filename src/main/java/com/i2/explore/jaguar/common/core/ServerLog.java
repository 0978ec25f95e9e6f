package com.i2.explore.jaguar.common.core;

import java.util.logging.Logger;

/**
 * The server's logs.
 */
public class ServerLog
{
	private static final Logger USER_LOGIN_LOG = Logger.getLogger("com.i2.explore.jaguar.UserLogin");

	private ServerLog()
	{
	}

	/** Records a login event, such as a refused login, in the user login log. */
	public static void userLoginLog(String message)
	{
		USER_LOGIN_LOG.info(message);
	}
}
