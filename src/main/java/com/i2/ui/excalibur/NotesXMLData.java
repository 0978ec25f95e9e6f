/*
 * Builds the XML of the notes page from a NotesModel: toXML writes the Notes element with the
 * model's attributes, nests the note types and one Note per note through addNote, then adds the
 * session info. The model's selected note index is shared by the Notes attribute and the per-note
 * selected flag. Alerts are handed to the request after the XML and then cleared from the model.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the notes page:
 * <pre>
 * &lt;Notes objId action presentation readOnly invokerPage selectedIndex [itemCount]&gt;
 *   &lt;NoteTypes&gt;&lt;NoteType label/&gt;...&lt;/NoteTypes&gt;
 *   &lt;Note index label type created urgent [selected]&gt;text&lt;/Note&gt;...
 * &lt;/Notes&gt;
 * &lt;SessionInfo STATE/&gt;
 * </pre>
 * followed by the model's alerts.
 */
public class NotesXMLData extends ExcaliburXMLData
{
	public static final String T_NOTES = "Notes";
	public static final String T_NOTE = "Note";
	public static final String T_NOTETYPES = "NoteTypes";
	public static final String T_NOTETYPE = "NoteType";

	private XMLData _data = null;
	private NotesModel _model = null;
	private String _stateId = null;

	public NotesXMLData(XMLData data, NotesConfigData configData, NotesModel model, String stateId,
		NotesComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		// A null argument falls back to the XMLData given to the constructor.
		if (data == null)
			data = _data;
		Hashtable attributes = new Hashtable();
		XDObject obj = _model.getXDObject();
		if (obj != null && obj.getObjectID() != null)
			attributes.put("objId", obj.getObjectID());
		put(attributes, "action", _model.getAction());
		put(attributes, "presentation", _model.getPresentationName());
		// Written as "true" only when getReadOnly returns 1; any other value gives "false".
		attributes.put("readOnly", String.valueOf(_model.getReadOnly() == 1));
		put(attributes, "invokerPage", _model.getInvokerPage());
		attributes.put("selectedIndex", String.valueOf(_model.getSelectedNoteIndex()));
		// Only bulk-update models report itemCount; a missing item set counts as 0 rows.
		if (_model instanceof BulkUpdateNotesModel)
		{
			XDItemSet itemSet = ((BulkUpdateNotesModel) _model).getXDItemSet();
			attributes.put("itemCount", String.valueOf(itemSet == null ? 0 : itemSet.getNumberOfRows()));
		}
		data.addStartTag(T_NOTES, attributes);

		data.addStartTag(T_NOTETYPES);
		Vector types = _model.getNoteTypes();
		for (int i = 0; types != null && i < types.size(); i++)
		{
			Hashtable typeAttributes = new Hashtable();
			typeAttributes.put("label", String.valueOf(types.elementAt(i)));
			data.addStartTag(T_NOTETYPE, typeAttributes);
			data.addEndTag(T_NOTETYPE);
		}
		data.addEndTag(T_NOTETYPES);

		// Without an object the notes are not read, so Notes then holds only NoteTypes.
		XDNote[] notes = obj == null ? null : _model.getNotes();
		for (int i = 0; notes != null && i < notes.length; i++)
			addNote(data, notes[i], i);
		data.addEndTag(T_NOTES);

		// The state given to the constructor wins; the model's own state is the fallback.
		SessionInfo sessionInfo = new SessionInfo(_stateId != null ? _stateId : _model.getState(), null);
		addSessionInfo(data, sessionInfo);

		Vector alerts = _model.getAlerts();
		if (alerts != null && alerts.size() > 0)
			UIHelper.addAlert(_request, alerts, _model.getExceptions(), _model.getHasError());
		// Cleared after every write, so each alert is shown on one page only.
		_model.resetAlert();
	}

	private void addNote(XMLData data, XDNote note, int index) throws XDException
	{
		Hashtable attributes = new Hashtable();
		attributes.put("index", String.valueOf(index));
		put(attributes, "label", note.getLabel());
		if (note.getXDNoteType() != null)
			put(attributes, "type", note.getXDNoteType().getLabel());
		put(attributes, "created", note.getTextCreationTimestamp());
		attributes.put("urgent", String.valueOf(note.isUrgent()));
		// Indices start at 0, so a selected index of -1 (no note chosen) marks no note; an index
		// of 2 marks the third note.
		if (index == _model.getSelectedNoteIndex())
			attributes.put("selected", "true");
		String text = note.getText();
		data.addString(T_NOTE, text == null ? "" : text, attributes);
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		// Null values are skipped because Hashtable throws on a null value.
		if (value != null)
			attributes.put(name, value);
	}
}
