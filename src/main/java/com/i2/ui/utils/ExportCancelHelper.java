package com.i2.ui.utils;

import com.i2.explore.batchimportexport.dbload.DBLoadExportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Cancels the session's running export when the user asks for another page. The text exports
 * stop by themselves once the session attribute isExportInProgress is gone (PageServlet removes
 * it after this call); a database-load export is closed here. The session keeps a mark that the
 * export was cancelled (ATTR_CANCELLED).
 */
public class ExportCancelHelper
{
	public static final String ATTR_DBLOAD_EXPORT = "ExportInProgress.DBLoadExportService";
	/** Set in the session when an export is cancelled; the export's handler reads and removes it. */
	public static final String ATTR_CANCELLED = "ExportCancelled";

	public static void cancelExport(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session == null)
			return;
		session.setAttribute(ATTR_CANCELLED, Boolean.TRUE);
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
