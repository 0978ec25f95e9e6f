/*
 * Declares a catalogue user's profile as an XDObject through getters only: name parts and
 * printable name, contact and postal details, active status, password warning days, the superuser
 * flag, and group memberships with a preferred group. Each getter may throw XDException.
 */
package com.i2.explore.xdapi;

/** A user of the catalogue. */
public interface XDUser extends XDObject
{
	public String getLabel() throws XDException;
	public String getFirstName() throws XDException;
	public String getMiddleName() throws XDException;
	public String getLastName() throws XDException;
	public String getPrintableName() throws XDException;
	public String getEmail() throws XDException;
	public String getFax() throws XDException;
	public String getTelephoneNumber() throws XDException;
	public String[] getStreetAddress() throws XDException;
	public String getCity() throws XDException;
	public String getState() throws XDException;
	public String getZipCode() throws XDException;
	public String getCountry() throws XDException;
	public String getActiveStatus() throws XDException;
	public int getPasswordWarningDays() throws XDException;
	public boolean isSuperUser() throws XDException;
	public XDGroup[] getXDGroups() throws XDException;
	public XDGroup getPreferredGroup() throws XDException;
}
