package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.common.UIHandler;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * The message of the day page. Without an event (or with "load") it reads the user's messages
 * and shows the first; "next" shows the following one; after the last message, or on "close",
 * it records the messages shown and sends the browser to the home page (MOTDHandler.HomePage).
 * With no message to show it goes to the home page at once. Writes
 * &lt;MOTD hasNext="..." homePage="..."&gt;&lt;Message id url frequency/&gt;&lt;/MOTD&gt;.
 */
public class MOTDHandler implements UIHandler
{
	/** Session attribute holding the messages being shown. */
	public static final String ATTR_MODEL = "MOTDHandler.MOTDModel";

	public static final String T_MOTD = "MOTD";
	public static final String T_Message = "Message";

	public MOTDHandler()
	{
	}

	public void invoke(PageRequest request) throws Exception
	{
		if (!UIHelper.checkLoggedIn(request))
			return;

		String event = request.getParameter("EVENT");
		MOTDModel model = (MOTDModel) request.getSessionAttribute(ATTR_MODEL);

		if (event == null || event.equalsIgnoreCase("load") || model == null)
		{
			XDConnection conn = UIHelper.getSavedXDConnection(request);
			model = new MOTDModel(conn);
			model.setFirstMOTD();
			request.setSessionAttribute(ATTR_MODEL, model);
			if (model.getNextMOTD() == null)
			{
				finish(model, request);
				return;
			}
		}
		else if (event.equalsIgnoreCase("next"))
		{
			// After the last message "next" ends the messages, so that the last one is recorded
			// as shown too.
			if (!model.hasNextMOTD())
			{
				finish(model, request);
				return;
			}
			model.setNextMOTD();
			if (model.getNextMOTD() == null)
			{
				finish(model, request);
				return;
			}
		}
		else if (event.equalsIgnoreCase("close"))
		{
			finish(model, request);
			return;
		}

		toXML(request.getXMLData(), model, getHomePage());
	}

	/**
	 * Records the messages shown, forgets the model and goes to the home page.
	 */
	protected void finish(MOTDModel model, PageRequest request) throws Exception
	{
		model.updateLastDisplayDate();
		request.getServletRequest().getSession().removeAttribute(ATTR_MODEL);
		UIHelper.redirect(request, UIHelper.createPageURL(request, getHomePage(), null, null));
	}

	protected void toXML(XMLData data, MOTDModel model, String homePage)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("hasNext", String.valueOf(model.hasNextMOTD()));
		attributes.put("homePage", homePage);
		data.addStartTag(T_MOTD, attributes);
		MOTDData motd = model.getNextMOTD();
		if (motd != null)
		{
			attributes = new Hashtable();
			put(attributes, "id", motd.getMessageID());
			put(attributes, "url", motd.getMessageURL());
			put(attributes, "frequency", motd.getDisplayFrequency());
			data.addStartTag(T_Message, attributes);
			data.addEndTag(T_Message);
		}
		data.addEndTag(T_MOTD);
	}

	/**
	 * @return the page shown after the messages (MOTDHandler.HomePage), HomePage by default
	 */
	protected String getHomePage()
	{
		String page = new MOTDConfigData().getHomePage();
		if (page == null || page.trim().length() == 0)
			return "HomePage";
		return page.trim();
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}
}
