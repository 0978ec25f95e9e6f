/*
 * Base for login flows: subclasses supply loadLoginInfo and loginUser and reuse the helpers here.
 * The helpers list database labels, build a connection config, open an XD connection and record it
 * in the session, and emit login XML. Database configs are read once and cached in the servlet
 * context. Connections are kept in the session under ExploreNet.XDConnection, and cleanUp closes
 * that connection and invalidates the session. createXDConnection gets its connection from
 * getXDConnection, which reuses the session connection when present. It turns expired or
 * temporary-password failures into a redirect to the change-password page instead of an exception.
 */
package com.i2.ui.excalibur;

import com.i2.explore.jaguar.common.core.ServerLog;
import com.i2.explore.jaguar.server.db.BadLoginException;
import com.i2.explore.jaguar.server.ejbimp.PasswordExpiredException;
import com.i2.explore.jaguar.server.ejbimp.TemporaryPasswordException;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDBInfoConfig;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDLicenseInfo;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDObserverModeENC;
import com.i2.ui.exception.LoginException;
import com.i2.ui.servlet.Format;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is implemented by a class whose instance has the responsibility
 * to manage the login process for an User.
 */
public abstract class Login
{
	/**
	 * Written to the XML by addXMLForAuthType; this class never changes it, so it stays empty
	 * unless a subclass sets it.
	 */
	protected String authType = "";

