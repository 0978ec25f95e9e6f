package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpSession;

/**
 * Web component for the attachments control; it has no model of its own and builds its XML from
 * the state of the page it is attached to.
 */
public class AttachmentsComponent extends DefaultExcaliburComponent
{
	private int counter = 1;

	public ExcaliburXMLData getXMLDataSource(XMLData data,
		ExcaliburConfigData configData,
		ExcaliburComponentModel model,
		String stateId,
		PageRequest request)
		throws ExcaliburException
	{
		// A config or model of the wrong type fails its cast here and reaches the caller as an
		// ExcaliburException.
		try
		{
			return new AttachmentsXMLData(data,
				(AttachmentsConfigData) configData,
				(AttachmentsModel) model,
				stateId,
				this,
				request);

		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new AttachmentsConfigData(this);
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new AttachmentsEventHandler(this);
	}

	public ExcaliburComponentModel createModel(XDConnection xdConnection,
			String stateId,
			String page)
			throws ExcaliburException
	{
		// it is perfectly fine to return NULL - we are an attachment control
		// for some other page
		return null;
	}

	public void invoke(PageRequest request)
		throws ExcaliburException
	{
		try
		{
			Output.write("In AttachmentsHandler invoke() ");
			// A request without a login returns quietly, adding no XML and raising no error.
			if (!UIHelper.checkLoggedIn(request))
			{
				return;
			}

			AttachmentsModel model = null;

			AttachmentParams attachParams = getAttachmentParams(request);

			//handle event and see if a new state should be loaded.
			AttachmentsEventHandler eventHandler =
				(AttachmentsEventHandler) getEventHandler();

			AttachmentsConfigData configData =
				(AttachmentsConfigData) getConfigDataSource();

			// The config is put in the session before any handler hook runs, under the key
			// "AttachmentConfigData".
			request.setSessionAttribute("AttachmentConfigData", configData);

			// call beforeEvent hook
			eventHandler.beforeHandleEvent(
				attachParams.event,
				attachParams.state,
				request,
				model);

			// check and see if the event causes a redirect
			if (eventHandler.handlRedirectEvents(
				attachParams.event,
				attachParams.state,
				request))
			{
				// todo: need to think about if there might need to be a state of the AttachmentsComponent
				// that has to be returned to the handler
				// also: we may want to have an option for attach to return to parents after
				// respond to an event
				//       at that  point would be nice to have a model for our state...
				model =
					(AttachmentsModel) eventHandler.afterHandleEvent(
						attachParams.event,
						attachParams.state,
						request,
						model,
						true);
				// A redirect event still runs afterHandleEvent but returns before any XML is
				// built.
				return;
			}

			// handle the event and get the data model
			model =
				(AttachmentsModel) eventHandler.handleEvent(
					attachParams.event,
					attachParams.state,
					request,
					attachParams);

			//call afterEvent hook
			model =
				(AttachmentsModel) eventHandler.afterHandleEvent(
					attachParams.event,
					attachParams.state,
					request,
					model,
					true);
			
			XMLData data = request.getXMLData();
			AttachmentsXMLData attachmentsXMLData = (AttachmentsXMLData) getXMLDataSource(data,
																						   configData,
																						   model,
																						   attachParams.state,
																						   request);

			// transfom model into XML and add it to the XMLData object.
			attachmentsXMLData.toXML(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Every failure is printed, then rethrown with its message prefixed by "eXcalibur: ".
			throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Parameters of one request; multi is set only for multipart uploads.
	 */
	public class AttachmentParams
	{
		public String state = null; // state value
		public String event = "noop"; // event
		public MultipartRequest multi = null; // all parameters - Multi value
		// is what we get when file uploaded otherwise presume single value
	}

	public AttachmentParams getAttachmentParams(PageRequest request) throws IOException
	{

		AttachmentParams attach = new AttachmentParams();

		String currStateId  = getCurrentStateId(request);
		String contentType = request.getServletRequest().getContentType();
		// The servlet request does not expose multipart form fields through getParameter, so the
		// body is parsed by MultipartRequest and the event is read from it.
		if ((contentType != null)
			&& contentType.trim().startsWith("multipart/form-data"))
		{
			HttpSession sess = request.getServletRequest().getSession();
			String sessionId = sess.getId();
			File fileObj = AttachmentsModel.getAttachmentWorkingDir(sessionId, request);
			String fileStr = fileObj.getPath();
			// Uploaded files are written to this session's working directory, and MultipartRequest
			// rejects a body larger than FileHelper.maxfilesize with an IOException.
			attach.multi =
				new MultipartRequest(
					request.getServletRequest(),
					fileStr,
					FileHelper.maxfilesize);
			// This is read from the servlet request, not from multi, so STATE is only found when
			// it is outside the multipart body.
			attach.state = request.getParameter("STATE");
			// get event
			attach.event = attach.multi.getParameter(getComponentName() + "_EVENT");
		}
		else
		{
			// A child state is replaced by its parent, so the attachments act on the parent page's
			// state.
			if (ExcaliburUtil.isChildState(currStateId, request))
			{
				String parentState = ExcaliburUtil.getParentStateId(currStateId, request);
				attach.state = parentState;
			}
			else
			{
				attach.state = currStateId;
			}
			// get event
			attach.event = getEvent(request);
		}

		return attach;

	}
}
