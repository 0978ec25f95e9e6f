package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;

/**
 * Model of the housekeeping timer edit page: the timer agent (S_TMA_CLASS) being edited, both as
 * row 0 of the item set (for showing its values) and as an AXTimerAgent (for saving).
 */
public class HouseKeepingEditPageModel extends ExcaliburComponentModel
{
	/**
	 * @param handler the component (not kept)
	 */
	public HouseKeepingEditPageModel(XDConnection conn, XDItemSet itemSet, String stateId, String page,
									 String invokerPage, ExcaliburComponent handler)
	{
		super(conn, stateId, page);
		_itemSet = itemSet;
		_invokerPage = invokerPage;
		if (invokerPage != null)
			setReturnHandler(invokerPage);
	}

	public XDItemSet getXDItemSet()
	{
		return _itemSet;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public void setXDClass(XDClass xdClass)
	{
		_xdClass = xdClass;
	}

	/**
	 * @return true when an existing agent is edited
	 */
	public boolean isModify()
	{
		return _modify;
	}

	public void setModify(boolean modify)
	{
		_modify = modify;
	}

	public String getCurrentXDFormName()
	{
		return _currentXDFormName;
	}

	public void setCurrentXDFormName(String formName)
	{
		_currentXDFormName = formName;
	}

	/**
	 * @return the agent to save, or null when the row names no known agent
	 */
	public AXTimerAgent getTimerAgent()
	{
		return _timerAgent;
	}

	public void setTimerAgent(AXTimerAgent timerAgent)
	{
		_timerAgent = timerAgent;
	}

	public String getInvokerPage()
	{
		return _invokerPage;
	}

	private XDItemSet _itemSet = null;
	private XDClass _xdClass = null;
	private boolean _modify = false;
	private String _currentXDFormName = null;
	private AXTimerAgent _timerAgent = null;
	private String _invokerPage = null;
}