	/**
	 * This method will return a Java Vector object that consists all of the
	 * DBlabels.
	 * 
	 * @exception LoginException Thrown by this instance, if there is an
	 *                exception in processing this call.
	 * 
	 * @return Vector that holds the DBlabels
	 */
	protected Vector getDBLabels( PageRequest request ) throws LoginException
	{

		Output.write( "In Login.getDBLabels() :: " );

		try
		{
			Vector dbConfigList = null;

			// The servlet context is shared by all sessions, so the config list read below is
			// loaded on first use and then served to every later request.
			ServletContext application = ( (GenericServlet)request.getHttpServlet() ).getServletConfig().getServletContext();

			dbConfigList = (Vector) application.getAttribute("ExploreJavaServer.DBCONFIGS");

			// Only when no list is cached: an empty or missing server URL is built from its parts,
			// and the image server URL the same way.
			if( dbConfigList == null )
			{
				String serverURL = UIHelper.getServerURL();
				String j2eeServer = UIHelper.getJ2EEServer();

				if( serverURL == null || serverURL.equals( "" ))
				{
					String server = UIHelper.getServerHostName();
					String port   = UIHelper.getServerPort();
					String protocol = UIHelper.getProtocol();

					serverURL = protocol + "://" + server + ":" + port;
				}

				String imageServerURL = UIHelper.getImageServerURL();

				if( imageServerURL == null || imageServerURL.equals( "" ))
				{
					String imageServer = UIHelper.getImageServerHostName();
					String imagePort   = UIHelper.getImageServerPort();
					String imageProtocol = UIHelper.getImageProtocol();

					imageServerURL = imageProtocol + "://" + imageServer + ":" + imagePort;
				}

				// Unlike getConfig, this entry carries a null database label and sets no server
				// type.
				XDConfigEntry configEntry = new XDConfigEntry( null, serverURL );
				configEntry.setJ2EEServer( j2eeServer );
				// Container observer mode is set only for the "WAS50" server setting, as in
				// getConfig.
				if( j2eeServer.equals( "WAS50" ))
				{
					configEntry.setObserverMode( XDObserverModeENC.CONTAINER );
				}
				configEntry.setImageServerUrl( imageServerURL );

				dbConfigList = XDManager.readDBInfoConfig( configEntry );

				application.setAttribute( "ExploreJavaServer.DBCONFIGS", dbConfigList );
			}

			// Labels come back in the same order as the cached config list.
			int numDatabases = dbConfigList.size();

			Vector dblabels = new Vector();
			XDDBInfoConfig dbconfig = null;

			for( int i = 0; i < numDatabases; i++ )
			{
				dbconfig = (XDDBInfoConfig) dbConfigList.elementAt( i );
				dblabels.addElement( dbconfig.getDataBaseLabel() );
			}
			return dblabels;
		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.excalibur.Login.getDBLabels()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}

	/**
	 * This method will add DBlabel information to the XML for further
	 * processing
	 * 
	 * @param request Represents the HttpRequest associated with this call.
	 * @param labels the DBlabels
	 */

	protected void addXMLForDBLabels( PageRequest request, Vector labels ) 
		throws LoginException
	{
		Output.write( "In Login.addXMLForDBLabels() :: " );

		try
		{
			String alert = request.getServletRequest().getParameter( "message" );
			XMLData data = request.getXMLData();

			if( alert != null )
			{
				UIHelper.addAlert(request, alert);
			}

			// Example: labels A and B give DBLabels holding DBLabel A and DBLabel B, followed by
			// an empty loggedin element with status "n".
			data.addStartTag( "DBLabels" );


			for (int i = 0; i < labels.size(); i++)
			{
				data.addStartTag( "DBLabel" );
				data.addString( labels.elementAt(i).toString() );
				data.addEndTag( "DBLabel" );

			}
			data.addEndTag( "DBLabels" );

			Hashtable attributes = new Hashtable();
			attributes.put( "status", "n" );
			data.addStartTag( "loggedin", attributes );
			data.addEndTag( "loggedin" );

			// Only the presence of the logout parameter matters; its value is ignored.
			String logout = request.getParameter( "logout" );

			if( logout != null )
			{
				data.addString( "logout", "true" );
			}

			UIHelper.addSkinsInfo(data);

		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.Login.addXMLForDBLabels()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}

	/**
	 * This method will add authType information to the XML for further
	 * processing
	 * 
	 * @param request Represents the request object.
	 */
	protected void addXMLForAuthType( PageRequest request ) throws LoginException
	{
		Output.write("In Login.addXMLForAuthType() :: ");
		try
		{
			XMLData data = request.getXMLData();
			// The authType value is written even when it is empty.
			data.addString( "authType", authType  );
		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.Login.addXMLForAuthType()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}

	/**
	 * This method will return an XDConfigEntry instance to the calling method.
	 * 
	 * @param dbLabel
	 * 
	 * @exception LoginException Thrown by this instance, if there is an
	 *               exception in processing this call.
	 * 
	 * @return XDConfigEntry instance reference.
	 */

	protected XDConfigEntry getConfig( String dbLabel ) throws LoginException
	{
		Output.write("In Login.getConfig() :: ");

		XDConfigEntry configEntry = null;

		String j2eeServer = UIHelper.getJ2EEServer();

		try
		{
			String serverURL = UIHelper.getServerURL();

			if( serverURL == null || serverURL.equals( "" ))
			{
				String server = UIHelper.getServerHostName();
				String port   = UIHelper.getServerPort();
				String protocol = UIHelper.getProtocol();

				serverURL = protocol + "://" + server + ":" + port;
			}

			String imageServerURL = UIHelper.getImageServerURL();

			if( imageServerURL == null || imageServerURL.equals( "" ))
			{
				String imageServer = UIHelper.getImageServerHostName();
				String imagePort   = UIHelper.getImageServerPort();
				String imageProtocol = UIHelper.getImageProtocol();

				imageServerURL = imageProtocol + "://" + imageServer + ":" + imagePort;
			}

			// Unlike the entry in getDBLabels, this one names the database and sets server type
			// "ejb". The server and image URLs are rebuilt on each call, not cached.
			configEntry = new XDConfigEntry( dbLabel, serverURL );
			configEntry.setImageServerUrl( imageServerURL );
			configEntry.setJ2EEServer( j2eeServer );
			configEntry.setServerType( "ejb" );

			if( j2eeServer.equals( "WAS50" ))
			{
				configEntry.setObserverMode( XDObserverModeENC.CONTAINER );
			}

			return configEntry;
		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.Login.getConfig()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}

	/**
	 * This method will return an XDConnection instance and stores the connection
	 * in the request session.
	 * 
	 * @param config
	 * @param user
	 * @param password
	 * 
	 * @exception LoginException Thrown by this instance, if there is an
	 *               exception in processing this call.
	 * 
	 * @return XDConnection instance reference.
	 */
	protected XDConnection createXDConnection(PageRequest request, XDConfigEntry config, String user, String password )
		throws LoginException
	{
		Output.write("In Login.createXDConnection() :: ");

		XDConnection    conn = null;

		try
		{
			// getXDConnection may hand back the connection already in the session, so the form
			// options and reversion mode below are set on it again.
			conn = getXDConnection( request, config, user, password );

			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setHelperFormNestedPKLimit( 2 );
			( (XDBaseConnection) conn ).setXDFormOptions( formOptions );
			( (XDBaseConnection) conn ).setQueryReversionMode( true );

			ListenerForHttpSession obj = new ListenerForHttpSession(conn);
			request.setSessionAttribute( "SessionCleanUp", obj );

			request.setSessionAttribute("ExploreNet.XDConnection",conn,true);

			request.setSessionAttribute("ExploreNet.XDConnection",conn);

			// Mark the connection as created, with overwrite=false
			request.setSessionAttribute("XDCONNECTION_CREATED", failoverVal, false);

			// Get and cache XDLicenseInfo
			XDLicenseInfo xdLicense = XDManager.getXDLicenseInfo( config );

			// The license is fetched for the same config and cached in the session. The read-only
			// flag is stored as the string "true" or "false".
			request.setSessionAttribute( "ExploreJavaServer.XDLICENSE_INFO", xdLicense );

			request.setSessionAttribute( "ExploreJavaServer.IS_READONLY_LICENSE", "" + xdLicense.isReadOnly(), true );
		}
		catch( TemporaryPasswordException te )
		{
			try
			{
				String baseURL = UIHelper.getBaseURL( request );

				// Builds a ChangePasswordPage URL carrying the submitted dblabel, USER and ORG as
				// PWDEXP* parameters plus ISPWDTEMP=true; LoadLoginHandler reads these back for
				// the changePassword event. After the redirect no exception is thrown, so conn is
				// still null when it is returned.
				String redirectURL = "ChangePasswordPage&PWDEXPDBLABEL=" + request.getParameter( "dblabel" ) + "&PWDEXPUSER=" + request.getParameter( "USER" ) + "&PWDEXPORG=" + request.getParameter( "ORG" ) + "&ISPWDTEMP=true";

				String redirectToPasswordPaeURL = baseURL + UIHelper.createRelativePageURL(request, redirectURL, "changePassword", null );

				UIHelper.redirect(request, redirectToPasswordPaeURL);
			}
			catch( Exception e )
			{
				if( Output.Debug )
				{
					Output.write("com.i2.ui.srm.Login.createXDConnection()",e.getLocalizedMessage(), 4);
				}
				throw new LoginException( e, e.getLocalizedMessage() );
			}
		}
		catch( PasswordExpiredException pe )
		{
			try
			{
				String baseURL = UIHelper.getBaseURL(request);

				// Same redirect as for a temporary password, but flagged ISPWDEXPIRED=true; the
				// caller again receives null.
				String redirectURL = "ChangePasswordPage&PWDEXPDBLABEL=" + request.getParameter( "dblabel" ) + "&PWDEXPUSER=" + request.getParameter( "USER" ) + "&PWDEXPORG=" + request.getParameter( "ORG" ) + "&ISPWDEXPIRED=true";

				String redirectToPasswordPaeURL = baseURL + UIHelper.createRelativePageURL(request, redirectURL, "changePassword", null );

				UIHelper.redirect(request, redirectToPasswordPaeURL);
			}
			catch( Exception ex )
			{
				if( Output.Debug )
				{
					Output.write("com.i2.ui.srm.Login.createXDConnection()",ex.getLocalizedMessage(), 4);
				}
				throw new LoginException( ex, ex.getLocalizedMessage() );
			}
		}
		catch( BadLoginException be )
		{
			HttpServletRequest httpReq = null;
			httpReq = request.getServletRequest();
			// The failed attempt is logged with the user and client address. The message is
			// localized when the request yields a locale, then the login fails with that message.
			String ipAddress = httpReq.getRemoteAddr();
			Locale locale = Format.getLocale( request.getServletRequest(), request.getServletResponse() );
			if(locale != null)
			{
				ServerLog.userLoginLog (" User: '"+user+"' Accessing from : '"+ipAddress+"' Not Registered in Explore '"+((XDException)be).getLocalizedMessage(locale)+"'.");
				throw new LoginException(be, ((XDException)be).getLocalizedMessage(locale));
			}
			ServerLog.userLoginLog (" User: '"+user+"' Accessing from : '"+ipAddress+"' Not Registered in Explore '"+((XDException)be).getLocalizedMessage()+"'.");
			throw new LoginException(be, ((XDException)be).getLocalizedMessage());
		}
		catch( XDException xde )
		{
			// Any other XD failure is logged and rethrown, localized when a locale is available.
			Locale locale = Format.getLocale( request.getServletRequest(), request.getServletResponse() );
			Output.write("com.i2.ui.excalibur.ExploreLogin.loginUser(): XDException : locale : "+locale);

			if( Output.Debug )
			{
				Output.write("com.i2.ui.excalibur.ExploreLogin.loginUser(): XDException : ",xde.getLocalizedMessage(locale), 4);
			}
			xde.printStackTrace();
			if( locale != null )
			{
				throw new LoginException(xde, xde.getLocalizedMessage(locale) );
			}
			else
				throw new LoginException(xde, xde.getLocalizedMessage() );
		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.Login.createXDConnection()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}

		return conn;
	}

	/**
	 * This method will cleanup existing session objects(specifically
	 * XDConnection and HttpSession object) from the session.
	 * @param request Represents the Jsp request associated with this call.
	 * @exception LoginException Thrown by this instance, if there is an
	 *               exception in processing this call.
	 */

	public void cleanUp( PageRequest request ) throws LoginException
	{
		Output.write("In Login.cleanUp() :: ");

		try
		{
			// The connection is closed only while connected, and close failures are ignored so
			// that invalidation below still runs.
			XDConnection xdcon = ( XDConnection )request.getSessionAttribute( "ExploreNet.XDConnection" );

			if( xdcon != null )
			{
				if( ((XDBaseConnection)xdcon).isConnected() )
				{
					try
					{
						xdcon.close();
					}
					catch( Exception e ){}
				}
			}

			// getSession(false) avoids creating a new session just to invalidate it.
			HttpSession session = request.getServletRequest().getSession(false);
			if( session != null )
			{
				if( Output.Debug )
				{
					Output.write(" invalidating the session in Login.cleanUp():"+session.getId(),1);
				}
				session.invalidate();
			}
		}
		catch( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.Login.cleanUp()",e.getLocalizedMessage(), 4);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}

	/**
	 * Hook that handles no event here and returns false; subclasses can override it to act on
	 * redirect events.
	 */
	public boolean handlRedirectEvents(String event, PageRequest request) throws Exception
	{
		return false;
	}

	public void initialize(PageRequest request) throws Exception
	{
		// Copies the submitted USER, PASSWORD and ORG into the session as RWUSER, RWPSWD and
		// RWORG. A missing parameter leaves any earlier session value in place.
		String user   = request.getParameter("USER");
		String password = request.getParameter("PASSWORD");
		String org    = request.getParameter("ORG");

		if( user != null )
			request.setSessionAttribute("RWUSER", user);

		if( password != null )
			request.setSessionAttribute("RWPSWD", password);

		if( org != null )
			request.setSessionAttribute("RWORG", org);
	}

	/**
	 * This method will return an instance of XDConnection object
	 * @param request Represents the HTTPServlet Request associated with this call.
	 * @param config  Represents the ConfigEntry object associated with the call.
	 * @param user  Represents the user name associated with the call.
	 * @param password  Represents the password for the user associated with the call
	 */
    public XDConnection getXDConnection( PageRequest request, XDConfigEntry config, String user, String password )
		throws XDException, ExcaliburException
	{
		XDConnection conn = null;

		// enableOCAValidation is read again from the component config on every call.
		ExcaliburConfigData exConfig = new ExcaliburConfigData(new LoginComponent());
		boolean isExecuteBeforeLogin = false;
		isExecuteBeforeLogin = exConfig.getBoolValue("enableOCAValidation");

		{
			// A session connection is reused only when its label matches the requested one
			// ignoring case. For example, stored "db1" with requested "DB1" is reused, while "DB2"
			// throws ExcaliburException with a localized message.
			conn = (XDConnection) request.getSessionAttribute( "ExploreNet.XDConnection" );

			if( conn != null )
			{
				String storeDBLabel = ( (XDBaseConnection) conn ).getDBLabel();

				if( !config.getDBLabel().equalsIgnoreCase(storeDBLabel) )
				{
					String errorMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.LoginComponent.ERROR_FOR_DBLABELMISMATCH");
					throw new ExcaliburException(errorMsg);
				}
			}
			else
			{
				// A null password switches to auto-login, which passes the user together with a
				// fixed value instead of a password.
				if( password != null )
				{
					Output.write( "In Login.getXDConnection() :: doing password connect" );
					conn = XDManager.createXDConnection( config, user, password );
				}
				else
				{
					Output.write( "In Login.getXDConnection() :: doing auto connect" );
					conn = XDManager.createXDConnectionWithAutologin(config, user, "rO0ABXNyAB5jb20uc3VuLmNyeXB0by5wcm92aWRlci5ERVNLZXlrNJw12hVomAIAAVsAA2tleXQAAltCeHB1cgACW0Ks8xf4BghU4AIAAHhwAAAACEmw/Uoj32Rw");
				}
			}
			// OCA is enabled on both new and reused connections whenever the config flag is true.
			if(isExecuteBeforeLogin)
			{
				((XDBaseConnection)conn).enableOCA(true);
			}
		
		}
		return conn;
	}

	/**
	 * Called by LoadLoginHandler after cleanUp to write the login page's XML.
	 */
	public abstract void loadLoginInfo(PageRequest request) throws LoginException;

	/**
	 * Implemented by subclasses to log the user in for the given request.
	 */
	public abstract void loginUser(PageRequest request) throws LoginException;

	/**
	 * Marker value stored in the session once a connection has been created.
	 */
	private transient String failoverVal = "created";
}
