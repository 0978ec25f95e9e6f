package com.i2.explore.xdapi;

/** Server services that save and delete a user's queries as organizer items. */
public interface XDCustomService
{
	public void saveQuery(String name, XDForm form, XDPatternDescriptor pattern) throws XDException;
	public void deleteQuery(XDOrganizerItem item, boolean deleteChildren) throws XDException;
}
