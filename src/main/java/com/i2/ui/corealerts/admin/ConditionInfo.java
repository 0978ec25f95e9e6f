package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXCondition;

/**
 * One condition in the alert configuration wizard's list. The id is the condition's position in
 * the list. A compound condition refers to the two conditions it joins; a condition that is part
 * of a compound is "pointed".
 */
public class ConditionInfo
{
	public ConditionInfo(int id, AXCondition condition, boolean pointed)
	{
		_id = id;
		_condition = condition;
		_pointed = pointed;
	}

	public int getId()
	{
		return _id;
	}

	public void setId(int id)
	{
		_id = id;
	}

	public AXCondition getCondition()
	{
		return _condition;
	}

	public boolean isCompounded()
	{
		return _compounded;
	}

	public void setCompounded(boolean compounded)
	{
		_compounded = compounded;
	}

	public ConditionInfo getLeftConditionInfo()
	{
		return _left;
	}

	public void setLeftConditionInfo(ConditionInfo left)
	{
		_left = left;
	}

	public ConditionInfo getRightConditionInfo()
	{
		return _right;
	}

	public void setRightConditionInfo(ConditionInfo right)
	{
		_right = right;
	}

	public boolean isPointed()
	{
		return _pointed;
	}

	public void setPointed(boolean pointed)
	{
		_pointed = pointed;
	}

	private int _id;
	private AXCondition _condition = null;
	private boolean _compounded = false;
	private boolean _pointed = false;
	private ConditionInfo _left = null;
	private ConditionInfo _right = null;
}
