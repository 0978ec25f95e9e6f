package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDOrganizerItem;

/**
 * An organizer folder waiting to be written, with its menu level (for example menu1_1_2: the
 * second folder below the first folder of the top menu).
 */
public class Folder
{
	public XDOrganizerItem _xdOrganizerItem = null;
	public String _level = null;

	public Folder(XDOrganizerItem xdOrganizerItem, String level)
	{
		_xdOrganizerItem = xdOrganizerItem;
		_level = level;
	}
}
