/*
 * Declares a file hung on a class or an item. It covers attaching and detaching, the pieces of its
 * location (host, base path, subdirectory, file name, full path, URL), its check-in, check-out and
 * revision facts, and storing an image file.
 */
package com.i2.explore.xdapi;

import java.io.File;

/** A file attached to a class or an item. */
public interface XDAttachment extends XDAnnotation
{
	/**
	 * Two attach variants exist: this one returns an XDAttachment, and the next takes a shared
	 * flag and returns nothing.
	 */
	public XDAttachment attachToXDObject(XDObject object) throws XDException;
	public void attachToXDObject(XDObject object, boolean shared) throws XDException;
	public void detach() throws XDException;
	public XDName getBasePath() throws XDException;
	public String getCheckInDate() throws XDException;
	public String getCheckOutDate() throws XDException;
	public String getFileName() throws XDException;
	public String getFileType() throws XDException;
	public String getFullPath() throws XDException;
	public XDName getHostName() throws XDException;
	public String getLabel() throws XDException;
	public String getObjectID() throws XDException;
	public int getPreferenceLevel() throws XDException;
	public String getRevision() throws XDException;
	public String getRevisionDate() throws XDException;
	public String getStatus() throws XDException;
	public String getSubdirectory() throws XDException;
	public String getURL() throws XDException;
	public boolean isAttached() throws XDException;
	public boolean isShared() throws XDException;
	public void putImageFile(File file) throws XDException;
}
