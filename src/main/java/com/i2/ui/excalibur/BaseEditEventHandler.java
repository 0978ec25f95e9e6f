/*
 * Provides the shared edit-form plumbing for item edit event handlers. Each step gets the session
 * model through getSavedModel, which throws when the subclass's getModel returns null. beforeToXML
 * runs doSetupXDForm so the hidden and read-only hooks can adjust the model before it is rendered.
 * Value writes go through setXDItemSetValue, which records failures on the model and reverts the
 * cell. The pointer helpers set or clear a pointer on a row and copy or clear its primary keys
 * recursively. Most property scans pick their column list from the component config's
 * isShowSubordinates flag and skip hidden properties.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassUsageENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDPatternTypeENC;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.Vector;

/**
 * Base handler for item edit.
 */
public abstract class BaseEditEventHandler extends ExcaliburEventHandler {
	public BaseEditEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	 * Wraps the abstract getModel so callers never get null; a missing model, such as after
	 * session expiry, becomes an ExcaliburException naming the component.
	 */
	protected BaseEditModel getSavedModel(String curStateId,
			PageRequest request) throws Exception {
		BaseEditModel model = getModel(curStateId, request);
		if (model == null) {
			throw new ExcaliburException("Model not available for : " + _handler.getComponentName()+ ".Session has probably expired");	
		}
		return model;
	}

	public abstract BaseEditModel getModel(String curStateId,
			PageRequest request) throws Exception;

	/**
	 * Any failure, checked or not, is wrapped because this method may only throw
	 * ExcaliburException.
	 */
	public ExcaliburComponentModel beforeToXML(String event, String curStateId,
			PageRequest request, ExcaliburComponentModel model)
			throws ExcaliburException {
		try {
			return doSetupXDForm(curStateId, request);
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}

	public BaseEditModel doSetupXDForm(String curStateId, PageRequest request)
			throws Exception {
		// The first lookup fails early if the model is gone; the model finally returned is the one
		// from doSetReadOnlyProperties, so an override returning a different model decides what is
		// rendered.
		BaseEditModel model = getSavedModel(curStateId, request);
		model = doSetHiddenProperties(curStateId, request);
		model = doSetReadOnlyProperties(curStateId, request);
		return model;
	}

	/**
	 * Hook for subclasses; the base version returns the saved model unchanged, as does
	 * doSetReadOnlyProperties.
	 */
	public BaseEditModel doSetHiddenProperties(String curStateId,
			PageRequest request) throws Exception {
		BaseEditModel model = getSavedModel(curStateId, request);
		return model;
	}

	public BaseEditModel doSetReadOnlyProperties(String curStateId,
			PageRequest request) throws Exception {
		BaseEditModel model = getSavedModel(curStateId, request);
		return model;
	}

	/**
	 * Keeps only the first EDIT form descriptor for each label, in the class's order; e.g. labels
	 * [A, B, A] give [A, B]. The result is null, never empty, when the class is null, has no
	 * descriptors or keeps none.
	 */
	protected Vector getUniqueXDFormDescriptors(XDClass xdClass)
			throws XDException {
		XDFormDescriptor[] viewTypes = null;
		Vector currentViewTypes = new Vector();
		boolean existFlag = false;
		String viewNameAtx = null;
		if (xdClass == null)
			return null;
		viewTypes = xdClass.getXDFormDescriptors(XDFormTypeENC.EDIT);
		if (viewTypes == null)
			return null;
		for (int x = 0; x < viewTypes.length; x++) {
			existFlag = false;
			viewNameAtx = viewTypes[x].getLabel();
			for (int y = 0; y < currentViewTypes.size(); y++) {
				XDFormDescriptor xdFormDescriptor = (XDFormDescriptor) currentViewTypes
						.elementAt(y);
				if (xdFormDescriptor.getLabel().equals(viewNameAtx)) {
					existFlag = true;
					break; // in viewTypesList already
				}
			}
			if (!existFlag)
				currentViewTypes.addElement(viewTypes[x]);
		}
		// Callers must test for null, since an empty vector is never returned.
		if (currentViewTypes.size() <= 0) {
			return null;
		} else {
			return currentViewTypes;
		}
	}

	/**
	 * Returns true when the value was unchanged or was stored, and false when the item set
	 * rejected it. With ignoreError the model is left untouched, but the cell is still reverted.
	 */
	protected boolean setXDItemSetValue(BaseEditModel model, int row,
			XDFormProperty prop, String value, XDUOM uom, boolean ignoreError)
			throws XDException {
		XDItemSet itemSet = model.getXDItemSet();
		XDConnection con = model.getXDConnection();
		XDValue xdValue = null;
		String propLabel = prop.getLabel();
		Locale locale = ((XDBaseConnection) con).getXDLocaleInfo().getLocale();

		try {
			/*
			 * get the old value before setting the new one. If they are same,
			 * return without any action.
			 */
			String oldValue = itemSet.getStringValue(row, prop);
			// The shortcut needs both strings non-null: old "5" and new "5" return true without a
			// write, while a null old or new value always goes on to setStringValue.
			if (oldValue != null && value != null && oldValue.equals(value)) {
				// both not null
				return true;
			}
			xdValue = new XDValue(value, uom);
			itemSet.setStringValue(row, prop, value, uom);
			xdValue = itemSet.getXDValue(0, prop); // in case setStringValue
													// converted
		} catch (XDException e) {
			// The alert becomes the property label, "::" and the localized message, e.g. "Qty::
			// ...". The exception and the error flag are stored so the page can report it.
			if (!ignoreError) {
				String alert = model.getAlert();
				alert = propLabel + ":: "
						+ e.getLocalizedMessage(locale);
				model.setAlert(alert);
				model.setException(e);
				model.setHasError(true);
			}
			// Reverting is best effort; a failure here is swallowed so the original error still
			// yields false.
			try {
				// revert the value so save does not get bogged down by
				// errors in this itemset
				itemSet.revertValue(row, prop);
			} catch (XDException eignore) {
				// ignore
			}
			return false;
		}
		return true;
	}

	BaseEditModel doDefault(String curStateId, PageRequest request)
			throws Exception {
		BaseEditModel model = getSavedModel(curStateId, request);
		return model;
	}

	/**
	 * Only the model's state is reset to the current state id; the item set is read but left as it
	 * is.
	 */
	public BaseEditModel doCancelItemSelection(String curStateId,
			PageRequest request) throws Exception {
		BaseEditModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		model.setState(curStateId);
		return model;
	}

	/**
	 * Chooses the form by fallback: the named edit form when formName is given, otherwise the
	 * preferred EDIT form, otherwise the detail edit form.
	 */
	protected XDItemSet getXDItemSet(XDClass xdClass, String formName,
			String patternName) throws XDException {
		XDForm xdForm = null;
		if (formName != null)
			xdForm = xdClass.getEditXDFormByName(formName);
		if (xdForm == null)
			xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT,
					false);
		if (xdForm == null) {
			xdForm = xdClass.getDetailEditXDForm();
		}

		XDItemSet xdItemSet = xdForm.getXDItemSet();
		return xdItemSet;
	}

