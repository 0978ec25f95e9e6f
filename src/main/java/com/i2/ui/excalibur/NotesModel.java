/*
 * Holds the view state of a page showing one object's notes: the action, the presentation style, a
 * read-only flag, the selected note index and draft note text. The constructor loads the
 * connection's note types once, keeping the type array and a vector of their labels in the same
 * order, so later lookups by label need no connection. Notes themselves are not cached; each read
 * fetches them again from the object.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDNoteType;
import com.i2.explore.xdapi.XDObject;

import java.util.Vector;

/**
 *  *
 *  * Stores information of a view that displays an xdobject's notes.
 *  *
 *  
 */

public class NotesModel extends ExcaliburComponentModel {

	public static final String ADD = "add";
	public static final String EDIT = "edit";
	public static final String VIEW = "view";
	public static final String PRESENTATION_LIST = "list";
	public static final String PRESENTATION_POPUP = "popup";
	/**
	*   read only flag: -1 unknown, 1 true, 0 false
	*/
	private int _readOnly = -1;
	/**
	*  Set the read only display flag.
	*/
	public void setReadOnly(String value) {
		// Only the exact strings "true" and "false" change the flag; any other value leaves it as
		// it was, so it stays -1 until a valid value arrives.
		if (value.equals("true"))
			_readOnly = 1;
		else if (value.equals("false"))
			_readOnly = 0;
	}
	/**
	*  Get the read only display flag.
	*/
	public int getReadOnly() {
		return _readOnly;
	}	
	
	/**
	 * 
	 * NotesModel constructor class.
	 * @param xdConn
	 *            Connection used to load the note types
	 * @param stateid
	 *            Model state id
	 * @param pageID
	 *            Page of the model
	 * @param xdObject
	 *            Object whose notes are displayed.
	 */
	public NotesModel(XDConnection xdConn, String stateid, String pageID, XDObject xdObject)
		throws XDException {
		super(xdConn, stateid, pageID);
		_xdObject = xdObject;
		setPresentationName(PRESENTATION_LIST);
		// Note types must load here, because getNoteType and getNoteTypes read the fields this
		// call fills.
		saveNoteTypes(xdConn);
	}
	public String getPresentationName() {
		return _presentationName;
	}
	public void setPresentationName(String presentationName) {
		this._presentationName = presentationName;
	}
	public void setAction(String action) {
		_action = action;
	}
	public String getAction() {
		return _action;
	}	
	
	private void saveNoteTypes(XDConnection xdConnection) throws XDException {
		// The cast throws ClassCastException for a connection that is not an XDBaseConnection.
		_noteTypes = ((XDBaseConnection) xdConnection).getXDNoteTypes();
		_vNotesType = new Vector();
		int i = 0;
		int numNoteTypes = _noteTypes.length;
		for (i= 0; i< numNoteTypes; i++) {
			_vNotesType.addElement(_noteTypes[i].getLabel());
		}
		
	}
	public XDNoteType getNoteType(String noteType) throws XDException {
		
		int i = 0;
		int numNoteTypes = _noteTypes.length;
		for (i= 0; i< numNoteTypes; i++) {
			// Matching is exact and case-sensitive; the first type with an equal label wins, and
			// null means no label matched.
			if (_noteTypes[i].getLabel().equals(noteType)) {
				return _noteTypes[i];
			}
		}
		return null;
	}
	public void setSelectedNoteIndex(int idx) {
		_selectedNoteIndex =idx;	
	}
	public int getSelectedNoteIndex() {
		return _selectedNoteIndex;	
	}
	
	public XDNote getSelectedNote() throws XDException {
		if (_selectedNoteIndex < 0) { 
			return null;
		}
		if (_selectedNoteIndex < 0) { 
			return null;
		}
		XDNote[] notes = getNotes();
		if (notes == null) {
			return null;
		}
		// Rejects indexes past the end, for example index 2 with two notes, since 2 < 3.
		if (notes.length < (_selectedNoteIndex + 1)){
			return null;
		}
		return getNotes()[_selectedNoteIndex];
	}
	
	public XDObject getXDObject() {
		return _xdObject;
	}
	public XDNote[] getNotes() throws XDException {
		XDNote[] xdNotes = _xdObject.getNotes();
		return xdNotes;
	}
	public Vector getNoteTypes() {
		return _vNotesType;
	}	
	public void setUseTextInModel(boolean flag){
		_useTextInModel = flag;
	}
	public boolean isUseTextInModel(){
		return _useTextInModel;
	}
	public void setNoteText(String text) {
		_noteText = text;
	}
	public String getNoteText() {
		return _noteText;
	}		
	public String getInvokerPage() {
		return _invokerPage;
	}
	public void setInvokerPage(String invokerPage) {
		// A null invoker page is stored as "no", so the getter returns null only before the first
		// call.
		if (invokerPage == null)
			_invokerPage = "no";
		else
			_invokerPage = invokerPage;
	}		
	private boolean _useTextInModel = false;
	private String _noteText = "";
	private XDObject _xdObject = null;
	/**
	 * Starts at 0, so the first note counts as selected until another index is set.
	 */
	private int _selectedNoteIndex = 0;
	private Vector _vNotesType = null;
	private XDNoteType[] _noteTypes = null;
	private String _invokerPage;
	private String _action;	
	private String _presentationName = PRESENTATION_LIST;
}
