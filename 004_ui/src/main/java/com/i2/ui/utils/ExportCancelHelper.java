package com.i2.ui.utils;

import com.i2.explore.batchimportexport.dbload.DBLoadExportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Cancels the session's running export when the user asks for another page. The text exports
 * stop by themselves once the session attribute isExportInProgress is gone (PageServlet removes
 * it after this call); a database-load export is closed here.
 */
public class ExportCancelHelper
{
	public static final String ATTR_DBLOAD_EXPORT = "ExportInProgress.DBLoadExportService";

	public static void cancelExport(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session == null)
			return;
		Object service = session.getAttribute(ATTR_DBLOAD_EXPORT);
		if (service instanceof DBLoadExportService)
		{
			try
			{
				((DBLoadExportService) service).close();
			}
			catch (Exception e)
			{
				Output.write("com.i2.ui.utils.ExportCancelHelper.cancelExport()", e.toString(), 3);
			}
			session.removeAttribute(ATTR_DBLOAD_EXPORT);
		}
	}
}