	/**
	 * Sets the pointer column matching pointerAlias on the given row to the object selectedObjId.
	 * It then loads that object through the pointed class's detail form and copies its key values
	 * into this item set, so a later save carries them. rowIndex is parsed with Integer.parseInt,
	 * so non-numeric text throws NumberFormatException.
	 */
	void populatePointer(PageRequest request, XDItemSet xdItemSet,
			String rowIndex, String pointerAlias, String selectedObjId)
			throws Exception {
		if (Output.Debug)
			Output.write("Populating Pointer alias:" + pointerAlias
					+ " with value:" + selectedObjId);
		XDForm form = xdItemSet.getXDForm();

		// Get the selected pointer
		XDFormProperty[] columns = null;
		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		// Pointers on subordinate properties can be found only when the config includes
		// subordinates.
		if (configData.isShowSubordinates()) {
			columns = form.getXDFormProperties(true);
		} else {
			columns = form.getXDFormProperties();
		}
		XDFormProperty selectedPointer = null;
		// The first pointer column whose unique identification string equals the alias wins;
		// non-pointer columns with that alias are ignored.
		for (int i = 0; i < columns.length; i++) {

			XDFormProperty column = columns[i];
			if ((((XDProperty) column).isPointer())
					&& column.getUniqueIdentificationString().equals(
							pointerAlias)) {
				selectedPointer = column;
				break;
			}
		}
		// An unknown alias stops here, before the item set is changed.
		if (selectedPointer == null) {
			throw new ExcaliburException("No Pointer found for alias:"
					+ pointerAlias);
		}

		// Get the pointed XDObject
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDObject pointedItem = ((XDBaseConnection) conn).getXDObject(selectedObjId);

		// Set the pointer in the itemset
		int row = Integer.parseInt(rowIndex);
		xdItemSet.setPointerValue(row, selectedPointer, pointedItem);

		// Get the full itemSet for the pointed XDObject
		XDClass pointedClass = ((XDProperty) selectedPointer)
				.getPointedAtXDClass();
		XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
		// Hidden properties are exposed so that key columns which are hidden still appear in the
		// pointed form and can be read.
		formOptions.setExposeHiddenProperties(true);
		XDForm pointedDetailForm = pointedClass.getDetailEditXDForm(formOptions);
		XDItemSet pointedItemSet = pointedDetailForm.getXDItemSet();

		// Get the pkey values from the pointed item and insert into the itemset
		// of this item. (so subsequent save will have them)
		pointedItemSet.insertRowAtBeginning();
		pointedItemSet.setXDObject(0, pointedItem);
		pointedItemSet.fetchValues(0);

		copyPointerValues(xdItemSet, selectedPointer, pointedItemSet, row);
	}

