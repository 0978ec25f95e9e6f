package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The home page of one user: its channels, split into a left and a right column, the user's
 * preferences and the view being shown.
 */
public class HomePageModel extends ExcaliburComponentModel
{
	/**
	 * What the home page shows: the channels, the general preferences (group, locale,
	 * navigation), the user's profile, or the channel settings.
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

		public static final View CHANNELS = new View("CHANNELS");
		public static final View GENERAL = new View("GENERAL");
		public static final View PROFILE = new View("PROFILE");
		public static final View HOMEPAGE = new View("HOMEPAGE");
	}

	private ArrayList m_oAllChannelDatas = new ArrayList();
	private ArrayList m_oLeftChannelDatas = new ArrayList();
	private ArrayList m_oRightChannelDatas = new ArrayList();
	private Preferences m_oPreferences;
	private View m_oView = View.CHANNELS;

	public HomePageModel(XDConnection xdConn, String stateId, String page)
	{
		super(xdConn, stateId, page);
	}

	/**
	 * Adds the channel to the list of all channels and to the column of its position.
	 */
	public void addChannelData(ChannelData cd)
	{
		if (cd == null)
			return;
		m_oAllChannelDatas.add(cd);
		if (cd.getPosition().equals(ChannelData.Position.RIGHT))
			m_oRightChannelDatas.add(cd);
		else
			m_oLeftChannelDatas.add(cd);
	}

	/**
	 * Orders each column by the channels' order; channels of equal order keep their sequence.
	 */
	public void sortChannels()
	{
		Comparator byOrder = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				int order1 = ((ChannelData) o1).getOrder();
				int order2 = ((ChannelData) o2).getOrder();
				return order1 < order2 ? -1 : (order1 == order2 ? 0 : 1);
			}
		};
		Collections.sort(m_oLeftChannelDatas, byOrder);
		Collections.sort(m_oRightChannelDatas, byOrder);
	}

	/**
	 * The live list of every channel, in the order they were added.
	 */
	public ArrayList getAllChannelDatas()
	{
		return m_oAllChannelDatas;
	}

	/**
	 * The live list of the left column.
	 */
	public ArrayList getLeftChannelDatas()
	{
		return m_oLeftChannelDatas;
	}

	/**
	 * The live list of the right column.
	 */
	public ArrayList getRightChannelDatas()
	{
		return m_oRightChannelDatas;
	}

	public Preferences getPreferences()
	{
		return m_oPreferences;
	}

	public void setPreferences(Preferences preferences)
	{
		m_oPreferences = preferences;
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
