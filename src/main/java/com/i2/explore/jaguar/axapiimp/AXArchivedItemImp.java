/*
 * Wraps one alert-archive record and keeps its archive ID, description, user name and multi-row
 * detail description in sync with it. Both constructors funnel into initialize, which either
 * creates a fresh row in the archive class's detail form or adopts an existing item and, if it is
 * already stored, reads its values back through initializeProps. Setters write simple values
 * straight into the form. The detail text is only cached until saveToDB, which replaces the stored
 * description rows with Base64 chunks before handing off to the superclass save. removeFromDB
 * marks those description rows for deletion before the superclass removal.
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXArchivedItem;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;

import java.util.Locale;

import org.apache.commons.codec.base64.Base64;

public class AXArchivedItemImp extends AXItemImp implements AXArchivedItem {

	/**
	 * Wraps an existing item, so the connection and form are later taken from the item itself
	 * rather than passed in.
	 */
	public AXArchivedItemImp(XDItem item) throws AXException{
		super(item);
		try {
			initialize();
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	/**
	 * Builds a new, unsaved archive item; the connection must be assigned before initialize
	 * because initialize uses it to find the archive class and to read the locale.
	 */
	public AXArchivedItemImp(XDConnection conn) throws AXException{
		try {
			_connection = conn;
			initialize();
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	public String getDescription() throws AXException {
		return _description;
	}

	/**
	 * A null argument only clears the cached field; the value already in the form is left as it
	 * was.
	 */
	public void setDescription(String descr) throws AXException {
		try {
			_description = descr;
			if(null != _description){
				XDFormProperty descrProp = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PROP_DESCR);
				setStringValue(descrProp, _description);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	public String getDetailDescription() throws AXException {
		return _detailDescr;
	}

	/**
	 * Nothing is written to the form here; the flag tells saveToDB to rewrite the description rows
	 * on the next save.
	 */
	public void setDetailDescription(String detail) throws AXException {			
			_detailDescr = detail;
			_isDetailSet = true;
	}

	public String getArchiveId() throws AXException {
		return _archiveId;
	}

	public void setArchiveId(String id) throws AXException {
		try {
			_archiveId = id;
			if(null != _archiveId){
				XDFormProperty archIdProp = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PROP_ID);
				setStringValue(archIdProp, _archiveId);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	public String getUser() throws AXException {
		return _userName;
	}

	public void setUser(String user) throws AXException {
		try {
			_userName = user;
			if(null != _userName){
				// The user is stored through a pointer, so the name is written into the
				// primary-key property of the pointed user record.
				XDFormProperty userPointer = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PTR_USER);
				XDFormProperty uNameProp = (XDFormProperty) userPointer.getPointedPrimaryKeyByDBName("S_USR_NAME");
				setStringValue(uNameProp, _userName);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	/**
	 * Save the contents to the DB
	 * @return	boolean : if the save is succesful 
	 * @throws AXException
	 */
	public boolean saveToDB() throws AXException {
		boolean retVal = false;
		try {
			// Detail rows are touched only when a non-null detail text was set since the last
			// rewrite; otherwise only the superclass save runs.
			if (_detailDescr != null && _isDetailSet){
				XDClass cls = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_ARCHIVE_DESCRIPTION);
				XDForm frm = cls.getDetailXDForm();
				XDFormProperty archivePointer = frm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE);
				_archiveClass = _form.getOwningXDClass();	        
				XDRelationPath relPath = _archiveClass.getInitialXDRelationPath();
				relPath = relPath.getXDRelationPathIn(archivePointer);
				XDForm[] relForms = _form.getRelatedXDForms();
				XDForm relForm = null;
				boolean exists = false;

				// Reuses a related form already attached to this form when its relation path
				// prints the same as the one just built; if several match, the last one wins.
				for (int i=0;i<relForms.length;i++) {
					XDRelationPath path = relForms[i].getXDRelationPath();
					if (path.toString().equals(relPath.toString())) {
						relForm = relForms[i];
						exists = true;
					}
				}
				if (!exists){
					// With no matching related form, a new "DETAIL" form is inserted at position 0
					// so later saves can find and reuse it.
					relForm  = _form.insertRelatedXDFormAt(0, "DETAIL", relPath.getTerminalXDRelationNode().getXDClass(), relPath);
				}

				relForm.setCascadeResultMode(new XDObject [] { _item }, _form);
				archivePointer = relForm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE);
				XDItemSet set = relForm.getXDItemSet();

				// Old description rows exist only for an item that already has an object ID; they
				// are queried and deleted so the new chunks replace them rather than add to them.
				if(_isDetailSet && _item.getObjectID() != null){
					archivePointer.setPointerValue(_item);
					set.setBatchSize(-1);
					set.executeQuery();
					set.setEditOperation(XDEditOperationENC.DELETE);			
					set.executeEdit();
					_isDetailSet = false;
				}
				relForm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PROP_ID);
				XDFormProperty detail = relForm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PROP_DESCRIPTION);

				// The encoded text is cut into pieces of at most 2000 characters, e.g. 4500
				// encoded characters give rows of 2000, 2000 and 500.
				int dataLength = 2000;
				String data = null;
				// getBytes uses the platform default charset, and initializeProps decodes with the
				// same default.
				byte[] bytes = _detailDescr.getBytes();
				byte[] newBytes = Base64.encode(bytes);	
				String temp = new String(newBytes);				
				while(temp != null){
					if(temp.length() > dataLength){
						data = temp.substring(0, dataLength);
						temp = temp.substring(dataLength);
					}
					else{
						data = temp;
						temp = null;
					}

					// Each chunk goes into a new row at index 0, linked to this archive item by
					// its virtual pointer and marked for INSERT; no edit is executed here before
					// the superclass save.
					set.insertRowAtBeginning();
					XDItem relItem = set.getXDItem(0);
					relItem.setVirtualPointerValue(archivePointer, _item.getXDVirtualPointer());
					relItem.setStringValue(detail, data);		
					relItem.setEditOperation(XDEditOperationENC.INSERT);
				}
			}

			// Runs whether or not the detail rows were rewritten, so the archive record itself is
			// always saved.
			retVal = super.saveToDB();			
		} catch (XDException xd) {
			// Any XD failure, from the detail rows or the superclass save, becomes a
			// FailedSavingToDBException carrying the item's string form.
			String itemStr = _item.toString();
			String[] ags = { itemStr };
			String msg = "Error saving the item to Database '{0}'.";
			AXException e = new AXException.FailedSavingToDBException(itemStr);
			e.setLocalizedErrorWithFormat(msg, ags);  
			throw e;			
		}

		return retVal;
	}

	/**
	 * Remove the item from DB.
	 * @return	boolean : if the remove is succesful
	 * @throws AXException
	 */	    
	public boolean removeFromDB() throws AXException {
		try {
			XDClass cls = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_ARCHIVE_DESCRIPTION);
			XDForm frm = cls.getDetailXDForm();
			XDFormProperty archivePointer = frm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE);
			_archiveClass = _form.getOwningXDClass();        
			XDRelationPath relPath = _archiveClass.getInitialXDRelationPath();
			relPath = relPath.getXDRelationPathIn(archivePointer);
			// Unlike saveToDB, this always inserts a new related form rather than looking for an
			// existing one.
			XDForm relForm  = _form.insertRelatedXDFormAt(0, "DETAIL", relPath.getTerminalXDRelationNode().getXDClass(), relPath);
			relForm.setCascadeResultMode(new XDObject [] { _item }, _form);
			archivePointer = relForm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE);
			archivePointer.setPointerValue(_item);
			XDItemSet set = relForm.getXDItemSet();
			int rows = set.executeQuery();
			// The description rows are marked for deletion only when the query found some; the
			// superclass removal is called either way.
			if(rows>0){
				set.setVirtualPointerValue(archivePointer, _item.getXDVirtualPointer());
				set.setEditOperation(XDEditOperationENC.DELETE);
			}
			
			return super.removeFromDB();
		} catch (XDException xd) {
			String itemStr = _item.toString();			
			String[] ags = { itemStr };
			String msg = "Error deleting from the item to Database '{0}'.";
			AXException e = new AXException.FailedRemovingFromDBException(itemStr);
			e.setLocalizedErrorWithFormat(msg, ags);  
			throw e;			
		}
	}

	/**
	 * Loads the cached fields from a stored item; a property that reads as null leaves its field
	 * at its current value.
	 */
	private void initializeProps() throws AXException {
		try {
			XDFormProperty archIdProp = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PROP_ID);
			if (null != getStringValue(archIdProp)) {
				_archiveId = getStringValue(archIdProp);
			}
			XDFormProperty descrProp = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PROP_DESCR);
			if (null != getStringValue(descrProp)) {
				_description = getStringValue(descrProp);				
			}
			XDClass cls = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_ARCHIVE_DESCRIPTION);
			XDForm frm = cls.getDetailXDForm();
			XDFormProperty archivePointer = frm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE);
			XDFormProperty archiveID = frm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PROP_ID);
			XDFormProperty archiveDesc = frm.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_DESC_PROP_DESCRIPTION);
			// The query is restricted to description rows pointing at this item.
			archivePointer.setPointerValue(_item);
			// Sorting by description ID ascending fixes the order in which the chunks are joined
			// back together.
			archiveID.setSort(1, XDSortDirectionENC.ASCENDING);
			XDItemSet set = frm.getXDItemSet();
			set.setBatchSize(-1);
			int rows = set.executeQuery();
			String temp = "";
			for(int i=0;i<rows;i++){
				XDItem item = set.getXDItem(i);
				String str = item.getStringValue(archiveDesc);
				// Each row is checked on its own: a Base64 row is decoded before appending, any
				// other row is appended as it stands.
				boolean isbase64 = Base64.isBase64(str);
				if(isbase64){
					byte[] bytes = Base64.decode(str.getBytes());
					String newString = new String(bytes);	
					temp = temp + newString;
				}
				else{
					temp = temp + str;
				}
			}
			// With no rows, or only empty ones, _detailDescr keeps its previous value instead of
			// becoming an empty string.
			if(!temp.equals(""))
				_detailDescr = temp;

			XDFormProperty userPointer = _form.getXDFormPropertyByDBName(AXConstants.ALERT_ARCHIVE_PTR_USER);
			XDFormProperty uNameProp = (XDFormProperty) userPointer.getPointedPrimaryKeyByDBName("S_USR_NAME");
			if (null != getStringValue(uNameProp)) {
				_userName = getStringValue(uNameProp);
			}			
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	private void initialize() throws AXException {
		try {
			// With no wrapped item, a new row is inserted into the archive class's detail form and
			// becomes the item.
			if (null == _item){
				_archiveClass = _connection.getXDClassByDBName(AXConstants.ALERT_ARCHIVE_CLASS);
				_form = _archiveClass.getDetailXDForm();
				XDItemSet iSet = _form.getXDItemSet();
				iSet.insertRowAtBeginning();
				_item = iSet.getXDItem(0);
			} else {
				_connection = (XDConnection) _item.getConnection();
				_form = _item.getXDForm();
				// Only a stored item has values to read; a new item without an object ID starts
				// with all cached fields null.
				if(null != _item.getObjectID()){
					initializeProps();
				}
			}	
			// The locale is read in both branches, so by this point _connection must be non-null.
			_locale = _connection.getXDLocaleInfo().getLocale();
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	public String toString(){
		String str = "";
		// An XDException while building the text is printed to standard output and the partial
		// string built so far is returned.
		try {
			str += "  OBJECT ID" + " : " + _item.getObjectID();
			str += "  _description" + " : " + _description;
			str += "  _archiveId" + " : " + _archiveId;
			str += "  _userName" + " : " + _userName;
			str += "  _detailDescr" + " : " + _detailDescr;
		} catch (XDException xd) {
			System.out.println(xd);
		}
		return str;
	}

	/**
	 * Set by setDetailDescription and cleared in saveToDB only after the old description rows have
	 * been deleted.
	 */
	private boolean _isDetailSet = false;
	private String _description = null;
	private String _archiveId = null;
	private String _userName = null;
	private String _detailDescr = null;
	/**
	 * Held per instance, set by the constructor or taken from the wrapped item.
	 */
	private XDConnection _connection = null;
	private XDClass _archiveClass = null;
	private XDForm _form = null;
	private Locale _locale = null;
}
