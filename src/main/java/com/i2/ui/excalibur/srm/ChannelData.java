package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDItem;

import org.jdom.Element;

/**
 * A home page channel: a personalizable entity of type CHANNEL. Its settings are personalization
 * data of the entity, read on every call so that merged form input takes effect at once:
 * "channelhandler" (the ChannelHandler class that writes the content), "expandurl" (a page that
 * shows more), "batchsize" (rows to show), "position" (LEFT or RIGHT column) and "order" (place
 * within the column).
 */
public class ChannelData extends PersonalizableEntity
{
	public static final String PD_CHANNEL_HANDLER = "channelhandler";
	public static final String PD_EXPAND_URL = "expandurl";
	public static final String PD_BATCH_SIZE = "batchsize";
	public static final String PD_POSITION = "position";
	public static final String PD_ORDER = "order";

	/** Rows a channel shows when its batch size is missing or not a number. */
	public static final int DEFAULT_BATCH_SIZE = 10;

	/**
	 * The column a channel is shown in.
	 */
	public static class Position
	{
		private String m_sPosition;

		private Position(String position)
		{
			m_sPosition = position;
		}

		public String toString()
		{
			return m_sPosition;
		}

		public static final Position LEFT = new Position("LEFT");
		public static final Position RIGHT = new Position("RIGHT");
	}

	/**
	 * Builds the channel from a channel element of the home page file, for example
	 * &lt;Channel name="alerts" displayLabel="Alerts"&gt; with PersonalizationData children.
	 */
	public ChannelData(Element channelElement) throws PersonalizationException
	{
		super(channelElement);
		m_oType = Type.CHANNEL;
	}

	/**
	 * Builds the channel from its S_PZE_CLASS row, with the data that applies to the user.
	 */
	public ChannelData(XDItem pzeItem) throws Exception
	{
		super(pzeItem);
		m_oType = Type.CHANNEL;
	}

	/**
	 * @return RIGHT when the "position" data is RIGHT (any letter case), else LEFT
	 */
	public Position getPosition()
	{
		String position = getDataValue(PD_POSITION);
		if (position != null && position.trim().equalsIgnoreCase(Position.RIGHT.toString()))
			return Position.RIGHT;
		return Position.LEFT;
	}

	/**
	 * @return the "order" data as a number; channels without one sort last
	 */
	public int getOrder()
	{
		return getIntValue(PD_ORDER, Integer.MAX_VALUE);
	}

	/**
	 * @return the "batchsize" data as a number, else DEFAULT_BATCH_SIZE
	 */
	public int getBatchSize()
	{
		int batchSize = getIntValue(PD_BATCH_SIZE, DEFAULT_BATCH_SIZE);
		if (batchSize <= 0)
			return DEFAULT_BATCH_SIZE;
		return batchSize;
	}

	/**
	 * @return the class name of the channel's handler, or null when the channel has none
	 */
	public String getChannelHandler()
	{
		String handler = getDataValue(PD_CHANNEL_HANDLER);
		if (handler == null || handler.trim().length() == 0)
			return null;
		return handler.trim();
	}

	/**
	 * @return the URL of the page that shows the channel in full, or null
	 */
	public String getExpandURL()
	{
		String url = getDataValue(PD_EXPAND_URL);
		if (url == null || url.trim().length() == 0)
			return null;
		return url.trim();
	}

	/**
	 * @return the label to show: the localized label, else the display label, else the name
	 */
	public String getTitle()
	{
		String title = getLocalizedDisplayLabel();
		if (title == null || title.length() == 0)
			title = getDisplayLabel();
		if (title == null || title.length() == 0)
			title = getName();
		return title;
	}

	/**
	 * Creates the channel's handler and hands it this channel.
	 */
	public ChannelHandler createChannelHandler() throws ChannelException
	{
		String className = getChannelHandler();
		if (className == null)
			return null;
		try
		{
			ChannelHandler handler = (ChannelHandler) Class.forName(className).newInstance();
			handler.setChannelData(this);
			return handler;
		}
		catch (Exception e)
		{
			throw new ChannelException("Channel '" + getName() + "': cannot create the channel handler '"
					+ className + "': " + e);
		}
	}

	private String getDataValue(String name)
	{
		PersonalizationData pd = getPersonalizationData(name);
		return pd == null ? null : pd.getValue();
	}

	private int getIntValue(String name, int defaultValue)
	{
		String value = getDataValue(name);
		if (value == null)
			return defaultValue;
		try
		{
			// NUMERIC data may be stored as "10" or "10.0"
			return (int) Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
