/*
 * Writes a HomePageModel as page XML: toXML opens HomePage, writes the preferences through
 * addPreferences, addUserGroups and addLocales, then the left and right columns through
 * addChannels and addChannel, closes HomePage and appends session info and alerts. The model's
 * view decides what each channel carries: handler output in CHANNELS, its settings in HOMEPAGE,
 * and only its attributes in any other view. Every optional attribute goes through put, which
 * drops null values.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDUser;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Writes the home page:
 * &lt;HomePage view="..."&gt; with &lt;Preferences&gt; (user, groups, locales) and the
 * &lt;LeftChannels&gt;/&lt;RightChannels&gt; columns. In the CHANNELS view each channel holds
 * what its handler writes (or &lt;ChannelError&gt;); in the HOMEPAGE view each channel holds its
 * &lt;PersonalizableEntity&gt; with the data the user can change.
 */
public class HomePageXMLData extends ExcaliburXMLData
{
	public static final String T_HomePage = "HomePage";
	public static final String T_Preferences = "Preferences";
	public static final String T_User = "User";
	public static final String T_UserGroups = "UserGroups";
	public static final String T_UserGroup = "UserGroup";
	public static final String T_Locales = "Locales";
	public static final String T_Locale = "Locale";
	public static final String T_LeftChannels = "LeftChannels";
	public static final String T_RightChannels = "RightChannels";
	public static final String T_Channel = "Channel";
	public static final String T_ChannelContent = "ChannelContent";
	public static final String T_ChannelError = "ChannelError";

	protected XMLData _data = null;
	protected HomePageModel _model = null;
	protected HomePageConfigData _configData = null;
	protected String _stateId = null;

	public HomePageXMLData(XMLData data, HomePageConfigData configData, HomePageModel model, String stateId,
			HomePageComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		// Without a model no HomePage element is written, only session info with no return
		// handler.
		if (_model == null)
		{
			addSessionInfo(data, new SessionInfo(_stateId, null));
			return;
		}

		Hashtable attributes = new Hashtable();
		attributes.put("view", _model.getView().toString());
		attributes.put("component", _handler.getComponentName());
		data.addStartTag(T_HomePage, attributes);

		addPreferences(data, _model.getPreferences());

		// At most one flag is true. For GENERAL or PROFILE both are false, so addChannel writes
		// just each channel's attributes.
		boolean showContent = _model.getView() == HomePageModel.View.CHANNELS;
		boolean showSettings = _model.getView() == HomePageModel.View.HOMEPAGE;
		addChannels(data, T_LeftChannels, _model.getLeftChannelDatas(), showContent, showSettings);
		addChannels(data, T_RightChannels, _model.getRightChannelDatas(), showContent, showSettings);

		data.addEndTag(T_HomePage);

		// Session info goes after HomePage is closed and carries the model's return handler.
		addSessionInfo(data, new SessionInfo(_stateId, _model.getReturnHandler()));

		if (!_model.getAlerts().isEmpty() || !_model.getExceptions().isEmpty())
		{
			// The alerts and exceptions go onto the request and are then reset, so each is shown
			// once.
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
			_model.resetAlert();
		}
	}

	protected void addPreferences(XMLData data, Preferences pref) throws Exception
	{
		// With no preferences the Preferences element is left out entirely.
		if (pref == null)
			return;
		Hashtable attributes = new Hashtable();
		// Booleans are written as the strings "true" or "false".
		attributes.put("closeNavigation", String.valueOf(pref.isCloseNavigation()));
		attributes.put("passwordExpired", String.valueOf(pref.isPasswordExpired()));
		attributes.put("modified", String.valueOf(pref.isModified()));
		attributes.put("userGroupModified", String.valueOf(pref.isUserGroupModified()));
		data.addStartTag(T_Preferences, attributes);

		XDUser user = pref.getXDUser();
		if (user != null)
		{
			attributes = new Hashtable();
			put(attributes, "label", user.getLabel());
			put(attributes, "firstName", user.getFirstName());
			put(attributes, "lastName", user.getLastName());
			put(attributes, "printableName", user.getPrintableName());
			put(attributes, "email", user.getEmail());
			put(attributes, "telephone", user.getTelephoneNumber());
			put(attributes, "fax", user.getFax());
			put(attributes, "city", user.getCity());
			put(attributes, "country", user.getCountry());
			put(attributes, "superUser", String.valueOf(user.isSuperUser()));
			put(attributes, "passwordWarningDays", String.valueOf(user.getPasswordWarningDays()));
			data.addStartTag(T_User, attributes);
			data.addEndTag(T_User);

			// Groups are written only when there is a user. Locales are written in either case.
			addUserGroups(data, user, pref.getCurrentXDGroup());
		}

		addLocales(data, pref);

		data.addEndTag(T_Preferences);
	}

	protected void addUserGroups(XMLData data, XDUser user, XDGroup current) throws XDException
	{
		Hashtable attributes = new Hashtable();
		// The current attribute is left out when the user has no current group.
		if (current != null)
			put(attributes, "current", current.getName());
		data.addStartTag(T_UserGroups, attributes);
		XDGroup[] groups = user.getXDGroups();
		// A null group array gives an empty UserGroups element.
		for (int i = 0; groups != null && i < groups.length; i++)
		{
			attributes = new Hashtable();
			put(attributes, "name", groups[i].getName());
			put(attributes, "label", groups[i].getLabel());
			// Names are compared case-sensitively. With current group "Buyers", only the group
			// named exactly "Buyers" gets selected="yes".
			if (current != null && groups[i].getName() != null && groups[i].getName().equals(current.getName()))
				attributes.put("selected", "yes");
			data.addStartTag(T_UserGroup, attributes);
			data.addEndTag(T_UserGroup);
		}
		data.addEndTag(T_UserGroups);
	}

