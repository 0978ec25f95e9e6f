package com.i2.ui.servlet;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.ExportCancelHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/******************************************************************************
 *
 * Servlet that handles the execution of page controllers.
 *
 */
public class PageServlet extends HttpServlet
{
	public static final String	ATTR_SESSION_BEANS  = "beans";
	public static final String	ATTR_PAGE_CONTROLLER = "controller";
	public static final String	ATTR_LOCALE			= "locale";

	public static final String MSG_NO_SESSION = "Unable to create a session, make sure your browser supports cookies.";
	public static final String MSG_PAGE_CONTROLLER_ERROR = "Unable to create PageController object";
	public static final String MSG_NO_PAGE = "Could not find page name parameter: ";

	public static final String PARAM_DUMP = "dump";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_LANGUAGE = "isoLanguage";
	public static final String PARAM_COUNTRY = "isoCountry";
	public static final String PARAM_VARIANT = "isoVariant";
	public static final String PARAM_COMMAND = "cmd";
	public static final String COMMAND_RESET = "reset";

	public OutputFormatFactory outputFormatFactory;

/*******************************************************************************
 ************************* Handling Servlet Response ***************************
 ******************************************************************************/
	/**
	 * Servlet initialiser.
	 */
	public void init()
		throws ServletException
	{
		try {
			if(Output.Debug)
				Output.write("Initializing PageServlet", 1);
			if(null != outputFormatFactory)
				OutputFormatFactory.reset();

			outputFormatFactory = OutputFormatFactory.getInstance();

			if(Output.Debug)
				Output.write("PageServlet done initializing", 1);

		}
	 	catch ( Throwable e ){
	 		e.printStackTrace();
	 		throw new ServletException(e);
	 	}
	}


  public void doPost (HttpServletRequest request, HttpServletResponse response)
	   throws ServletException, IOException {

      // Get the presentation context
      ServletContext application = getServletConfig().getServletContext();

      // Handle this request
      handleRequest(application, request, response);

  }

  public void doGet (HttpServletRequest request, HttpServletResponse response)
	  throws ServletException, IOException {

		doPost (request, response);
  }

	/**
	 * Send error message back to browser
	 */
	protected void sendErrorResponse(HttpServletResponse response, String message)
	{
		try {
			setResponseHeaders(response);
			PrintWriter out = response.getWriter();
			out.println("<html><body>");
			out.println(message);
			out.println("</body></html>");
		}
		catch (java.io.IOException ioe) {
			// At this point there is nothing we can do but just log it.
		}
	}

	protected void sendErrorResponse(HttpServletResponse response, java.lang.Exception e)
	{
		e.printStackTrace();

		sendErrorResponse(response,
			escapeHtml(e.getClass().getName() + ":" +
			e.getMessage()));
	}

