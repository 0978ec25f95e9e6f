package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * The program's log. Levels: 1 debug, 2 to 4 errors, 5 trace, 10 access timing.
 * Errors are always written (to standard error); debug and trace messages only when Debug is on,
 * access timing only when Access is on. The switches come from the UIProperties keys
 * Output.Debug and Output.Access.
 */
public class Output
{
	public static final int DEBUG = 1;
	public static final int ERROR_FIRST = 2;
	public static final int ERROR_LAST = 4;
	public static final int TRACE = 5;
	public static final int ACCESS = 10;

	public static boolean Debug = readSwitch("Output.Debug");
	public static boolean Access = readSwitch("Output.Access");

	private static boolean readSwitch(String key)
	{
		try
		{
			ResourceBundle rb = UIPropertyManager.getProperties();
			return "true".equalsIgnoreCase(rb.getString(key).trim());
		}
		catch (MissingResourceException e)
		{
			return false;
		}
	}

	/**
	 * A debug message.
	 */
	public static void write(String message)
	{
		write(message, DEBUG);
	}

	public static void write(String message, int level)
	{
		if (level >= ERROR_FIRST && level <= ERROR_LAST)
		{
			print(true, message);
		}
		else if (level == ACCESS)
		{
			if (Access)
				print(false, message);
		}
		else if (Debug)
		{
			print(false, message);
		}
	}

	/**
	 * A message with the place it comes from.
	 */
	public static void write(String where, String message, int level)
	{
		write(where + ": " + message, level);
	}

	/**
	 * An error: the exception and its stack trace.
	 */
	public static void write(Throwable e)
	{
		print(true, e.toString());
		e.printStackTrace();
	}

	/**
	 * A message marked with the id of the request's session.
	 */
	public static void writeWithSessionId(PageRequest request, String message, int level)
	{
		HttpSession session = request.getServletRequest().getSession(false);
		String id = session == null ? "-" : session.getId();
		write("[" + id + "] " + message, level);
	}

	private static void print(boolean error, String message)
	{
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message;
		if (error)
			System.err.println(line);
		else
			System.out.println(line);
	}
}