	/**
	 * For each primary key of the pointer, finds the pointed form's property with the same DB name
	 * and copies its value. When the pointer has no keys, nothing is copied.
	 */
	protected void copyPointerValues(XDItemSet itemSet,
			XDFormProperty selectedPointer, XDItemSet pointedItemSet,
			int rowIndex) throws Exception {
		XDProperty[] pkeys = ((XDProperty) selectedPointer).getPointedPrimaryKeys();
		XDForm pointedForm = pointedItemSet.getXDForm();

		if (pkeys != null) {
			// this pointer has child pkey pointers

			for (int i = 0; i < pkeys.length; i++) {
				XDFormProperty pkey = (XDFormProperty) pkeys[i];
				String pkeyDBName = ((XDProperty) pkey).getDBName();
				// A key with no match by DB name yields null, and copyPointerValue then writes
				// null into that key.
				XDFormProperty pointedPKey = pointedForm
						.getXDFormPropertyByDBName(pkeyDBName);
				copyPointerValue(itemSet, pointedItemSet, pkey, pointedPKey,
						rowIndex);
			}
		}
	}

	/**
	 * Writes the pointed key's row-0 string into the row. When the key is itself a pointer, it
	 * recurses over that pointer's own primary keys, pairing each one with its counterpart by DB
	 * name, down to keys that are not pointers. E.g. key K pointing to a class keyed by A and B
	 * writes K, then A, then B.
	 */
	protected void copyPointerValue(XDItemSet itemSet,
			XDItemSet pointedItemSet, XDFormProperty selectedPKey,
			XDFormProperty pointedPKey, int rowIndex) throws Exception {

		// Get the corresponding pkey of the pointer pointed property
		// And loop through it all the way down till you get a full pkey value

		String pointedPKeyValue = null;
		if (pointedPKey != null) {
			pointedPKeyValue = pointedItemSet.getStringValue(0, pointedPKey);
			if (Output.Debug)
				Output.write("Setting Pointer PKey "
						+ pointedPKey.getLabel() + "=" + pointedPKeyValue);
		}

		// A null pointedPKey clears this key to null.
		itemSet.setStringValue(rowIndex, selectedPKey, pointedPKeyValue);

		if (((XDProperty) selectedPKey).isPointer()) {
			XDProperty[] pkeys = ((XDProperty) selectedPKey)
					.getPointedPrimaryKeys();
			if (pkeys != null) {
				// this pointer has child pkey pointers

				for (int i = 0; i < pkeys.length; i++) {
					XDFormProperty pkey = (XDFormProperty) pkeys[i];
					String pkeyDBName = ((XDProperty) pkey).getDBName();
					// Child keys are filled only when the pointed key is also a pointer; otherwise
					// they keep their current values.
					if (pointedPKey != null
							&& (((XDProperty) pointedPKey).isPointer())) {
						XDFormProperty ptdPKey = (XDFormProperty) ((XDProperty) pointedPKey)
								.getPointedPrimaryKeyByDBName(pkeyDBName);
						copyPointerValue(itemSet, pointedItemSet, pkey,
								ptdPKey, rowIndex);
					}
				}
			}
		}
	}

