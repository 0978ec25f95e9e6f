/*
 * Presents the rows of one shopping cart group as a paged item set. executeQuery loads rows from
 * the shopping cart service and resets the paging window, and getTotalItemCount asks the same
 * service for a row count with the same cart, group, view and owner arguments. Edits go through
 * doEdit, which checks that the connection's user owns the cart, sorts items into insert, modify
 * and delete batches, sends each batch to the service, and then copies per-row status, errors and
 * returned values back onto the items in processResults. Before an insert is sent, getSupplierIds
 * resolves each item's supplier ID; it may query supplier-part and supplier forms that it caches
 * in two fields and reuses across calls. The pattern and virtual pointer operations always throw.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.dbdata.ColumnInfo;
import com.i2.explore.jaguar.common.dbdata.EditData;
import com.i2.explore.jaguar.common.dbdata.Field;
import com.i2.explore.jaguar.common.dbdata.QueryResult;
import com.i2.explore.jaguar.common.dbdata.ViewInfo;
import com.i2.explore.jaguar.common.ejbintf.ShoppingCartService;
import com.i2.explore.util.ErrorInfo;
import com.i2.explore.xdapi.XDCacheableForm;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDShoppingCart;
import com.i2.explore.xdapi.XDShoppingCartGroup;
import com.i2.explore.xdapi.XDShoppingCartItem;
import com.i2.explore.xdapi.XDShoppingCartItemSet;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.Vector;

public class XDShoppingCartItemSetImp extends XDItemSetImp implements XDShoppingCartItemSet 
{  

	/**
	 * Private copy of the pointer owner class's DEFAULT form. getSupplierIds builds it on first
	 * need and clears it before each reuse.
	 */
	private XDForm _supplierPartForm = null;
	/**
	 * Private copy of the supplier class's default form. The supplier class is found through
	 * S_PVC_TABLE on first need, and the form is cleared before each reuse.
	 */
	private XDForm _supplierForm = null; 
	private XDShoppingCartImp _cart;
	private XDShoppingCartGroupImp _group;
	/**
	 * The same view is passed to the load, the count and every created item, and it supplies the
	 * column list for modify batches.
	 */
	private ViewInfo _groupViewInfo = null;

	XDShoppingCartItemSetImp(XDBaseConnectionImp connection, XDFormImp form, Vector props, XDShoppingCartImp cart, XDShoppingCartGroupImp group, ViewInfo groupViewInfo) throws XDException   
	{
		// The sequence number is taken from the form itself, so the caller supplies only the form.
		super(connection, form, form.getSequenceNumber(), props);
		_cart = cart;
		_group = group;
		_groupViewInfo = groupViewInfo;
	}

	//
	// XCU overrides
	//
	public int executeQuery() throws XDException 
	{
		Field trimmedTree = null;

		// The inherited checks run before any service call, so if one of them throws, the current
		// rows and paging are left as they were.
		checkFixed();
		checkEditPending();
		checkFormEdited();

		ShoppingCartService scs = _connection.getShoppingCartService();
		// The owner's object ID is parsed as a long, so an ID that is not numeric raises
		// NumberFormatException before the service is called.
		QueryResult qr = scs.loadShoppingCart(_cart.getEncodedLabel(), 
											  _group.getGroup(), 
											  _groupViewInfo, _batchSize, 
											  Long.parseLong(_cart.getOwningXDUser().getObjectID()));

		_columnMap = null;
		extractFromQueryResult(qr);

		_active = true;

		// Each column gets its storage and query unit IDs from the matching form property, and its
		// direction formula is cleared. This needs at least _numCols entries in each array.
		for (int j=0; j < _numCols; j++)
		{
			_storageUOMIDs[j] = _myFormProps[j].getStorageUOMID();
			_columnUOMIDs[j] = _myFormProps[j].getQueryUOMID();
			_directionFormulas[j] = null;
		}

		// The window starts at the first row. For example, 20 page rows give indexes 0 to 19, and
		// 0 rows give a bottom index of -1.
		_topIndex = 0;
		_bottomIndex = _pageRows - 1;

		// Returns the number of rows in the loaded page, not the cart's total; getTotalItemCount
		// gives the total through a separate service call.
		return _pageRows;
	}

    public int getTotalItemCount() throws XDException
    {
        return _connection.getShoppingCartService().getCount(_cart.getEncodedLabel(), _group.getGroup(),_groupViewInfo,Long.parseLong(_cart.getOwningXDUser().getObjectID()));
    }

	public XDShoppingCartItem getXDShoppingCartItem(int rowID) throws XDException   
	{
		// The cast holds for rows built by createItem, which always makes XDShoppingCartItemImp
		// instances.
		return (XDShoppingCartItem) getXDItem(rowID);

	}

	//
	// methods not applicable to XDShoppingCartItemSet
	//

	/**
	 * @see com.i2.explore.xdapi.XDItemSet#applyPattern(XDPatternDescriptor)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void applyPattern(XDPatternDescriptor pattern) throws XDException 
	{
		throw new XDException("Not Supported");
	}

	/**
	 * @see com.i2.explore.xdapi.XDItemSet#applyPattern(int,XDPatternDescriptor)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void applyPattern(int rowID, XDPatternDescriptor pattern) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#applyPattern(int[],XDPatternDescriptor)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void applyPattern(int[] RowID, XDPatternDescriptor pattern) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#getVirtualPointerValue(int,int)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public XDVirtualPointer getVirtualPointerValue(int rowID, int columnID) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#getVirtualPointerValue(int,XDFormProperty)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public XDVirtualPointer getVirtualPointerValue(int rowID, XDFormProperty prop) throws XDException 
	{	
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#isVirtualPointer(int,int)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public boolean isVirtualPointer(int rowID, int columnID) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#isVirtualPointer(int,XDFormProperty)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
  	public boolean isVirtualPointer(int rowID, XDFormProperty prop) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#setVirtualPointerValue(int,int,XDVirtualPointer)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void setVirtualPointerValue(int rowID, int columnID, XDVirtualPointer VP) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#setVirtualPointerValue(int,XDFormProperty,XDVirtualPointer)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void setVirtualPointerValue(int rowID, XDFormProperty pointerProp, XDVirtualPointer VP) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#setVirtualPointerValue(XDFormProperty,XDVirtualPointer)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void setVirtualPointerValue(XDFormProperty pointerProp, XDVirtualPointer VP) throws XDException 
	{
		throw new XDException("Not Supported");
	}
	/**
	 * @see com.i2.explore.xdapi.XDItemSet#setVirtualPointerValue(int[],XDFormProperty,XDVirtualPointer)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public void setVirtualPointerValue(int[] rowID, XDFormProperty pointerProp, XDVirtualPointer VP) throws XDException 
	{
		throw new XDException("Not Supported");
	}

	public XDVirtualPointer getXDVirtualPointer(int rowID) throws XDException   
	{
		throw new XDException("Not Supported");
	}

	/**
	 * @see com.i2.explore.xdapi.XDItem#getCascadeEditList(int)
	 * @exception XDException - Not supported for XDItem, XDItemSet or XDShoppingCartItemSet&ast;s
	 */
	public XDVirtualPointer[] getCascadeEditList(int rowID) throws XDException 
	{
		throw new XDException("Not Supported");
	}

	//
	// shopping cart specific methods
	//
	public XDShoppingCart getXDShoppingCart() throws XDException 
	{
		// Returns the cart given to the constructor; there is no setter, so it never changes.
		return _cart;
	}

	public XDShoppingCartGroup getXDShoppingCartGroup() throws XDException 
	{
		return _group;
	}

	//
	// XDShoppingCartItemSetImp specific methods
	//
	XDItemImp createItem(int numCols, XDItemSetImp itemSet, 
						 XDBaseConnectionImp connection, String objectID) 
		throws XDException 
	{
		// Each item carries the cart, the group and the view, so it can resolve its own columns
		// and cart context.
		XDShoppingCartItemImp retval = new XDShoppingCartItemImp(_cart, _group, numCols, 
																 this, 
																 connection, objectID, _groupViewInfo); 

		return retval;
	}

	boolean doEdit(XDItemImp[] items, boolean compoundEdit) 
		throws XDException 
	{
		// Object IDs are compared as strings. A user other than the owner is rejected before any
		// item status changes or any batch is sent.
		if(!_cart.getOwningXDUser().getObjectID().equals(_connection.getXDUser().getObjectID()))
			throw new XDException("Edit Failed : Current user is not the owner of this cart");

		_connection.getShoppingCartService();

		int len = items.length;
        //
        // classify the items based on the edit op's
        //
        Vector insertItems = new Vector();
        Vector modifyItems = new Vector();
        Vector deleteItems = new Vector();


		// Items whose operation is anything other than insert, modify or delete go into no batch
		// and keep their current status.
		for (int i=0; i<len;i++) 
        {
            XDShoppingCartItemImp item = (XDShoppingCartItemImp)items[i];

    		XDEditOperationENC editOper = item.getEditOperation();

    		if (editOper == XDEditOperationENC.INSERT) 
            {
    			insertItems.addElement(item);
            } 
            else if (editOper == XDEditOperationENC.MODIFY)
            {
    			modifyItems.addElement(item);
            } 
            else if (editOper == XDEditOperationENC.DELETE)
            {
    			deleteItems.addElement(item);
            }
        }
        //
        // handle each one separatly
        //
        boolean retVal = handleInsertOperation(insertItems);
        retVal &= handleModifyOperation(modifyItems);
        retVal &= handleDeleteOperation(deleteItems);

		return retVal;
	}

    private boolean handleInsertOperation(Vector items) throws XDException
    {
		ShoppingCartService scs = _connection.getShoppingCartService();
        int len = items.size();
        //
        // set up the supplier id's
        //
        Vector insertIds = new Vector();
        Vector suppIds = new Vector();
		// Status is reset to UNSET first, so if the service call throws, processResults is never
		// reached and the items stay UNSET.
		for (int i=0; i<len; i++) 
        {
            XDShoppingCartItemImp item = (XDShoppingCartItemImp)items.elementAt(i);
            item.setEditStatus(XDEditStatusENC.UNSET);

            // An item with a null ID throws partway through, after earlier items in this batch
            // have already been reset to UNSET.
            if(item.getObjectID() == null) throw new XDException("Reference item not set for this item");
            insertIds.addElement(item.getObjectID());
            // A non-empty result from getSupplierIds always holds exactly one ID. So suppIds is
            // either empty for the whole batch, when the group has no supplier property, or holds
            // one ID per item in the same order as insertIds.
            suppIds.addAll(getSupplierIds(item));

        }
        //
        // handle the insert operations
        //
        EditData newEditData = scs.addItemsToCart(_cart.getLabel(), insertIds, _group.getGroup(), suppIds);
        return processResults(items,newEditData);
    }


    private boolean handleModifyOperation(Vector items) throws XDException
    {
		ShoppingCartService scs = _connection.getShoppingCartService();
        int len = items.size();
        //
        // set up the edit data
        //
		Vector columnInfos = _groupViewInfo.getColumnInfos(_connection.getLocaleInfo(), 'R'); 
		columnInfos.addElement(new ColumnInfo("OBJ_ID"));

		EditData editData = new EditData(columnInfos, len, EditData.OP_MODIFY, true);
        for (int i=0; i<len; i++)
        {
            XDShoppingCartItemImp item = (XDShoppingCartItemImp)items.elementAt(i);
            item.setEditStatus(XDEditStatusENC.UNSET);

		    // Every column's current string value is sent under its alias, not only the changed
		    // cells.
		    for (int col=0; col < item.getNumberOfColumns(); col++)
			{
			    String alias = item.getColAlias(col);
			    String value = item.getStringValue(col);

			    editData.setValue(i, alias, value);
			}
            editData.setObjectId(i, item.getObjectID());
        }

        //
        // handle modify opers
        //
        EditData newEditData = scs.updateItemsInCart(_cart.getLabel(), editData, _group.getGroup());
        return processResults(items,newEditData);
    }

    private boolean handleDeleteOperation(Vector items) throws XDException
    {
		ShoppingCartService scs = _connection.getShoppingCartService();
        Vector deleteIds = new Vector();
        int len = items.size();

		for (int i=0; i<len; i++) 
        {
            XDShoppingCartItemImp item = (XDShoppingCartItemImp)items.elementAt(i);
            item.setEditStatus(XDEditStatusENC.UNSET);

            // A delete sends only the object IDs and the group; the cart label is not passed.
            deleteIds.addElement(item.getObjectID());
        }
        //
        // handle delete opers
        //
        EditData newEditData = scs.deleteItems(deleteIds, _group.getGroup());
        return processResults(items,newEditData);
    }


    private boolean processResults(Vector items, EditData newEditData) throws XDException
    {
		// Starts true and becomes false only when some row comes back FAILED.
		boolean retVal = true;

		int numEditItems = items.size();
		for (int i=0; i<numEditItems; i++) 
        {
            XDShoppingCartItemImp item = (XDShoppingCartItemImp)items.elementAt(i);
			// Row i of the response is read as the result for element i of items, so the service
			// must return rows in request order.
			XDEditStatusENC stat = convertEditStatus(newEditData.getStatus(i));
			item.setEditStatus(stat);
			// Any exception from an earlier edit is cleared first, so only this response's error
			// stays on the item.
			item.setEditException(null);

			ErrorInfo errObj = newEditData.getErrorInfo(i);
			if (errObj != null)
			{
				XDException appEx = EditHandler.getRethrowError(errObj);
				item.setEditException(ExceptionFactory.convertRemoteException(appEx));
			}

			// NOEDIT, UNSET and CANCELLED rows keep their edit operation, so the next doEdit sends
			// them again. For example, a row that came back CANCELLED stays an INSERT.
			if (stat != XDEditStatusENC.NOEDIT && stat != XDEditStatusENC.UNSET && stat != XDEditStatusENC.CANCELLED)
			{
				if (stat == XDEditStatusENC.FAILED)
					retVal = false; 
				else
				{
					XDEditOperationENC op = item.getEditOperation();
					// Deleted rows skip copying values and IDs, because there is no row left to
					// refresh.
					if (op != XDEditOperationENC.DELETE)
					{
						// Values are copied only when the form returns all data. A column missing
						// from the response, or a row with no value for it, keeps the item's local
						// cell.
						if (getXDForm().isAllDataReturned())
						{
							for (int jj=0; jj < getNumberOfColumns(); jj++)
							{
								String alias = item.getColAlias(jj);
								int index = newEditData.getColumnIndex(alias);
								if (index == -1)
								{
									// The column request was not returned by the server.
								}
								else
								{
									if (newEditData.isValueSpecified(i, alias))
									{
										String newValue = newEditData.getValue(i, alias);
										item._cells[jj] = newValue;
									}
								}
							}

						}

						// The object ID returned by the service replaces the item's ID, and the
						// item's modified flags are cleared.
						item.setObjectID(newEditData.getObjectId(i));
						item.setAllCellModified((byte) 0);
					}

					// Rows that succeeded go back to NOOP, so doEdit leaves them out of every
					// batch next time.
					item.setEditOperation(XDEditOperationENC.NOOP);
				}
			}
		}

		return retVal;
    }

	private XDEditStatusENC convertEditStatus(int editStat) 
	{
		// Any code not listed here maps to UNSET, which processResults treats as not done, so the
		// item stays pending.
		if (editStat == EditData.STATUS_INSERTED) 
			return XDEditStatusENC.INSERTED; 
		else if (editStat == EditData.STATUS_MODIFIED) 
			return XDEditStatusENC.MODIFIED;
		else if (editStat == EditData.STATUS_DELETED) 
			return XDEditStatusENC.DELETED;
		else if (editStat == EditData.STATUS_MOVED) 
			return XDEditStatusENC.MOVED;
		else if (editStat == EditData.STATUS_FAILED)
			return XDEditStatusENC.FAILED;
		else if (editStat == EditData.STATUS_CANCELLED) 
			return  XDEditStatusENC.CANCELLED;
		else if (editStat == EditData.STATUS_UNSET) 
			return XDEditStatusENC.UNSET;
		else
			return XDEditStatusENC.UNSET;
	}


	private Vector getSupplierIds(XDShoppingCartItemImp item) throws XDException 
	{
		
        // A group without a supplier property needs no suppliers, so every item in the batch
        // returns an empty list.
        if (_group.getSupplierXDProperty() == null)
	       return new Vector();

		// The reference item is the catalog row whose values drive every lookup below; an item
		// inserted without one is rejected here.
		XDItem catalogItem = item._referenceItem;
		if (catalogItem == null)
			throw new XDException("Use 'addItemToXDShoppingCart' of XDItem/XDItemSet' to insert item into to the shopping cart");


		Vector supplierIds = new Vector();
		XDObject supplierObject = item._supplierObj;
		// A supplier object that is already set on the item wins, and all of the queries below are
		// skipped.
		if (supplierObject != null && supplierObject.getObjectID() != null)
		{
			supplierIds.addElement(supplierObject.getObjectID());
			return supplierIds;
		}
	

		_group.getGroup().getCatelogClass();

		String propName = _group.getGroup().getPointerName();
		String propLabel = _group.getGroup().getPointerLabel();
		String ptrOwnerClassName = _group.getGroup().getPointerOwnerClassLabel(); 


		// When the catalog form itself has the pointer column, the else branch below reads its
		// value directly and no query runs. Otherwise the ID is looked up through the supplier
		// part class.
		XDFormProperty prop = catalogItem.getXDForm().getXDFormPropertyByDBName(propName);
		if (prop == null)
		{
			XDClass suppPartClass = _connection.getXDClassByName(ptrOwnerClassName);
			
			// The form is built once for each item set and then cleared on every call, so the
			// previous item's values don't become query criteria.
			if (_supplierPartForm == null)
			{
				_supplierPartForm = suppPartClass.getXDForm("DEFAULT");
				XDCacheableForm cForm = _supplierPartForm.getXDCacheableForm();
				_supplierPartForm = _connection.createXDFormFromXDCacheableForm(cForm);
			}

			_supplierPartForm.clearAllValues();

			// The supplier class label comes from the first S_PVC_TABLE row whose pointer label
			// and owner class match the group's pointer. The result is then cached in
			// _supplierForm.
			if (_supplierForm == null)
			{
				XDClass pvcClass = _connection.getXDClassByDBName("S_PVC_TABLE");
				XDForm pvcForm = pvcClass.getDefaultXDForm();
				XDFormProperty ptrProp = pvcForm.getXDFormPropertyByDBName("S_PVC_PCP_ID");

				XDFormProperty ptrLabel = (XDFormProperty)ptrProp.getPrimaryKeyByDBName("S_PCP_LABEL");
				XDFormProperty ptrOwnerClass = (XDFormProperty)ptrProp.getPrimaryKeyByDBName("S_PCP_OWNER_CLASS");

				ptrLabel.setStringValue(propLabel);
				ptrOwnerClass.setStringValue(ptrOwnerClassName);

				XDItemSet pvcItemset = pvcForm.getXDItemSet();
				pvcItemset.executeQuery();
				XDItem pvcItem = pvcItemset.getXDItem(0);
				XDFormProperty validClass = pvcForm.getXDFormPropertyByDBName("S_PVC_VALID_CLS_ID");

				XDFormProperty clsClass = (XDFormProperty) validClass.getPrimaryKeyByDBName("S_CLS_LABEL");
				String szSuppClass = pvcItem.getStringValue(clsClass);
				
				XDClass suppClass = _connection.getXDClassByName(szSuppClass);

				_supplierForm = suppClass.getDefaultXDForm();
				XDCacheableForm cForm = _supplierForm.getXDCacheableForm();
				_supplierForm = _connection.createXDFormFromXDCacheableForm(cForm);
			}	

			_supplierForm.clearAllValues();
	
			Vector supplierPartProps = new Vector();
			Vector supplierProps = new Vector();
			XDFormProperty[] properties = catalogItem.getXDForm().getXDFormProperties();
			// Cross-class catalog properties owned by the pointer owner class become supplier-part
			// criteria. Cross-class properties owned by the supplier class, whose relation path
			// passes through the supplier part class, become supplier key candidates.
			for (int i=0; i<properties.length; i++)
			{
				XDFormProperty p = properties[i];
				
				if (p.getOwningXDClass().getName().equals(ptrOwnerClassName))
				{
					if (p.isCrossClass())
						supplierPartProps.addElement(p);
				}
				
				if (p.getOwningXDClass().getName().equals(_supplierForm.getOwningXDClass().getName()))
				{
					if (p.isCrossClass())
					{
						XDRelationPath path = p.getXDRelationPath();
						XDRelationNode[] nodes = path.getAllNodes();
						for(int j=0;j<nodes.length;j++)
						{
							XDRelationNode node = nodes[j];
							if(node.getXDClass()==suppPartClass)
									supplierProps.addElement(p);
						}
					}
				}
			}
			// set the supplier part form
			for(int i=0;i<supplierPartProps.size();i++)
			{
				XDFormProperty pkProp = (XDFormProperty)supplierPartProps.elementAt(i);
				String value = catalogItem.getStringValue(pkProp);

				// Properties are matched by DB name; a catalog property that is absent from the
				// supplier part form is skipped.
				XDFormProperty p = _supplierPartForm.getXDFormPropertyByDBName(pkProp.getDBName());
				if(p != null)
					p.setStringValue(value);
			}

			// set the supplier form
			XDFormProperty supplierPtr = _supplierPartForm.getXDFormPropertyByDBName(propName);
			// Records whether any candidate value landed on a primary key of the pointer property
			// on the supplier part form. That decides which of the two queries below runs.
			boolean isPKValueSet = false;
			for(int i=0;i<supplierProps.size();i++)
			{
				XDFormProperty pkProp = (XDFormProperty)supplierProps.elementAt(i);
				String value = catalogItem.getStringValue(pkProp);

				XDFormProperty p = (XDFormProperty) supplierPtr.getPrimaryKeyByDBName(pkProp.getDBName());
				if (p != null) {
					isPKValueSet = true;
					p.setStringValue(value);
				}
			}
			// check if query returns any results if there is enough info to 
			// query the supplier part/ptr table
			if(isPKValueSet)
			{
				// An ID is taken only when exactly one supplier part row matches. Zero or several
				// rows leave the list empty, and the relation search below then takes over.
				XDItemSet suppPartItemset = _supplierPartForm.getXDItemSet();
				suppPartItemset.executeQuery();
				if(suppPartItemset.getNumberOfRows()==1)
				{
					XDFormProperty suppProp = _supplierPartForm.getXDFormPropertyByDBName(propName);
					XDItem suppPartItem = suppPartItemset.getXDItem(0);
					String value = suppPartItem.getStringValue(suppProp);
					supplierIds.addElement(value);
				}
			}
			else
			{
				// Fallback: the candidate values are set on the supplier form's primary key
				// properties. If none of them is a primary key, the method throws.
				isPKValueSet = false;
				for (int i=0; i<supplierProps.size(); i++)
				{
					XDFormProperty pkProp = (XDFormProperty)supplierProps.elementAt(i);
					String value = catalogItem.getStringValue(pkProp);

					XDFormProperty p = _supplierForm.getXDFormPropertyByDBName(pkProp.getDBName());
					if (p.isPrimaryKey())
					{
						isPKValueSet = true;
						p.setStringValue(value);
					}

				}

				if (isPKValueSet)
				{
					XDItemSet suppItemSet = _supplierForm.getXDItemSet();
					suppItemSet.executeQuery();

					// As with the supplier part query, only a single matching supplier counts.
					if (suppItemSet.getNumberOfRows() == 1)
					{
						XDItem suppItem = suppItemSet.getXDItem(0);
						supplierIds.addElement(suppItem.getObjectID());
					}
				}
				else
					throw new XDException("Unable to resolve suppliers");
			}
		}
		else
		{
			String supplierPtrId = catalogItem.getStringValue(prop);
			supplierIds.addElement(supplierPtrId);
		}
		
		// This block is reached only from the branch that built both cached forms, because the
		// direct pointer branch always adds one ID.
		if (supplierIds.size() == 0)
		{
			XDObject[] items = {catalogItem};

			XDForm catalogForm = catalogItem.getXDForm();
			XDCacheableForm cForm = catalogForm.getXDCacheableForm();
			catalogForm = _connection.createXDFormFromXDCacheableForm(cForm);

			XDForm relForm = null;

			// A fresh copy of the catalog form is searched for a related form whose base class is
			// the supplier form's base class.
			XDForm[] relatedForms = catalogForm.getRelatedXDForms();
			for (int i=0; i<relatedForms.length; i++)
			{
				XDForm form = relatedForms[i];
				if (form.getBaseXDClass() == _supplierForm.getBaseXDClass())
				{
					relForm = form;
					break;
				}
			} 

			// If there is no such form, the relation paths are walked from catalog to supplier
			// part to supplier, and a matching path is inserted as a related form at position 0.
			if (relForm == null)
			{
				XDClass catalogClass = catalogForm.getBaseXDClass();
				XDRelationPath path = catalogClass.getInitialXDRelationPath();


				XDRelationPath[] paths = path.getXDRelationPaths();
				for (int i=0; i< paths.length; i++)
				{
					XDRelationPath p = paths[i];
					XDRelationNode node = p.getTerminalXDRelationNode();
					if (node.getXDClass() == _supplierPartForm.getBaseXDClass())
					{
						XDRelationPath[] paths1 = p.getXDRelationPaths();
						for (int j=0; j<paths1.length; j++)
						{
							XDRelationNode node1 = paths1[j].getTerminalXDRelationNode();
							if (node1.getXDClass() == _supplierForm.getBaseXDClass())
							{
								relForm = catalogForm.insertRelatedXDFormAt(0, "DEFAULT", 
										node1.getXDClass(), paths1[j]);
								break;
							}
						}
					}
				}
			}

			if (relForm != null)
			{
				// Cascade mode limits the related query to this one catalog item. Two or more
				// suppliers throw, and none leaves the list empty.
				relForm.setCascadeResultMode(items, catalogForm);
				XDItemSet relItemSet = relForm.getXDItemSet();
				relItemSet.executeQuery();
				if (relItemSet.getNumberOfRows() > 1)
					throw new XDException("Unable to resolve supplier");
				if (relItemSet.getNumberOfRows() == 1)
				{
					supplierIds.addElement(relItemSet.getXDItem(0).getObjectID());
				}
			}
		}

		// Every route that finds nothing ends here, so a non-empty result always holds exactly one
		// ID.
		if (supplierIds.size() == 0)
			throw new XDException("Supplier information not found in current configuration");

		return supplierIds;
	}

}
