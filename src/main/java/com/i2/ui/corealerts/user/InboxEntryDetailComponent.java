package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import javax.servlet.ServletRequest;

/**
 * Component for the detail view of an inbox entry; each request runs the event handler and renders
 * the model together with the component's configuration data as XML.
 */
public class InboxEntryDetailComponent extends ExcaliburComponent {

	public InboxEntryDetailXMLData getXMLDataSource(XMLData data, InboxEntryDetailConfigData configData,
											 InboxEntryDetailModel model, String stateId, PageRequest request)
		throws Exception {
		return new InboxEntryDetailXMLData(data, configData, model, stateId, this, request);
	}

	public InboxEntryDetailConfigData getConfigDataSource() throws Exception
	{
		return new InboxEntryDetailConfigData(this);
	}

	protected InboxEntryDetailEventHandler getEventHandler() {
		return new InboxEntryDetailEventHandler(this);
	}

	/**
	 * Method called for processing an ExcaliburNavigation request. This method can be overridden to
	 * add/modify functionality.
	 *
	 * @param  request PageRequest containing request data
	 *
	 */
	public void invoke(PageRequest request)
		throws ExcaliburException
	{
		try {
			UITimer timer = new UITimer();
			long starttime = 0;

			if (Output.Debug) {
				Output.writeWithSessionId(request, "Start InboxEntryDetailComponent invoke()", 5);
				starttime = System.currentTimeMillis();
			}

			// Requests without a logged-in user return without handling an event or producing XML.
			if ( !UIHelper.checkLoggedIn(request) )
				return;

			// get the event from the request
			String event = getEvent(request);
			// A missing event becomes "noop" before it reaches the handler.
			if (event == null)
				event = "noop";

			// get the current state id
			String curStateId = getCurrentStateId(request);
			// Without a state ID in the request, a new state is created and its ID is used.
			if (curStateId == null) {
				HttpState state = ExcaliburUtil.initState(request);
				curStateId = state.getId();
			}

			InboxEntryDetailModel model = null;
			InboxEntryDetailEventHandler eventHandler = getEventHandler();
			// Config data is built fresh for every request, before the event is handled.
			InboxEntryDetailConfigData configData = getConfigDataSource();

			try {
				// A failed lookup of the saved model is ignored and handling continues with null.
				model = eventHandler.getSavedModel(curStateId, request);
			} catch (Exception eignore) {
				// We do not care if the model could not be retrieved.
				model = null;
			}

			// allow any pre-handling by the handler subclass
			eventHandler.beforeHandleEvent(event, curStateId, request, model);

			//call the handler, which will determine the model
			if (eventHandler.handlRedirectEvents(event, curStateId, request)){
				// A redirect ends the request here. No XML is generated and no STATE attribute is
				// set.
				model = eventHandler.afterHandleEvent(event, curStateId, request, model, true);

				if (Output.Access)
					Output.writeWithSessionId(request, timer.getElapsedTime("Alerts:RedirectEventHandling(XDApi)"), 10);

				return;
			}

			model = (InboxEntryDetailModel) eventHandler.handleEvent(event, curStateId, request);

			// allow any post-handling by the handler subclass
			model = eventHandler.afterHandleEvent(event, curStateId, request, model, true);

			// Without a model there is nothing to render; otherwise its state becomes the
			// current state.
			if (model == null)
				return;
			curStateId = model.getState();

			// Get the XMLData
			XMLData data = request.getXMLData();

			// construct the XMLDataSource
			InboxEntryDetailXMLData xmlData = getXMLDataSource(data, configData, model, curStateId, request);

			// extract the data from the model and store it in the XMLDataSource
			xmlData.toXML();

			if (Output.Access)
				Output.writeWithSessionId(request, timer.getElapsedTime("InboxEntryDetail:XMLGeneration"), 10);

			// set the state attribute in the ServletRequest
			((ServletRequest)request.getServletRequest()).setAttribute("STATE", curStateId);

			if (Output.Debug) {
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(request, "End InboxEntryDetailHandler invoke(): Total Time: " + diff + " milliseconds", 5);
			}

		} catch (Exception e) {
			if (Output.Debug) Output.write("com.i2.ui.excalibur.InboxEntryDetailHandler.invoke()", e.getLocalizedMessage(), 3 );
			e.printStackTrace();
			// Every failure, including XML generation, is wrapped in an ExcaliburException.
			throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
		}
	}
}