	/**
	 * Searches the expanded, visible properties for the alias and returns null when none match,
	 * including when the only match is hidden. selectedAlias must be non-null because equals is
	 * called on it.
	 */
	protected XDProperty getXDPropertyGivenAlias(BaseEditModel model,
			String selectedAlias) throws XDException {
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();
		XDProperty selectedProp = null;
		// Get the selected property
		XDFormProperty[] columns = null;
		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		if (configData.isShowSubordinates()) {
			columns = xdform.getExpandedXDFormProperties(true, true);
		} else {
			columns = xdform.getExpandedXDFormProperties(true);
		}

		for (int i = 0; i < columns.length; i++) {

			XDFormProperty column = columns[i];

			// skip hidden properties
			if (((XDProperty) column).isHidden()
					|| ((XDProperty) column).isHiddenFromDisplay())
				continue;

			String alias = column.getUniqueIdentificationString();
			if (selectedAlias.equals(alias)) {
				selectedProp = column;
				break;
			}
		}

		return selectedProp;
	}

	/**
	 * Applies the first EDIT pattern with the given label to every row, or only to row 0; when no
	 * pattern matches, nothing happens.
	 */
	protected void applyPattern(String patternName, XDItemSet xdItemSet,
			boolean fullItemSet) throws XDException {
		XDPatternDescriptor[] pdes = xdItemSet.getXDForm()
				.getXDPatternDescriptors();
		for (int i = 0; i < pdes.length; i++) {
			if (pdes[i].getType().equals(XDPatternTypeENC.EDIT)
					&& pdes[i].getLabel().equals(patternName)) {
				if (fullItemSet) {
					for (int j = 0; j < xdItemSet.getNumberOfRows(); j++) {
						xdItemSet.getXDItem(j).applyPattern(pdes[i]);
					}
				} else {
					xdItemSet.getXDItem(0).applyPattern(pdes[i]);
				}
				break;
			}
		}
	}

	/**
	 * Writes each visible property's default into the row, or null when it has no default, so
	 * current values are overwritten. ignoreError makes failing defaults revert silently, without
	 * an alert.
	 */
	protected void applyDefaultValues(BaseEditModel model, int row)
			throws XDException {
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();
		XDFormProperty[] columns = null;
		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		if (configData.isShowSubordinates()) {
			columns = xdform.getXDFormProperties(true);
		} else {
			columns = xdform.getXDFormProperties();
		}

		for (int i = 0; i < columns.length; i++) {

			XDFormProperty column = columns[i];
			// skip hidden properties
			if (((XDProperty) column).isHidden()
					|| ((XDProperty) column).isHiddenFromDisplay())
				continue;
			XDUOM defaultUom = null;
			String value = null;
			XDValue defaultVal = ((XDProperty) column).getDefaultXDValue();
			if (defaultVal != null) {
				value = defaultVal.getString();
				defaultUom = defaultVal.getXDUOM();
				// The default's unit is recorded on the model so the value is shown in that unit.
				if(defaultUom!=null)
					model.setDisplayUOM(column, defaultUom);
			}
			boolean ignoreError = true;
			setXDItemSetValue(model, row, column, value, defaultUom, ignoreError);
		}
	}

	/**
	 * Stores the selected item as the parent for notes and returns the URL of
	 * the configured notes page.
	 */
	protected String doNotes(String curStateId, PageRequest request,
			XDItem selectedItem) throws Exception {
		ExcaliburUtil.setStateAttribute(curStateId, request, "NotesItem",
				selectedItem);
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		String nextPage = configData.getNotesDestination();
		// E.g. state "S1" and page "P" give the query "STATE=S1&invokerPage=P" for the notes
		// page's load event.
		String url = UIHelper.createPageURL(request, nextPage, "load", "STATE="
				+ curStateId + "&invokerPage=" + page);
		return url;
	}

	/**
	 * Stores the selected item for attachments and returns the URL of the
	 * configured attachments page.
	 */
	protected String doAttachments(String curStateId, PageRequest request,
			XDItem selectedItem) throws Exception {
		// The state key differs from doNotes ("attachment_item" versus "NotesItem"), so the
		// attachments page must read this key.
		ExcaliburUtil.setStateAttribute(curStateId, request, "attachment_item",
				selectedItem);
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		String nextPage = configData.getAttachmentsDestination();
		String url = UIHelper.createPageURL(request, nextPage, "load", "STATE="
				+ curStateId + "&invokerPage=" + page);
		return url;

	}

