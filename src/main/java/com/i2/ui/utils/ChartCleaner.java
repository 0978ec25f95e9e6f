package com.i2.ui.utils;

import java.io.File;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Kept in the session (attribute Chart.Cleaner): when the session ends, deletes the session's
 * chart files, the folder &lt;chart folder&gt;/&lt;encoded session id&gt;. The chart folder
 * itself is shared by all sessions and stays.
 */
public class ChartCleaner implements HttpSessionBindingListener
{
	private String _chartDirectory;

	public ChartCleaner(String chartDirectory)
	{
		_chartDirectory = chartDirectory;
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		File sessionDirectory = new File(_chartDirectory, FileHelper.encodeFileName(event.getSession().getId()));
		delete(sessionDirectory);
		if (Output.Debug)
			Output.write("ChartCleaner deleted " + sessionDirectory, 1);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		file.delete();
	}
}
