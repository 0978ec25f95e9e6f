/*
 * Declares only getters: a note's label, text, type, language code, creation timestamp as a string
 * and urgency, plus its edit operation, status and message.
 */
package com.i2.explore.xdapi;

/** A text note on a class or an item. */
public interface XDNote extends XDAnnotation
{
	public String getLabel() throws XDException;
	public String getText() throws XDException;
	public XDNoteType getXDNoteType() throws XDException;
	public String getLanguageCode() throws XDException;
	public String getTextCreationTimestamp() throws XDException;
	public boolean isUrgent() throws XDException;
	public XDEditOperationENC getEditOperation() throws XDException;
	public XDEditStatusENC getEditStatus() throws XDException;
	public String getEditMessage() throws XDException;
}