	/**
	 * Additional commands that can be performed from the URL.
	 */
	public boolean doCommand(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, javax.servlet.ServletException
	{
		String cmd = request.getParameter(PARAM_COMMAND);
		if(null == cmd || cmd.length() == 0)
			return false;

		if(cmd.equalsIgnoreCase(COMMAND_RESET))
		{
			// reset resource bundles
			UIPropertyManager.reset();
			init(); // reset output format
		}
		else if((cmd.equalsIgnoreCase("startrecording") || cmd.equalsIgnoreCase("saverecording"))
			&& !isSuperUserSession(request))
		{
			sendErrorResponse(response, "Recording is open to a logged-in administrator only.");
		}
		else if(cmd.equalsIgnoreCase("startrecording"))
		{
			m_oXMLDatasForRecording.put(request.getSession().getId(), new XMLData(false));
			sendErrorResponse(response, "Recording Started .......");
		}
		else if(cmd.equalsIgnoreCase("saverecording"))
		{
			if(isRecordingEnabled(request))
			{
				String contextPath = getServletContext().getRealPath("/");
				String unitTestDirName = contextPath + File.separator + "temp" + File.separator + "unittest";
				File unitTestDir = new File(unitTestDirName);
				if(!unitTestDir.exists())
					unitTestDir.mkdirs();
				File xmlFile = File.createTempFile("Scenario",".xml", unitTestDir);

				FileWriter fileWriter = new FileWriter(xmlFile.toString(), true);
				PrintWriter printWriter = new PrintWriter(fileWriter);
				printWriter.write(getXMLDataForRecording(request).toString());
				fileWriter.close();
				printWriter.close();
				m_oXMLDatasForRecording.remove(request.getSession().getId());
				sendErrorResponse(response, "Recording Saved to file :: " + xmlFile.getName());
			}
			else
				sendErrorResponse(response, "No recording in progress.");
		}
		else
			return false;

		return true;
	}

	/**
	 * Command for dumping out raw XML data
	 *
	 * @param pageRequest
	 *
	 * @return Returns true if the raw XML data was dumped, false otherwise.
	 */
	public boolean doDump(PageRequest pageRequest)
		throws java.io.IOException, javax.servlet.ServletException
	{
		String dump = pageRequest.getParameter(PARAM_DUMP);
		if(null == dump)
			return false;

		HttpServletResponse response = pageRequest.getServletResponse();
		XMLData xmlData = pageRequest.getXMLData();

		// Set the output type
		if(Output.Debug)
			Output.write(" dumping pure xml to browser", 1);

		response.setContentType("text/xml; charset=UTF-8");
		PrintWriter out = response.getWriter();

		out.println(xmlData.toString());

		return true;
	}


	protected void setResponseHeaders(HttpServletResponse response)
	{
		/**
		 * Disable caching
		 */
		// HTTP 1.0
		response.setHeader("Pragma", "no-cache");

		// HTTP 1.1 (ie only supports cache-control)
		response.setHeader("Cache-Control","no-cache");

		// Set the output type
		response.setContentType("text/html; charset=UTF-8");
	}

	protected void beforeHandlingRequest(HttpSession session, HttpServletRequest request, HttpServletResponse response)
	{
		Output.write(" PageServlet isExportInProgress is=="+session.getAttribute("isExportInProgress")+"----",1);
		if(session.getAttribute("isExportInProgress")!=null)
		{
			Output.write(" PageServlet Before Cancel Export",1);
			ExportCancelHelper.cancelExport(request);
			Output.write(" PageServlet After Cancel Export",1);
			session.removeAttribute("isExportInProgress");
			Output.write(" PageServlet removed isExportInProgress from Session",1);
		}
	}

	/**
	 * Get the PageController for this servlet.  One is created, if it doesn't
	 * exist.  The controller is kept as an application context attribute.
	 *
	 * Subclasses may override the methods to decide how they want the controller
	 * to be created.
	 */
	public PageController getPageController(
		ServletContext application,
		ServletRequest request,
		ServletResponse response)
		throws ServletException, PageControllerException
	{
		PageController pc = (PageController)application.getAttribute(ATTR_PAGE_CONTROLLER);
		if(pc == null)
		{
			pc = new PageController();
			application.setAttribute(ATTR_PAGE_CONTROLLER, pc);
		}

		return pc;
	}

	/**
	 * Get the page name for the current request.
	 * This implementation checks the request parameter "page" first and
	 * then a request attribute of the same name.
	 */
	public String getPageName(HttpServletRequest request, HttpServletResponse response)
		throws ServletException
	{
		// Get the page
		String pageName = request.getParameter(PARAM_PAGE);

		// If the page wasn't given as a request parameter
		// it might be given as a request attribute.
		if(pageName == null)
		{
			pageName = (String)request.getAttribute(PARAM_PAGE);
		}

		return pageName;
	}

	/**
	 * Handle the servlet request.
	 */
	public void handleRequest(
		ServletContext application,
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		boolean debug  = Output.Debug;
		boolean access = Output.Access;

		if(debug)
			Output.write("PageServlet got request " + (new Date().toString()), 1);

		// time the entire response...
		UITimer timer = new UITimer();

		if(debug)
			Output.write(" Getting http session", 1);

		// Get the session
		HttpSession session = request.getSession();
		if(session == null)
		{
			if(debug)
				Output.write("Could not create httpsession", 1);
			sendErrorResponse(response, MSG_NO_SESSION);
			return;
		}

		setResponseHeaders(response);

		// Allow additional commands
		if( doCommand(request, response) )
		{
			if(debug)
				Output.write("Done processing servlet command", 1);
			return;
		}

		beforeHandlingRequest(session, request, response);

		/*****************************************************************
		 * The Page Request
		 *****************************************************************/

		if(debug)
				Output.write(" Getting user locale", 1);

		// Get the user's locale ( may be null )
		Locale locale = Format.getLocale(request, response);

		if(debug)
			Output.write(" User locale is: " + locale, 1);


		if(debug)
			Output.write(" Getting page name", 1);

		// Get the page name
		String pageName = getPageName(request, response);
		if(pageName == null)
		{
			if(debug)
				Output.write("Could not find page name", 1);
			sendErrorResponse(response, MSG_NO_PAGE + PARAM_PAGE);
			return;
		}
		if(debug)
			Output.write(" Page name is: " + pageName, 1);
		request.setAttribute(PARAM_PAGE, pageName);

		/*************************************************************
		 * Page Controller
		 *************************************************************/

		// Get the page controller
		PageController pc = null;
		try
		{
			pc = getPageController(application, request, response);
		}
		catch(Throwable e)
		{
			if(debug)
				Output.write("Failed to get page controller", 1);

			e.printStackTrace();
			throw new ServletException(e);
		}

		// Check
		if(pc == null)
		{
			if(debug)
				Output.write("Failed to get page controller", 1);

			throw new ServletException(MSG_PAGE_CONTROLLER_ERROR);
		}

		try
		{
			/***********************************************************
			 * Page Request
			 ***********************************************************/

			// Create the page request
			PageRequest pageRequest = null;
			if(locale == null)
			{
				pageRequest = new PageRequest(request,response,this);
			}
			else
			{
				pageRequest = new PageRequest(request,response,this,locale);
			}
			/*
			 * Code for Refresh Frame
			 */
			String refreshFrames = null;
		    refreshFrames = pageRequest.getParameter("REFRESH_FRAMES");
			if(refreshFrames != null && "TRUE".equalsIgnoreCase(refreshFrames))
			{
			XMLData xmlData = pageRequest.getXMLData();
			xmlData.addStartTag("REFRESH_FRAMES");
			xmlData.addEndTag("REFRESH_FRAMES");
			}

			if(debug)
				Output.write(" Getting session bean cache", 1);

			// Get the bean cache
			Hashtable beans = ( Hashtable ) session.getAttribute( ATTR_SESSION_BEANS );
			if( beans == null )
			{
				if(debug)
					Output.write("  No session bean cache found, creating new cache", 1);

				// No beans in session bean cache
				// Initialise...
				beans = new Hashtable(5);
				session.setAttribute(ATTR_SESSION_BEANS,beans);
			}
			if(debug)
				Output.write(" Done getting session bean cache", 1);
			/*************************************************************
			 * Handle the page request
			 *************************************************************/
			if(access)
				Output.writeWithSessionId(pageRequest,timer.getElapsedTime(pageName+":Initialization *****************"), 10);

			if(debug)
				Output.write(" Calling handlePage", 1);

			try
			{
				//use the page request object
				if( !pc.handlePage(pageName, beans, pageRequest) )
				{
					sendErrorResponse(response,"  Page :: '"+escapeHtml(pageName)+"' not found in "+
									"PageController.PageDataFile" );
					return;
				}
				if(access)
					Output.writeWithSessionId(pageRequest,timer.getElapsedTime(pageName+":XMLGeneration *****************"), 10);

				if(isRecordingEnabled(pageRequest.getServletRequest()))
				{
					recordPageRequest(pageRequest);
				}

				// If the requested transition was a redirect,
				// return.  The client's browser has been given the new URL
				// and is expected to redirect its request to the new page.
				if( pageRequest.isRedirected() )
					return;
			}
			catch( PageControllerException e )
			{
				if(debug)
					Output.write("Caught exception while handling page", 1);

				e.printStackTrace();

				sendErrorResponse(response,escapeHtml(e.getMessage()));
				return;
			}
			catch(Throwable e)
			{
				if(debug)
					Output.write("Caught exception while handling page", 1);

				e.printStackTrace();
				throw new ServletException(e);
			}

			/*************************************************************
			 * Outputting the response to the browser
			 *************************************************************/


			if(doDump(pageRequest))
				return;

			request.setAttribute("Excalibur.PageRequest",pageRequest);

			OutputFormat outputFormat = outputFormatFactory.getOutputFormatter(pageName,pc,pageRequest);
			outputFormat.execute(pageName, pc, pageRequest);

			if(access)
				Output.writeWithSessionId(pageRequest,timer.getElapsedTime(pageName+":XSLTransformation *****************"), 10);

			if(access)
				Output.writeWithSessionId(pageRequest,timer.getTotalTime(pageName+":Total *****************"), 10);

			if(access)
			{
				long totalProcessingTime;
				synchronized(PageServlet.class)
				{
					_totalProcessingTime += timer.getTotalTime();
					totalProcessingTime = _totalProcessingTime;
				}

				if(access)
					Output.writeWithSessionId(pageRequest,"PageServlet:TotalElapsed Time:"+totalProcessingTime, 10);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();

			sendErrorResponse(response, e);
		}
		catch(Error e)
		{
			e.printStackTrace();

			sendErrorResponse(response, escapeHtml(e.getMessage()));

			throw new ServletException(e);
		}
		catch(Throwable e)
		{
			e.printStackTrace();

			sendErrorResponse(response,escapeHtml(e.getMessage()));

			throw new ServletException(e);
		}
	}

	/**
	 * Escape text so it can be written into an HTML page.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Whether the session's user is a super user. Recording writes the session's request
	 * parameters into the web application's folder, so only an administrator may record.
	 */
	private boolean isSuperUserSession(HttpServletRequest request)
	{
		Object conn = request.getSession().getAttribute(UIHelper.ATTR_XDCONNECTION);
		try
		{
			return conn != null && ((XDConnection)conn).getXDUser().isSuperUser();
		}
		catch(XDException e)
		{
			return false;
		}
	}

	private boolean isRecordingEnabled(HttpServletRequest request)
	{
		if(getXMLDataForRecording(request) != null)
			return(true);

		return(false);
	}

	private XMLData getXMLDataForRecording(HttpServletRequest request)
	{
		return (XMLData)m_oXMLDatasForRecording.get(request.getSession().getId());
	}

	private void recordPageRequest(PageRequest pageRequest)
		throws Exception
	{
		if(!isRecordingEnabled(pageRequest.getServletRequest()))
			return;

		XMLData xmlDataForRecording = getXMLDataForRecording(pageRequest.getServletRequest());

		final String T_PageRequest = "PageRequest";
		final String T_Param = "param";
		// record a page's request details when recording is enabled
		Hashtable attrs = new Hashtable();
		String page = pageRequest.getParameter(PARAM_PAGE);
		if(page == null)
			page = "notspecified";

		attrs.put("page",page);
		xmlDataForRecording.addStartTag(T_PageRequest, attrs);

		// now write out all the parameters given to this page
		HttpServletRequest sr = pageRequest.getServletRequest();
		Enumeration parameterNames = sr.getParameterNames();
		while(parameterNames.hasMoreElements())
		{
			String paramName = (String)parameterNames.nextElement();
			String[] paramValues = sr.getParameterValues(paramName);
			for(int i=0; i<paramValues.length; i++)
			{
				attrs.clear();
				attrs.put("name", paramName);
				attrs.put("value", paramValues[i]);
				xmlDataForRecording.addStartTag(T_Param, attrs);
				xmlDataForRecording.addEndTag(T_Param);
			}
		}

		xmlDataForRecording.addEndTag(T_PageRequest);
	}

	private static long _totalProcessingTime = 0;

	Hashtable m_oXMLDatasForRecording = new Hashtable();
}
