/*
 * Turns a navigator tree model into XML: a NavigatorTree element carrying the caller's URLs and
 * the chosen pad's id, then one nested Pad element per node, written by recursion from the root.
 * Only the children of expanded pads are written, so a loaded but collapsed subtree is left out.
 * Session info is added after the tree element closes.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the navigator tree:
 * <pre>
 * &lt;NavigatorTree STATE component invoker applyURL cancelURL current&gt;
 *   &lt;Pad id type className classLabel [pointerName pointerLabel] expanded current folder&gt;
 *     ...child Pads of an expanded pad...
 *   &lt;/Pad&gt;
 * &lt;/NavigatorTree&gt;
 * </pre>
 * type is ROOT, OUTFOLDER, INFOLDER, SUBCLASSFOLDER, OUTGOING, INCOMING or SUBCLASS.
 */
public class NavigatorTreeXMLData extends ExcaliburXMLData
{
	protected XMLData _data = null;
	protected NavigatorTreeModel _model = null;
	protected String _stateId = null;

	public NavigatorTreeXMLData(XMLData data, NavigatorTreeModel model, String stateId, NavigatorTreeComponent handler,
		PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "STATE", _stateId);
		put(attributes, "component", _handler.getComponentName());
		put(attributes, "invoker", _model.getInvoker());
		put(attributes, "applyURL", _model.getApplyURL());
		put(attributes, "cancelURL", _model.getCancelURL());
		// The model sets its current pad to the root when it is built, and select only ever
		// replaces it with another pad, so this id is always present.
		put(attributes, "current", _model.getCurrentNavigatorTreePad().getId());
		data.addStartTag("NavigatorTree", attributes);
		addPad(data, _model.getRootPad());
		data.addEndTag("NavigatorTree");
		addSessionInfo(data, new SessionInfo(_stateId, _model.getReturnHandler()));
	}

	protected void addPad(XMLData data, NavigatorTreePad pad) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("id", pad.getId());
		attributes.put("type", pad.getType().toString());
		XDClass xdClass = pad.getXDClass();
		// A folder carries the class of the class node above it, so folders get className and
		// classLabel too.
		if (xdClass != null)
		{
			put(attributes, "className", xdClass.getDBName());
			put(attributes, "classLabel", xdClass.getLabel());
		}
		// Only OUTGOING and INCOMING pads can have a pointer.
		if (pad.getPointer() != null)
		{
			put(attributes, "pointerName", pad.getPointer().getDBName());
			put(attributes, "pointerLabel", pad.getPointer().getLabel());
		}
		attributes.put("expanded", String.valueOf(pad.isExpanded()));
		attributes.put("folder", String.valueOf(pad.isFolder()));
		// Pads are compared by identity. If the chosen pad lies under a collapsed node, no written
		// Pad is marked current, though the tree's current attribute still names it.
		attributes.put("current", String.valueOf(pad == _model.getCurrentNavigatorTreePad()));
		data.addStartTag("Pad", attributes);
		if (pad.isExpanded())
		{
			for (int i = 0; i < pad.getChildCount(); i++)
				addPad(data, (NavigatorTreePad) pad.getChildAt(i));
		}
		data.addEndTag("Pad");
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		// Hashtable throws on null values, so missing attributes are left out.
		if (value != null)
			attributes.put(name, value);
	}
}
