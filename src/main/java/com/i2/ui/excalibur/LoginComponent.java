package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDCFAlertRequest;
import com.i2.explore.xdapi.XDCFChoiceRequest;
import com.i2.explore.xdapi.XDCFConfirmationRequest;
import com.i2.explore.xdapi.XDCFInputRequest;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDResponder;
import com.i2.ui.common.UIHandler;
import com.i2.ui.exception.LoginException;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Class : LoginComponent
 * Description : This class acts as the event controller for the ExCaliburLogin Panel.
 * The login handler is responsible for establishing a successful connection to the
 * server for further processing.
 * 
 */
public class LoginComponent extends ExcaliburComponent implements UIHandler
{
	/**
	* Constructor
	*/
	public LoginComponent()
	{
		/** Nothing to do*/
	}

	/**
	* Invokes the Login component
	* The login handler is responsible for establishing a successful connection to the
	* server for further processing.
	*  @param request  Instance of the PageRequest object
	*  @exception ExcaliburException
	*/
	public void invoke(PageRequest request) throws ExcaliburException
	{
		// Every failure below, including an ExcaliburException from a handler, is caught at the
		// end and stored as the abort reason rather than rethrown, so callers learn of it only
		// through the abort state.
		try
		{
			UITimer timer = new UITimer();
			if(Output.Debug)
				Output.writeWithSessionId(request, "Start ExCaliburLoginHandler invoke()",5);

			/** Retrieve the name of the event to be processed*/
			String checkentry = request.getParameter("CheckEntry");
			String event      = request.getParameter("EVENT");
			// Nothing runs when an earlier step has already aborted the login; the session-expiry
			// message is set only on a non-aborted request without CheckEntry=valid.
			if(!UIHelper.abortLogin(request))
			{
				if( checkentry != null && checkentry.equals("valid") )
				{
					/**
					* Initially before performing login, if the earlier connection
					* is still connected, then close this connection.
					*/
					XDConnection conn =
						(XDConnection)request.getSessionAttribute("ExploreNet.XDConnection");

					// The cast assumes the stored connection is an XDBaseConnection; any other
					// type fails here and ends as the abort reason.
					if( conn!=null && ((XDBaseConnection)conn).isConnected() )
	  			    {
						conn.close();
					}

					ExcaliburConfigData config = new ExcaliburConfigData(this);
					String beforeLoginHandlers = config.getStringValue("beforeLoginHandlers");
					String afterLoginHandlers = config.getStringValue("afterLoginHandlers");
					if( null != beforeLoginHandlers && (!beforeLoginHandlers.equals("") || !beforeLoginHandlers.equalsIgnoreCase("notspecified") ) )
					{
						executeHandlers( request, beforeLoginHandlers );
					}

					/**
					 * Get Excalibur login instance
					 */
					Login login = getLoginInstance();

					/*
					 * Do the initialization
					 */
					login.initialize(request);

					/*
					 * Identify the redirect events and perform the tasks
					 */
					boolean performLogin = login.handlRedirectEvents(event, request);

					// When handlRedirectEvents returns true the event was a redirect, so login,
					// responder setup, after-login handlers and the access timing are all skipped.
					if (performLogin)
					 	return;
					/**
					 * Now peform the User LogIn
					*/
					login.loginUser(request);

					/**
					* Install Excalibur Responders if required
					*/
					if(!UIHelper.abortLogin(request))
					{
						// Re-checked because loginUser may itself have aborted the login;
						// responders are registered only on a login that went through.
						ExcaliburConfigData configData = new ExcaliburConfigData(this);
						if(configData.getBoolValue("enableCallback"))
						{
							// Read again from the session because the earlier connection was
							// closed and loginUser is expected to have stored the new one.
							conn =
								(XDConnection)request.getSessionAttribute("ExploreNet.XDConnection");
							registerXDResponders(request.getServletRequest().getSession(),conn);
						}
					}


					if(Output.Access)
						Output.writeWithSessionId(request,timer.getElapsedTime("ExCaliburLoginHandler:EventHandling(XDApi)"),10 );

					if( null != afterLoginHandlers && (!afterLoginHandlers.equals("") || !afterLoginHandlers.equalsIgnoreCase("notspecified") ) )
					{
						executeHandlers( request, afterLoginHandlers );
					}
				}
				else
				{
					/*
					 * Set the abort_reason in request session
					 * The session expiry message is given through this flow 
					 * ( To determine the fact that session had invalidated) 
					 */					
					UIHelper.setAbortLogin(request,LocalizationHelper.getLocalizedAlertMessage(request,"SRM.SESSION_EXPIRY_ALERT"));
				}
				

				if(Output.Access)
				{
					Output.writeWithSessionId(request,timer.getTotalTime("End LoginComponent invoke()"),10 );
				}
			}
		}
		catch(Exception e)
		{
			if(Output.Debug)
				Output.write("com.i2.ui.excalibur.LoginComponent.invoke()",e.getLocalizedMessage(),3);

			/**
			 * Set abort_reason in session
			 * This exception might happen during any processing while trying for UserLogin Event
			 */ 
			UIHelper.setAbortLogin(request, e.getLocalizedMessage());
		}
	}