	/**
	 * One Locale per S_LOC_CLASS row: its S_LOC_ID (the value the LOCALE_ID parameter takes)
	 * and a label; the row whose id names the current locale is marked selected.
	 */
	protected void addLocales(XMLData data, Preferences pref) throws Exception
	{
		String currentId = null;
		Locale currentLocale = null;
		XDLocaleInfo currentInfo = pref.getCurrentXDLocaleInfo();
		if (currentInfo != null && currentInfo.getLocale() != null)
		{
			currentLocale = currentInfo.getLocale();
			currentId = currentLocale.toString();
		}

		Hashtable attributes = new Hashtable();
		put(attributes, "current", currentId);
		data.addStartTag(T_Locales, attributes);

		XDItemSet locales = pref.getLocaleXDItemSet();
		if (locales != null)
		{
			for (int i = 0; i < locales.getNumberOfRows(); i++)
			{
				XDItem item = locales.getXDItem(i);
				// The property is looked up for each row. getXDFormProperty throws
				// PersonalizationException when the form has no S_LOC_ID, which ends toXML.
				XDFormProperty idProperty = PZUtils.getXDFormProperty(item.getXDForm(), "S_LOC_ID");
				String id = item.getStringValue(idProperty);
				// Rows without an id get no Locale element.
				if (id == null)
					continue;
				attributes = new Hashtable();
				attributes.put("id", id);
				attributes.put("label", getLocaleLabel(item, id, currentLocale));
				if (id.equalsIgnoreCase(currentId))
					attributes.put("selected", "yes");
				data.addStartTag(T_Locale, attributes);
				data.addEndTag(T_Locale);
			}
		}
		data.addEndTag(T_Locales);
	}

	private String getLocaleLabel(XDItem item, String id, Locale inLocale)
	{
		try
		{
			// The label is the display name of the row's metamodel locale, in the current locale
			// when one is known. For locale de with current locale en, that gives "German".
			Object metamodel = ((XDObject) item).getMetamodelXDObject();
			if (metamodel instanceof XDLocaleInfo)
			{
				Locale locale = ((XDLocaleInfo) metamodel).getLocale();
				if (locale != null)
					return inLocale == null ? locale.getDisplayName() : locale.getDisplayName(inLocale);
			}
		}
		catch (Exception e)
		{
			// fall back to the id
		}
		// Any failure, including a metamodel that is not an XDLocaleInfo, leaves the id as the
		// label.
		return id;
	}

	protected void addChannels(XMLData data, String tag, ArrayList channels, boolean showContent, boolean showSettings)
	{
		data.addStartTag(tag);
		// A null list gives an empty column element.
		for (int i = 0; channels != null && i < channels.size(); i++)
		{
			ChannelData cd = (ChannelData) channels.get(i);
			addChannel(data, cd, showContent, showSettings);
		}
		data.addEndTag(tag);
	}

	protected void addChannel(XMLData data, ChannelData cd, boolean showContent, boolean showSettings)
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "name", cd.getName());
		put(attributes, "title", cd.getTitle());
		// Type and position are read with an unguarded toString, so both must be non-null.
		put(attributes, "type", cd.getType().toString());
		attributes.put("position", cd.getPosition().toString());
		// An order of Integer.MAX_VALUE leaves the order attribute out.
		if (cd.getOrder() != Integer.MAX_VALUE)
			attributes.put("order", String.valueOf(cd.getOrder()));
		attributes.put("batchSize", String.valueOf(cd.getBatchSize()));
		put(attributes, "expandURL", cd.getExpandURL());
		put(attributes, "handler", cd.getChannelHandler());
		data.addStartTag(T_Channel, attributes);

		if (showSettings)
			cd.toXML(data);

		// Content is written only in the CHANNELS view and only for channels that name a handler.
		if (showContent && cd.getChannelHandler() != null)
		{
			data.addStartTag(T_ChannelContent);
			// The channel writes into an XMLData of its own, which is added to the page only when
			// the channel succeeds; a failing channel does not stop the page, its error is shown
			// in its place.
			ChannelRequest channelRequest = new ChannelRequest(_request);
			try
			{
				ChannelHandler handler = cd.createChannelHandler();
				handler.invoke(channelRequest);
				// This runs only after invoke returns, so the page gets either all of the
				// channel's XML or none of it.
				data.addString(channelRequest.getXMLData().toString(), false);
			}
			catch (Exception e)
			{
				// When the exception has no message, its toString is used. A bare
				// NullPointerException gives "java.lang.NullPointerException".
				data.addString(T_ChannelError, e.getMessage() != null ? e.getMessage() : e.toString());
			}
			data.addEndTag(T_ChannelContent);
		}

		data.addEndTag(T_Channel);
	}

	/**
	 * Null values are skipped because Hashtable.put throws NullPointerException on a null value.
	 */
	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}
}
