package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.ui.utils.ExportCancelHelper;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Handles the export page.
 * <ul>
 * <li>load: a new ExportModel (of the configured class) over the list and selection the caller
 * left in the state attributes EXPORT_XDITEMSET and EXPORT_SELECTEDITEM (and the launching tool
 * in EXPORT_OPERATIONINFO);
 * <li>export: takes the page's options and runs ExportFinishHelper. The file is the answer to
 * this request (an attachment) and is also kept in the session's export folder for
 * DownloadServlet; the session attribute progressbarvalue (read by ProgressServlet) goes 1, 2 ...
 * 5 and ends with done, or error (also when the export was cancelled: no file then);
 * <li>any other event (finish, cancel, noop): shows the model, with the finished file. A page
 * request during an export cancels it (PageServlet).
 * </ul>
 */
public class ExportEventHandler extends ExcaliburEventHandler
{
	public static final String EXPORT_XDITEMSET = "EXPORT_XDITEMSET";
	public static final String EXPORT_SELECTEDITEM = "EXPORT_SELECTEDITEM";
	public static final String EXPORT_OPERATIONINFO = "EXPORT_OPERATIONINFO";

	/** Session attribute holding the export page's configuration (read by ExportFinishHelper). */
	public static final String EXPORT_CONFIG_DATA = "ExportConfigData";

	public ExportEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			ExportModel model = getSavedModel(curStateId, request);
			if (!eventTargetedForThisComponent(request))
				return model;
			if (event == null)
				event = "noop";

			ExportConfigData configData = (ExportConfigData) ((ExportComponent) _handler).getConfigDataSource();
			request.setSessionAttribute(EXPORT_CONFIG_DATA, configData);

			if (event.equals("load") || model == null)
				model = doInitModel(curStateId, request, configData);
			if (event.equals("export"))
				doExport(request, model, configData);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Makes the model over the state's list and keeps it for the state.
	 *
	 * @throws ExcaliburException when the state holds no list
	 */
	public ExportModel doInitModel(String curStateId, PageRequest request, ExportConfigData configData)
		throws Exception
	{
		XDItemSet itemSet = (XDItemSet) _handler.getStateAttribute(curStateId, request, EXPORT_XDITEMSET);
		if (itemSet == null)
			throw new ExcaliburException("No result list to export. Session has probably expired");
		Vector selectedItems = (Vector) _handler.getStateAttribute(curStateId, request, EXPORT_SELECTEDITEM);
		XDOperationInfo opInfo = (XDOperationInfo) _handler.getStateAttribute(curStateId, request, EXPORT_OPERATIONINFO);
		XDConnection conn = UIHelper.getSavedXDConnection(request);

		// the constructor with the tool is used only for an export launched by a tool
		Class modelClass = Class.forName(configData.getModelClass());
		String page = _handler.getInvokedPage(request);
		ExportModel model;
		if (opInfo == null)
		{
			Constructor constructor = modelClass.getConstructor(new Class[] { XDConnection.class, String.class,
				String.class, XDItemSet.class, Vector.class, ExcaliburComponent.class });
			model = (ExportModel) constructor.newInstance(new Object[] { conn, curStateId, page, itemSet,
				selectedItems, _handler });
		}
		else
		{
			Constructor constructor = modelClass.getConstructor(new Class[] { XDConnection.class, String.class,
				String.class, XDItemSet.class, Vector.class, XDOperationInfo.class, ExcaliburComponent.class });
			model = (ExportModel) constructor.newInstance(new Object[] { conn, curStateId, page, itemSet,
				selectedItems, opInfo, _handler });
		}

		model.setShowProgressBar(configData.isShowProgressBar());
		model.getDBLoadOption().encoding = configData.getOutputEncoding();
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		if (invokerPage != null && invokerPage.length() > 0 && !invokerPage.equals("null"))
			model.setReturnHandler(invokerPage);
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
		return model;
	}