	/**
	 * @param xdItemSet
	 * @return true if a class in the class hierarchy of xdItemSet is rootless
	 * @throws XDException
	 */
	public boolean isInRootlessClassHierarchy(XDItemSet xdItemSet)
			throws XDException {
		// the class heirarchy of the xdItemSet can include rootless classes
		XDClass xdc = xdItemSet.getXDForm().getBaseXDClass();
		// Walks from the form's base class up through getParent until null, returning true at the
		// first class with either rootless usage.
		while (xdc != null) {
			if (xdc.getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES
					|| xdc.getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES)
				return true;
			xdc = xdc.getParent();
		}
		return false;
	}

	/**
	 * Finds the first visible property with the alias and clears it; an unknown or hidden alias
	 * leaves the item set unchanged.
	 */
	protected void clearPointer(XDItemSet itemSet, String ptrAlias, int rowIndex)
			throws Exception {
		XDForm xdform = itemSet.getXDForm();
		XDFormProperty[] columns = null;
		BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
				.getConfigDataSource();
		if (configData.isShowSubordinates()) {
			columns = xdform.getXDFormProperties(true);
		} else {
			columns = xdform.getXDFormProperties();
		}

		for (int i = 0; i < columns.length; i++) {

			XDFormProperty column = columns[i];
			// skip hidden properties
			if (((XDProperty) column).isHidden()
					|| ((XDProperty) column).isHiddenFromDisplay())
				continue;
			if (column.getUniqueIdentificationString().equals(ptrAlias)) {
				clearPointer(itemSet, column, rowIndex);
				break;
			}
		}
	}

	/**
	 * Nulls the pointer, then each of its primary keys, recursing into keys that are pointers so
	 * nested keys are cleared as well.
	 */
	protected void clearPointer(XDItemSet itemSet, XDFormProperty column,
			int rowIndex) throws Exception {
		itemSet.setPointerValue(rowIndex, column, null);
		// Clear pks derived from the pointer property
		XDProperty[] pkeys = ((XDProperty) column).getPointedPrimaryKeys();
		for (int j = 0; pkeys != null && j < pkeys.length; j++) {
			XDFormProperty pkey = (XDFormProperty) pkeys[j];
			itemSet.setStringValue(rowIndex, pkey, null);
			if (((XDProperty) pkey).isPointer()) {
				clearPointer(itemSet, pkey, rowIndex);
			}
		}

	}
	/*
	 * Externally derived properties (both parent and child) are usually edited
	 * with a edit component and can become stale if the associated parent is
	 * changed. This method 'forgets' the values of the property to prepare for
	 * a pull of actual values after save.
	 */
	protected void clearExternallyDerivedProperties(XDItemSet itemSet) throws Exception {
	    XDForm xdform = itemSet.getXDForm();
	    XDFormProperty[] columns = null;
	    boolean retVal = true;
	    BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
		    .getConfigDataSource();
	    if (configData.isShowSubordinates()) {
		columns = xdform.getXDFormProperties(true);
	    } else {
		columns = xdform.getXDFormProperties();
	    }

	    for (int i = 0; i < columns.length; i++) {

		XDFormProperty column = columns[i];
		// skip hidden properties
		if (((XDProperty) column).isHidden()
			|| ((XDProperty) column).isHiddenFromDisplay())
		    continue;

		// Only row 0 and only visible externally derived properties are cleared.
		if (((XDProperty) column).isDerivedExternally()) {
		    itemSet.setStringValue(0, column, null);
		}
	    }
	}

	/*
	 * Externally derived properties (both parent and child) are usually edited
	 * with a edit component and can become stale if the associated parent is
	 * changed. This method 'revert's the values which otherwise might be set
	 * to empty.
	 */
	protected void revertExternallyDerivedProperties(XDItemSet itemSet) throws Exception {
	    XDForm xdform = itemSet.getXDForm();
	    XDFormProperty[] columns = null;
	    boolean retVal = true;
	    BaseEditConfigData configData = (BaseEditConfigData) ((BaseEditComponent) _handler)
		    .getConfigDataSource();
	    if (configData.isShowSubordinates()) {
		columns = xdform.getXDFormProperties(true);
	    } else {
		columns = xdform.getXDFormProperties();
	    }

	    for (int i = 0; i < columns.length; i++) {

		XDFormProperty column = columns[i];
		// skip hidden properties
		if (((XDProperty) column).isHidden()
			|| ((XDProperty) column).isHiddenFromDisplay())
		    continue;

		// Like the clearing method, this reverts only row 0 and only visible externally derived
		// properties.
		if (((XDProperty) column).isDerivedExternally()) {
		    itemSet.revertValue(0, column);
		}
	    }
	}

}
