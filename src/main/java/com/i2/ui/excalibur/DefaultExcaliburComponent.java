/*
 * Sets up a request's page model by running an event through its handler and writing the result as
 * XML, unless a local redirect or an expired session ends the request first. invoke is the driver:
 * it checks for a redirect parameter, loads config data, checks the session, resolves a state id
 * and runs the handler. The handler steps are beforeHandleEvent, handlRedirectEvents, handleEvent,
 * afterHandleEvent and beforeToXML, in that order. The XML data source then renders the model,
 * which is stored under the component name. Subclasses supply the handler, config data, XML source
 * and model, and may override the no-op onEntry, onExit, onFinalExit and onException hooks.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.HttpStateManager;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletRequest;

public abstract class DefaultExcaliburComponent extends ExcaliburComponent {

	public abstract ExcaliburEventHandler getEventHandler();
	public abstract ExcaliburConfigData getConfigDataSource() ;
	/**
	 * Called once per full invoke, after beforeToXML, with the state id the model reported, so the
	 * XML reflects any state change made during event handling.
	 */
	public abstract ExcaliburXMLData getXMLDataSource(XMLData XMLData, ExcaliburConfigData configData, ExcaliburComponentModel model, String currStateId, PageRequest request) throws ExcaliburException;
	public abstract ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId,String className) throws ExcaliburException;
	
	/**
	 * Runs only at the end of a full invoke that built XML; a redirect or an uninitialized session
	 * skips it.
	 */
	public void onExit(PageRequest request)throws ExcaliburException{
		
	}
	
	/**
	 * Runs from the finally block of invoke, so it fires on every call, including early returns
	 * and thrown exceptions.
	 */
	public void onFinalExit(PageRequest request)throws ExcaliburException{
		
	}

	/**
	 * Reassigned on each invoke that gets past the redirect check; isSessionInitialized reads it,
	 * so it must be set before that check runs.
	 */
	protected ExcaliburConfigData _configData = null;

	/**
	 * Called only after the session check passes, before the state id is resolved.
	 */
	public void onEntry(PageRequest request)
			throws ExcaliburException {
		
	}
	
	/**
	 * Returning true swallows the exception inside invoke; the default false makes invoke log it
	 * and rethrow it wrapped in an ExcaliburException.
	 */
	public boolean onException(Exception e, PageRequest request)
	throws ExcaliburException{
		return false;
	}
	
	public void invoke(PageRequest request) throws ExcaliburException {   
		try{
			UITimer timer = new UITimer();
			if(Output.Debug)
				Output.writeWithSessionId(request,timer.getElapsedTime("Start "+getComponentName()+" invoke()"),5);
			//first check in the request for the REDIRECT_URL parameter.
			String redirectURL = request.getParameter("Excalibur.REDIRECT_URL");
			// Only redirect targets that isLocalURL accepts are followed; any other value is
			// ignored and normal processing continues.
			if(redirectURL!= null && isLocalURL(request, redirectURL)) {
				UIHelper.redirect(request, redirectURL);
				return;
			}
			_configData = getConfigDataSource();
			if(isSessionInitialized(request)) {
				onEntry(request);
				String currStateId = getCurrentStateId(request);
				//Fall back to the request's STATE attribute, then to a new state.
				if(currStateId == null)
				{
					currStateId = (String)((ServletRequest)request.getServletRequest()).getAttribute("STATE");
					if(currStateId == null)
					{
						HttpState httpState = ExcaliburUtil.newState(request);
						currStateId = httpState.getId();
					}
				}
				ExcaliburComponentModel model = null;
				ExcaliburEventHandler handler = getEventHandler();
				String currEventName = getEvent(request);
				// The model is still null here because it is only produced by handleEvent or
				// afterHandleEvent.
				handler.beforeHandleEvent(currEventName, currStateId, request, model);
				if(Output.Debug)
					Output.writeWithSessionId(request,timer.getElapsedTime("End beforeHandleEvent()"),5);
				// When the handler has issued a redirect, the event is finished: afterHandleEvent
				// is told so with true, and no XML is built or model stored.
				if(handler.handlRedirectEvents(currEventName, currStateId, request) ) {
					if(Output.Debug)
						Output.writeWithSessionId(request,timer.getElapsedTime("End handlRedirectEvents()"),5);
					model = handler.afterHandleEvent(currEventName, currStateId, request, model, true);
					if(Output.Debug)
						Output.writeWithSessionId(request,timer.getElapsedTime("End afterHandleEvent()"),5);
					if(Output.Access)
						Output.writeWithSessionId(request,timer.getElapsedTime(getComponentName()+" : RedirectEventHandling(XDApi)"),10);
					return ;
				}
				model = handler.handleEvent(currEventName,currStateId,request);
				if(Output.Debug)
					Output.writeWithSessionId(request,timer.getElapsedTime("End handleEvent()"),5);
				model = handler.afterHandleEvent(currEventName, currStateId, request, model, false);
				if(Output.Debug)
					Output.writeWithSessionId(request,timer.getElapsedTime("End afterHandleEvent()"),5);
				if(Output.Access)
					Output.writeWithSessionId(request,timer.getElapsedTime(getComponentName()+" : EventHandling(XDApi)"),10);
				//get the currStateId from the model, in case there is a change in state id then overwrite that with new.
				if(model != null)
					currStateId = model.getState();
				model = handler.beforeToXML(currEventName, currStateId, request, model);
				if(Output.Debug)
					Output.writeWithSessionId(request,timer.getElapsedTime("End beforeToXML()"),5);
				XMLData XMLData = request.getXMLData();
				ExcaliburXMLData ezSearchXMLData = getXMLDataSource(XMLData, _configData, model, currStateId, request);
				ezSearchXMLData.toXML(XMLData);
				//set 'STATE' attribute
				((ServletRequest)request.getServletRequest()).setAttribute("STATE", currStateId);
				// Saving the model under the component name lets later requests for this component
				// find it.
				ExcaliburUtil.setModel(getComponentName(), request, model);
				if(Output.Debug)
					Output.writeWithSessionId(request,timer.getElapsedTime("End "+getComponentName()+" invoke()"),5);
				if(Output.Access)
					Output.writeWithSessionId(request,timer.getElapsedTime(getComponentName()+" : XML Generation"),10);
				onExit(request);
			}
		} catch(Exception e) {
			// The message is component name, colon, exception message; the original exception is
			// kept as the cause.
			if(!onException(e, request))
			{
				String errorMessage = getComponentName()+" : "+e.getMessage();
				Output.write(errorMessage, 3);
				e.printStackTrace();
				throw new ExcaliburException(e,errorMessage);
			}
		}finally{
			onFinalExit(request);
		}
	}
	
	/**
	 * Accepts a URL with neither scheme nor authority, such as a plain path, and accepts http or
	 * https URLs whose host matches the server name, ignoring case. A scheme-relative URL that
	 * starts with two slashes has an authority but no scheme, so it is rejected, and so is any
	 * other scheme. Unparseable input is rejected rather than thrown. The caller guarantees url is
	 * non-null before trim is called.
	 */
	private static boolean isLocalURL(PageRequest request, String url) {
		try {
			URI uri = new URI(url.trim());
			if(uri.getScheme() == null && uri.getRawAuthority() == null)
				return true;
			String scheme = uri.getScheme();
			if(scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
				return false;
			String host = uri.getHost();
			String serverName = ((ServletRequest)request.getServletRequest()).getServerName();
			return host != null && serverName != null && host.equalsIgnoreCase(serverName);
		} catch(URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Checks if the session is initialized.
	 * On the first request with an XDConnection in the session, redirects to the
	 * home page with the connection's locale.
	 * If no XDConnection exists, redirects to the login or log-out page
	 * when log-out redirection is enabled.
	 * Otherwise adds the logged-in status, skins and help info.
	 * @param request the page request
	 * @return false if redirected (to the home page, the login or the log-out page) or log-out redirection is disabled, true otherwise
	 * @throws Exception
	 */
	protected  boolean isSessionInitialized(PageRequest request) throws Exception{
		XMLData xmlData  =  request.getXMLData();
		// The session value under the configured key is treated as the XDConnection; its presence
		// marks a live session.
		Object sessionValidityKeyObject = request.getSessionAttribute(_configData.getSessionValidityKey());
		// The XDCONNECTION_CREATED flag is set before redirecting, so this home-page redirect
		// happens only once per session.
		if(sessionValidityKeyObject !=null && request.getSessionAttribute("XDCONNECTION_CREATED") == null){
			// The returned managers are not kept.
			HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
			HttpStateManager.getStateManager(request.getServletRequest().getSession());
			XDLocaleInfo localeInfo = ((XDConnection)sessionValidityKeyObject).getXDLocaleInfo();
			Locale locale = localeInfo.getLocale();
			// For an English United States locale with no variant this yields
			// isoVariant=&isoLanguage=en&isoCountry=US.
			String localeStr = "isoVariant="+locale.getVariant()+"&isoLanguage="
			+locale.getLanguage()+"&isoCountry="+locale.getCountry();
			String redirectURL = UIHelper.createPageURL(request, "HomePage", null, localeStr);
			request.setSessionAttribute("XDCONNECTION_CREATED","true");
			UIHelper.redirect(request, redirectURL);
			return false;
		}
		if(sessionValidityKeyObject==null){
			if(!_configData.enableLogoutRedirection())
				return false;
			// A logout page of notspecified, in any case, sends the user to the login page with
			// the expiry alert. Any other value is used as a page name, with the alert URL-encoded
			// into a message parameter.
			if(_configData.getLogoutPage().equalsIgnoreCase("notspecified")){
				UIHelper.redirectToLogin(request,LocalizationHelper.getLocalizedAlertMessage(request, "SRM.SESSION_EXPIRY_ALERT"));
			}else{
				String message = "message=" + UIHelper.encodeURL(LocalizationHelper.getLocalizedAlertMessage(request, "SRM.SESSION_EXPIRY_ALERT"));
				String redirectURL = UIHelper.createPageURL(request, _configData.getLogoutPage(), null, message);
				UIHelper.redirect(request, redirectURL);
			}	
			return false;
		}else{
			// Emits an empty loggedin element with status y, followed by skin and help
			// information.
			Hashtable h=new Hashtable();
			h.put("status","y");
			xmlData.addStartTag("loggedin", h );
			xmlData.addEndTag("loggedin");
			UIHelper.addSkinsInfo(xmlData);
			UIHelper.addHelpInfo(request);
		}
		return true;
	}
}