	/**
	 * Runs the export with the request's options; the answer to the request is the file.
	 */
	public void doExport(PageRequest request, ExportModel model, ExportConfigData configData)
		throws Exception
	{
		model.readOptions(request, _handler);
		String sessionId = request.getServletRequest().getSession().getId();
		File workingDir = ExportFinishHelper.getExportWorkingDir(sessionId);
		File copy = File.createTempFile("export", ".part", workingDir);
		FileCopyResponse response = new FileCopyResponse(request.getServletResponse(), copy);
		PageRequest exportRequest = new PageRequest(request.getServletRequest(), response,
			request.getHttpServlet(), request.getLocale());
		request.getServletRequest().getSession().removeAttribute(ExportCancelHelper.ATTR_CANCELLED);
		try
		{
			File file = new ExportFinishHelper(model).generateOutput(exportRequest);
			response.closeCopy();
			// a page asked for during the export cancelled it: the file is cut short
			if (request.getSessionAttribute(ExportCancelHelper.ATTR_CANCELLED) != null)
			{
				request.getServletRequest().getSession().removeAttribute(ExportCancelHelper.ATTR_CANCELLED);
				copy.delete();
				// the database-load service wrote the cut-short file itself
				if (ExportModel.FORMAT_DBLOAD.equals(model.getFileSetupOption().format))
					file.delete();
				model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ExportComponent.EXPORT_CANCELLED"));
				request.setSessionAttribute("progressbarvalue", "error");
				return;
			}
			// the database-load service writes the file itself; the other formats are the copy
			if (ExportModel.FORMAT_DBLOAD.equals(model.getFileSetupOption().format) && file.exists())
				copy.delete();
			else
				move(copy, file);
			model.setExported(file.getName());
			request.setSessionAttribute("progressbarvalue", "done");
		}
		catch (Exception e)
		{
			response.closeCopy();
			copy.delete();
			request.setSessionAttribute("progressbarvalue", "error");
			request.getServletRequest().getSession().removeAttribute("isExportInProgress");
			Output.write("ExportEventHandler.doExport()", e.toString(), 3);
			throw e;
		}
		finally
		{
			request.setIsRedirected(exportRequest.isRedirected());
		}
	}

	/**
	 * @return the model kept for the state, or null
	 */
	protected ExportModel getSavedModel(String curStateId, PageRequest request)
	{
		return (ExportModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
	}

	private static void move(File from, File to)
		throws IOException
	{
		if (to.exists())
			to.delete();
		if (from.renameTo(to))
			return;
		InputStream in = new FileInputStream(from);
		OutputStream out;
		try
		{
			out = new FileOutputStream(to);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
		finally
		{
			in.close();
			out.close();
			from.delete();
		}
	}

	/**
	 * A response whose writer also writes everything into a file, in the response's character
	 * encoding as set before the writer was asked for.
	 */
	private static class FileCopyResponse extends HttpServletResponseWrapper
	{
		private File _file;
		private Writer _copy = null;
		private PrintWriter _writer = null;

		FileCopyResponse(HttpServletResponse response, File file)
		{
			super(response);
			_file = file;
		}

		public PrintWriter getWriter()
			throws IOException
		{
			if (_writer == null)
			{
				String encoding = getCharacterEncoding();
				_copy = new OutputStreamWriter(new FileOutputStream(_file), encoding == null ? "UTF-8" : encoding);
				_writer = new PrintWriter(new CopyWriter(super.getWriter(), _copy));
			}
			return _writer;
		}

		/**
		 * Closes the file (the response stays as it is).
		 */
		void closeCopy()
		{
			if (_copy == null)
				return;
			try
			{
				_copy.close();
			}
			catch (IOException e)
			{
				Output.write("ExportEventHandler: closing " + _file + ": " + e, 3);
			}
		}
	}

	/**
	 * Writes to two writers; a failing response (the browser went away) does not stop the file.
	 */
	private static class CopyWriter extends Writer
	{
		private Writer _response;
		private Writer _copy;
		private boolean _responseFailed = false;

		CopyWriter(Writer response, Writer copy)
		{
			_response = response;
			_copy = copy;
		}

		public void write(char[] buffer, int offset, int length)
			throws IOException
		{
			_copy.write(buffer, offset, length);
			if (!_responseFailed)
			{
				try
				{
					_response.write(buffer, offset, length);
				}
				catch (IOException e)
				{
					_responseFailed = true;
				}
			}
		}

		public void flush()
			throws IOException
		{
			_copy.flush();
			if (!_responseFailed)
			{
				try
				{
					_response.flush();
				}
				catch (IOException e)
				{
					_responseFailed = true;
				}
			}
		}

		public void close()
			throws IOException
		{
			try
			{
				_copy.close();
			}
			finally
			{
				if (!_responseFailed)
					_response.close();
			}
		}
	}
}
