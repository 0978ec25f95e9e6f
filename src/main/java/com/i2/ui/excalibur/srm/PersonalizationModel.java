package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

/**
 * The personalizable entity being changed on the personalization page, and the view shown.
 */
public class PersonalizationModel extends ExcaliburComponentModel
{
	/**
	 * What the personalization page shows: the entity's data (DEFAULT) or the administration
	 * view (ADMIN).
	 */
	public static class View
	{
		private String m_sView;

		private View(String view)
		{
			m_sView = view;
		}

		public String toString()
		{
			return m_sView;
		}

		public static final View DEFAULT = new View("DEFAULT");
		public static final View ADMIN = new View("ADMIN");
	}

	private PersonalizableEntity m_oPersonalizableEntity;
	private View m_oView = View.DEFAULT;

	public PersonalizationModel(XDConnection xdConn, String stateId, String page)
	{
		super(xdConn, stateId, page);
	}

	public PersonalizableEntity getPersonalizableEntity()
	{
		return m_oPersonalizableEntity;
	}

	public void setPersonalizableEntity(PersonalizableEntity pe)
	{
		m_oPersonalizableEntity = pe;
	}

	public View getView()
	{
		return m_oView;
	}

	public void setView(View view)
	{
		m_oView = view;
	}
}