	/**
	 * Instantiates each comma-separated handler class and calls its invoke methods with the request.
	 * @param request
	 * @param loginHandlers
	 */
	public void executeHandlers(PageRequest request, String loginHandlers) throws ExcaliburException
	{
		try
		{
			loginHandlers = loginHandlers.trim();
			// An empty or all-blank list yields no tokens, so no handler runs; handlers run in the
			// listed order.
			StringTokenizer st = new StringTokenizer(loginHandlers,",");
			String tokens = null;
	                     
	        while(st.hasMoreTokens())
			{
				tokens = st.nextToken();
				tokens = tokens.trim();
				// A token of "notspecified" in any letter case is skipped rather than loaded as a
				// class.
				if( !tokens.equalsIgnoreCase("notspecified"))
				{
					Object[] objArr = null;
					objArr = new Object[1];
					objArr[0] = request;
					Class userClass = Class.forName(tokens);
					// Each handler class needs a public no-argument constructor; a new instance is
					// made on every call.
					Object userClassObj = userClass.newInstance();
					Method[] clsMethods = userClass.getMethods();
					Object obj = null;
					for(int i=0; i < clsMethods.length; i++)
					{
						// Every public method named invoke, in any letter case, is called with the
						// request as its only argument.
						if(clsMethods[i].getName().equalsIgnoreCase("invoke"))
							obj = clsMethods[i].invoke(userClassObj, objArr);
					}
				}
	        }
		}
		catch(ClassNotFoundException ce)
		{
			throw new ExcaliburException(ce, "com.i2.ui.excalibur.LoginComponent.executeHandlers() : "+ce.getLocalizedMessage());
		}
		catch(InstantiationException ie)
		{
			throw new ExcaliburException(ie, "com.i2.ui.excalibur.LoginComponent.executeHandlers() : "+ie.getLocalizedMessage());
		}
		catch(IllegalAccessException ia)
		{
			throw new ExcaliburException(ia, "com.i2.ui.excalibur.LoginComponent.executeHandlers() : "+ia.getLocalizedMessage());
		}
		catch(Exception e)
		{
			// Failures other than the three above, such as an exception thrown inside a handler's
			// invoke, are logged and rethrown, and the remaining handlers in the list are not run.
			if(Output.Debug)
				Output.write("com.i2.ui.excalibur.LoginComponent.executeHandlers()",e.getLocalizedMessage(),3);
			throw new ExcaliburException(e, "com.i2.ui.excalibur.LoginComponent.executeHandlers() : "+e.getLocalizedMessage());
		}
	}

	/**
	 * Setup responders for ExCalibur custom callback implementations
	 */
	public void registerExcaliburResponders(HttpSession session, Vector responders)
	{
		if(Output.Debug)
			Output.write("Registering Excalibur Responders (Handlers) for Custom Function Callbacks",5);

		// add yes/no confirm handler
		responders.addElement(new ExcaliburResponder(
							new ExcaliburConfirmResponder(session),
							XDCFConfirmationRequest.myClass()));

		// add pick-choice menu handler
		responders.addElement(new ExcaliburResponder(
								new ExcaliburChoiceResponder(session),
								XDCFChoiceRequest.myClass()));

		  // add alert handler
		responders.addElement(new ExcaliburResponder(
								new ExcaliburAlertResponder(session),
								XDCFAlertRequest.myClass()));

		  //add get string handler
		responders.addElement(new ExcaliburResponder(
								new ExcaliburInputResponder(session),
								XDCFInputRequest.myClass()));
	}

	/**
	 * Register the xdapi responders
	 */
	public void registerXDResponders(HttpSession session, XDConnection conn) throws XDException
	{
		Vector excaliburResponders = new Vector();
		ExcaliburResponder excaliburResponder;

		registerExcaliburResponders(session,excaliburResponders);

		for(int i=0; i<excaliburResponders.size(); i++)
		{
			excaliburResponder = (ExcaliburResponder)excaliburResponders.elementAt(i);

			((XDBaseConnection)conn).registerXDResponder(excaliburResponder._responder ,excaliburResponder._request);
		}
	}

	/**
	* Get the Login instance for the Excalibur login
	*/
	public Login getLoginInstance() throws LoginException
	{
		Login login = null;

		try
		{
			login = LoginFactory.getLoginInstance();
			return login;
		}
		catch(Exception e)
		{
			if(Output.Debug)
				Output.write("com.i2.ui.excalibur.LoginComponent.getLoginInstance()",e.getLocalizedMessage(),4);

			// Any factory failure is logged and rethrown as a LoginException carrying the same
			// message.
			throw new LoginException(e, e.getLocalizedMessage() );
		}
	}


	/**
	 * Pairs a responder with the callback request class it is registered for.
	 */
	protected class ExcaliburResponder
	{
		public XDResponder _responder;
		public Class       _request;

		public ExcaliburResponder(XDResponder responder, Class request)
		{
			_responder = responder;
			_request   = request;
		}
	}
}
