package com.i2.explore.xdapi;

/** Flags shared by notes and attachments that hang on classes or items. */
public interface XDAnnotation
{
	public boolean isAttachedToClass() throws XDException;
	public boolean isAttachedToItem() throws XDException;
	public boolean isPrivate() throws XDException;
}
