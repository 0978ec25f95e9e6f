/*
 * Handles one request for the inbox forward page. It checks the login, reads the state id and
 * event from the request, and then lets the event handler either redirect or return a model. A
 * handled redirect ends the request. Otherwise the model is rendered to XML through
 * InboxForwardXMLData. For multipart posts, uploaded files are written to the session's attachment
 * working directory. Any exception is logged and rethrown wrapped in an ExcaliburException.
 */
package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

public class InboxForwardComponent extends ExcaliburComponent
{

	public InboxForwardComponent()
	{
		super();
	}
	
	public InboxForwardXMLData getXMLDataSource(XMLData xmldata, InboxForwardConfigData configdata, InboxForwardModel model,  String currentStateId, PageRequest pagerequest) throws Exception {
		return new InboxForwardXMLData(xmldata, configdata, model, currentStateId, this, pagerequest);
	}
	
	public InboxForwardConfigData getConfigDataSource() throws Exception {
		return new InboxForwardConfigData(this);
	}
	
	protected InboxForwardEventHandler getEventHandler() {
		return new InboxForwardEventHandler(this);
	}
	
	public void invoke(PageRequest pagerequest) throws ExcaliburException {
		try {
			if (Output.Debug)
				Output.write("//////////////in invoke of Inbox forward page");
			 
			 UITimer timeinvoke = new UITimer();
			 
			long starttime = 0;
			if (Output.Debug) {
				Output.writeWithSessionId(pagerequest, "Start InboxForwardComponent invoke()", 5);
				starttime = System.currentTimeMillis();
			}
			
			// When the user is not logged in, the method returns without handling the event or
			// producing any XML.
			if (!UIHelper.checkLoggedIn(pagerequest)) return;
			
			InboxForwardModel model = null;
			InboxForwardParams params = getInboxForwardParams(pagerequest);
			
			InboxForwardEventHandler evthandler = getEventHandler();
			// A failure while reading the saved model is ignored and leaves the model null. This
			// model is only passed to the before-hook.
			try {
				model = (InboxForwardModel)evthandler.getSavedModel(params.state,pagerequest);
			} catch (Exception eignore) {
				model = null;
			}
			evthandler.beforeHandleEvent(params.event,params.state,pagerequest,model);
			// A redirect handled here means the response has already been redirected, so only the
			// after-hook runs and XML generation is skipped.
			if (evthandler.handlRedirectEvents(params.event,params.state,pagerequest,params)) {
				model = evthandler.afterHandleEvent(params.event,params.state,pagerequest,model,true);
				if (Output.Access) 
					Output.writeWithSessionId(pagerequest, timeinvoke.getElapsedTime("Alerts:RedirectEventHandling(XDApi)"), 10);
				return;
			}
			// The model returned by handleEvent replaces the one read earlier and is the one
			// rendered.
			model = (InboxForwardModel)evthandler.handleEvent(params.event,params.state,pagerequest,params);
			model = evthandler.afterHandleEvent(params.event,params.state,pagerequest,model,true);
						
			XMLData xmldata = pagerequest.getXMLData();
			// No config data is passed to the XML data source; it receives null.
			InboxForwardXMLData xmlds = (InboxForwardXMLData)getXMLDataSource(xmldata, null, model, params.state, pagerequest);
			xmlds.toXML();
			
			if (Output.Access) 
				Output.writeWithSessionId(pagerequest, timeinvoke.getElapsedTime("InboxForward:XMLGeneration"), 10);
			
						
			if (Output.Debug) {
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(pagerequest, "End InboxForwardHandler invoke(): Total Time: "+diff+" milliseconds", 5); 
			}
			
			} catch (Exception e) {
			if (Output.Debug) Output.write("com.i2.ui.excalibur.InboxForwardHandler.invoke()", e.getLocalizedMessage(), 3);
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Holds the request values for one invoke. The event defaults to "noop", and multi stays null
	 * unless the request is multipart/form-data.
	 */
	public class InboxForwardParams {
		public String state = null;
		public String event = "noop";
		public MultipartRequest multi = null;
	}
	
	/**
	* Returns the state id, the event and, for requests of type multipart/form-data,
	* the parsed multipart request of the page request
	* @param pagerequest PageRequest
	* @return InboxForwardParams
	* @throws IOException
	*/
	public InboxForwardParams getInboxForwardParams(PageRequest pagerequest) throws IOException {
		
		InboxForwardParams params = new InboxForwardParams();
		// The current state id is computed for every request, but it is only used when the request
		// is not multipart.
		String currStateId = getCurrentStateId(pagerequest);
		
		String contentType = ((ServletRequest)pagerequest.getServletRequest()).getContentType();
		// A multipart body has to be parsed by MultipartRequest before its fields can be read. The
		// event therefore comes from the component name plus "_EVENT" in the parsed body, and the
		// state comes from the plain "STATE" parameter. Uploads are capped at
		// FileHelper.maxfilesize.
		if ((contentType != null) && (contentType.trim().startsWith("multipart/form-data"))) { 
			HttpSession sess = (pagerequest.getServletRequest()).getSession();
			String sessionId = sess.getId();
			File fileObj = InboxForwardModel.getAttachmentWorkingDir(sessionId,pagerequest);
			String fileStr = fileObj.getPath();
			params.multi = new MultipartRequest(pagerequest.getServletRequest(), fileStr, FileHelper.maxfilesize);
			params.state = pagerequest.getParameter("STATE");
			params.event = params.multi.getParameter(getComponentName()+"_EVENT");
		} else {
			params.state = currStateId;
			params.event = (String)getEvent(pagerequest);
		}
		return params;
	}

}
