package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.axapi.AXTimerEmailStatusENC;
import com.i2.explore.axapi.AXTimerFileTypeENC;
import com.i2.explore.axapi.AXTimerStatusENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDValue;

/**
 * A timer agent, a row of the timer agent class: the schedule of a timer-based alert (named after
 * the alert) or of a housekeeping job. The values are put on the row as they are set.
 */
public class AXTimerAgentImp extends AXItemImp implements AXTimerAgent
{
	/**
	 * Creates a new, unsaved timer agent, with the default status of the class.
	 */
	public AXTimerAgentImp(XDConnection conn) throws AXException
	{
		super(conn, AXConstants.CLASS_ALERT_TIMER_AGENTS);
	}

	/**
	 * Wraps a row of the timer agent class.
	 */
	public AXTimerAgentImp(XDItem item) throws AXException
	{
		super(item);
	}

	/**
	 * Returns the name of the agent, the alert's name for a timer-based alert.
	 */
	public String getName() throws AXException
	{
		return get(AXConstants.TIMER_PROP_NAME);
	}

	public void setName(String name) throws AXException
	{
		set(AXConstants.TIMER_PROP_NAME, name);
	}

	public String getTimerDayOfMonth() throws AXException
	{
		return get(AXConstants.TIMER_PROP_DAY_OF_MONTH);
	}

	public void setTimerDayOfMonth(String day) throws AXException
	{
		set(AXConstants.TIMER_PROP_DAY_OF_MONTH, day);
	}

	public String getTimerDayOfWeek() throws AXException
	{
		return get(AXConstants.TIMER_PROP_DAY_OF_WEEK);
	}

	public void setTimerDayOfWeek(String day) throws AXException
	{
		set(AXConstants.TIMER_PROP_DAY_OF_WEEK, day);
	}

	public String getTimerYear() throws AXException
	{
		return get(AXConstants.TIMER_PROP_YEAR);
	}

	public void setTimerYear(String year) throws AXException
	{
		set(AXConstants.TIMER_PROP_YEAR, year);
	}

	public String getTimerHour() throws AXException
	{
		return get(AXConstants.TIMER_PROP_HOUR);
	}

	public void setTimerHour(String hour) throws AXException
	{
		set(AXConstants.TIMER_PROP_HOUR, hour);
	}

	public String getTimerMinute() throws AXException
	{
		return get(AXConstants.TIMER_PROP_MINUTE);
	}

	public void setTimerMinute(String minute) throws AXException
	{
		set(AXConstants.TIMER_PROP_MINUTE, minute);
	}

	public void setStartEventDateTime(XDValue dateTime) throws AXException
	{
		setValue(AXConstants.TIMER_PROP_START, dateTime);
	}

	public void setEndEventDateTime(XDValue dateTime) throws AXException
	{
		setValue(AXConstants.TIMER_PROP_END, dateTime);
	}

	public void setTimezone(String timezone) throws AXException
	{
		set(AXConstants.TIMER_PROP_TIMEZONE, timezone);
	}

	public void setSendEmailStatus(AXTimerEmailStatusENC status) throws AXException
	{
		set(AXConstants.TIMER_PROP_SEND_EMAIL, AXUtils.name(status));
	}

	public void setEmail(String email) throws AXException
	{
		set(AXConstants.TIMER_PROP_EMAIL, email);
	}

	public void setTimerType(AXTimerFileTypeENC type) throws AXException
	{
		set(AXConstants.TIMER_PROP_TYPE, AXUtils.name(type));
	}

	public void setTimerStatus(AXTimerStatusENC status) throws AXException
	{
		set(AXConstants.TIMER_PROP_STATUS, AXUtils.name(status));
	}

	private void setValue(String dbName, XDValue value) throws AXException
	{
		try
		{
			_item.setXDValue(prop(dbName), value);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

}
