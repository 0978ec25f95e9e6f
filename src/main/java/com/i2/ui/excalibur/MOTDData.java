package com.i2.ui.excalibur;

/**
 * One message of the day: the message's object id, the URL that shows it, how often it is shown
 * (A = always, O = once, D = daily) and whether it has been shown in this session.
 */
public class MOTDData
{
	private String m_sMessageID;
	private String m_sMessageURL;
	private String m_sDisplayFrequency;
	private boolean m_bMessageDisplayed = false;

	public MOTDData()
	{
	}

	public String getMessageID()
	{
		return m_sMessageID;
	}

	public void setMessageID(String messageID)
	{
		m_sMessageID = messageID;
	}

	public String getMessageURL()
	{
		return m_sMessageURL;
	}

	public void setMessageURL(String messageURL)
	{
		m_sMessageURL = messageURL;
	}

	public String getDisplayFrequency()
	{
		return m_sDisplayFrequency;
	}

	public void setDisplayFrequency(String displayFrequency)
	{
		m_sDisplayFrequency = displayFrequency;
	}

	public boolean isMessageDisplayed()
	{
		return m_bMessageDisplayed;
	}

	public void setMessageDisplayed(boolean messageDisplayed)
	{
		m_bMessageDisplayed = messageDisplayed;
	}

	/**
	 * Two entries are the same message when their message ids are equal.
	 */
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof MOTDData))
			return false;
		String otherID = ((MOTDData) other).m_sMessageID;
		return m_sMessageID == null ? otherID == null : m_sMessageID.equals(otherID);
	}

	public int hashCode()
	{
		return m_sMessageID == null ? 0 : m_sMessageID.hashCode();
	}
}
