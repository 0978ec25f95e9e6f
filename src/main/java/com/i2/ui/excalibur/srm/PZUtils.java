package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;

/**
 * Helpers of the personalization classes.
 */
public class PZUtils
{
	/** Request parameter naming the personalizable entity (S_PZE_NAME). */
	public static final String P_ENTITY_NAME = "PE_NAME";
	/** Request parameter giving the entity type code: CH, SO, CO or UN (CHANNEL when absent). */
	public static final String P_ENTITY_TYPE = "PE_TYPE";
	/** Component whose saved model holds the home page channels. */
	public static final String HOME_PAGE_COMPONENT = "HomePageComponent";

	private PZUtils()
	{
	}

	/**
	 * Finds a property of the form by its DB name, ignoring letter case; a property inserted
	 * through a relation path (for example S_PZH_NAME on the data form) is found as well.
	 *
	 * @throws PersonalizationException when the form has no such property
	 */
	public static XDFormProperty getXDFormProperty(XDForm xdForm, String dbName)
		throws XDException, PersonalizationException
	{
		XDFormProperty property = null;
		try
		{
			property = xdForm.getXDFormPropertyByDBName(dbName);
		}
		catch (XDException e)
		{
			property = null;
		}
		if (property == null)
		{
			XDFormProperty[] properties = xdForm.getXDFormProperties();
			for (int i = 0; properties != null && i < properties.length; i++)
			{
				if (dbName.equalsIgnoreCase(properties[i].getDBName()))
				{
					property = properties[i];
					break;
				}
			}
		}
		if (property == null)
			throw new PersonalizationException("Missing property '" + dbName + "' in the form '"
					+ xdForm.getName() + "'.");
		return property;
	}

	/**
	 * The entity the request names (parameters PE_NAME and PE_TYPE), with its data localized. A
	 * channel shown on the home page of this session is taken from the home page model, so that
	 * changes show there at once and channels read from the home page file can be personalized
	 * too; any other entity is read from the personalization classes.
	 *
	 * @return the entity, or null when the request names none
	 * @throws PersonalizationException when the entity does not exist
	 */
	public static PersonalizableEntity getPersonalizableEntity(PageRequest request) throws Exception
	{
		String name = ExcaliburUtil.getParameter(request, P_ENTITY_NAME);
		if (name == null || name.trim().length() == 0)
			return null;
		name = name.trim();
		PersonalizableEntity.Type type = getType(ExcaliburUtil.getParameter(request, P_ENTITY_TYPE));

		PersonalizableEntity pe = null;
		if (type == PersonalizableEntity.Type.CHANNEL)
			pe = getHomePageChannel(name, request);

		if (pe == null)
		{
			XDConnection conn = UIHelper.getSavedXDConnection(request);
			if (!isDataModelAvailable(conn))
				throw new PersonalizationException("Missing Personalizable Entity : '" + name
						+ "' of the type : '" + type.toString() + "'; the personalization classes are not in the database.");
			pe = new PersonalizableEntity(conn, name, type);
			pe.setType(type);
		}
		pe.useLocalization(request);
		return pe;
	}

	/**
	 * @return the type with the given code (ignoring case); CHANNEL when the code is missing,
	 * UNKNOWN when it is not known
	 */
	public static PersonalizableEntity.Type getType(String code)
	{
		if (code == null || code.trim().length() == 0)
			return PersonalizableEntity.Type.CHANNEL;
		code = code.trim();
		if (code.equalsIgnoreCase(PersonalizableEntity.Type.CHANNEL.toString()))
			return PersonalizableEntity.Type.CHANNEL;
		if (code.equalsIgnoreCase(PersonalizableEntity.Type.SOLUTION.toString()))
			return PersonalizableEntity.Type.SOLUTION;
		if (code.equalsIgnoreCase(PersonalizableEntity.Type.COMPONENT.toString()))
			return PersonalizableEntity.Type.COMPONENT;
		return PersonalizableEntity.Type.UNKNOWN;
	}

	/**
	 * @return true when the connection's database holds the personalization classes
	 */
	public static boolean isDataModelAvailable(XDConnection conn) throws XDException
	{
		if (conn == null)
			return false;
		XDBaseConnection base = (XDBaseConnection) conn;
		return base.getXDClassByDBName("S_PZE_CLASS") != null
				&& base.getXDClassByDBName("S_PZH_CLASS") != null
				&& base.getXDClassByDBName("S_PZD_CLASS") != null
				&& base.getXDClassByDBName("S_PZP_CLASS") != null
				&& base.getXDClassByDBName("S_PZV_CLASS") != null;
	}

	private static PersonalizableEntity getHomePageChannel(String name, PageRequest request)
	{
		Object model = ExcaliburUtil.getModel(HOME_PAGE_COMPONENT, request);
		if (!(model instanceof HomePageModel))
			return null;
		ArrayList channels = ((HomePageModel) model).getAllChannelDatas();
		for (int i = 0; channels != null && i < channels.size(); i++)
		{
			ChannelData cd = (ChannelData) channels.get(i);
			if (name.equalsIgnoreCase(cd.getName()))
				return cd;
		}
		return null;
	}
}
