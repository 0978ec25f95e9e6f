package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDValue;

/**
 * A timer agent: a schedule that runs a timer-based alert or a housekeeping job, and mails its
 * result as set.
 */
public interface AXTimerAgent extends AXItem, AXPersistableItem
{
	/**
	 * Names the agent; the agent of a timer-based alert bears the alert's name.
	 */
	public void setName(String name) throws AXException;

	public String getTimerDayOfMonth() throws AXException;

	public void setTimerDayOfMonth(String day) throws AXException;

	public String getTimerDayOfWeek() throws AXException;

	public void setTimerDayOfWeek(String day) throws AXException;

	public String getTimerYear() throws AXException;

	public void setTimerYear(String year) throws AXException;

	public String getTimerHour() throws AXException;

	public void setTimerHour(String hour) throws AXException;

	public String getTimerMinute() throws AXException;

	public void setTimerMinute(String minute) throws AXException;

	public void setStartEventDateTime(XDValue dateTime) throws AXException;

	public void setEndEventDateTime(XDValue dateTime) throws AXException;

	public void setTimezone(String timezone) throws AXException;

	public void setSendEmailStatus(AXTimerEmailStatusENC status) throws AXException;

	public void setEmail(String email) throws AXException;

	public void setTimerType(AXTimerFileTypeENC type) throws AXException;

	public void setTimerStatus(AXTimerStatusENC status) throws AXException;
}
