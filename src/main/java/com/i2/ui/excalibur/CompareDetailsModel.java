package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDObject;
import com.i2.srm.api.remotesearch.client.RXItem;

import java.util.Vector;

/**
 * Model behind the compare window: the items shown, the selected object ID, the class and form
 * labels of the first item, the display mode and the cancel flag.
 */
public class CompareDetailsModel extends ExcaliburComponentModel {

    private Vector _items; //items in the window in compare detail
    private String _objectId; //selected item
	private String _baseClass; //label of the base class of the first item
	private String _baseForm;  //label of the form of the first item

	// mode in which details has to be shown. 
	private String _mode = null; 
	
	// Flag to indicate if user has cancelled compare which was
	// started in details mode
	private boolean _isCompareCancelled = false;

	/**
	 * Items must hold at least one XDItem, since element 0 is read at once; an empty vector throws
	 * ArrayIndexOutOfBoundsException. The vector is kept as given, so later additions also show in
	 * the caller's vector.
	 */
	public CompareDetailsModel(
		XDConnection conn,
		String connectionId,
		String name,
		Vector items)
		throws XDException {
		super(conn, connectionId, name);
		_items = items;

		XDItem item = (XDItem) _items.elementAt(0);
		// Labels come from the first item only and are fixed here; addItem and addItems never
		// check new items against them.
		_baseClass = item.getXDForm().getBaseXDClass().getLabel();
		_baseForm = item.getXDForm().getLabel();

	}

	public Vector getItems(){ return _items; }

	public String getObjectId(){ return _objectId;}
	public void setObjectId(String objectId){ _objectId = objectId;}
	
	public String getClassName(){ return _baseClass; }
	public String getFormName(){ return _baseForm; }
	public void addItem(XDItem item){ _items.addElement(item);}
    /**
     * Appends each item that isSameItem does not match to one already held, keeping the incoming
     * order.
     */
    public void addItems(Vector itemsToBeAdd) throws XDException
    {
    	Vector _items = getItems();
    	int numitems = itemsToBeAdd.size();
    	Object itemToAdd = null;
    	Object existingItem = null;
     	boolean alreadyexists=false;
    	
    	for (int i = 0; i < numitems; i++) {
    		// Size is re-read on every outer pass, so items added earlier in this call are
    		// compared too and duplicates inside itemsToBeAdd are dropped.
    		int numofexistingitems = _items.size();
    		alreadyexists =false;
    		itemToAdd = itemsToBeAdd.elementAt(i);
    		for(int j=0;j<numofexistingitems;j++)
    		{
    			existingItem= _items.elementAt(j);
    			if(isSameItem(existingItem,itemToAdd))
    			{
    				alreadyexists = true;
    				break;
    			}
    		}
    		if(!alreadyexists)
    		{
    			_items.addElement(itemToAdd);	
    		}
    	}
    }
    
    /**
     * Two RXItems match on object ID plus connection config label. A mixed XDItem/RXItem pair
     * never matches. Any other pair is cast to XDItem and matched on object ID alone, so a
     * non-XDItem argument throws ClassCastException.
     */
    public boolean isSameItem(Object existingItem, Object itemToAdd) throws XDException
    {
    	boolean bIsSameItem = false;
    	if(existingItem instanceof RXItem && itemToAdd instanceof RXItem ){
    		RXItem rxExisting = (RXItem)existingItem;
    		RXItem rxToAdd = (RXItem)itemToAdd;
    		if(((XDObject)rxExisting).getObjectID().equals(((XDObject)rxToAdd).getObjectID())
    				&&rxExisting.getRXConnection().getConfigLabel().equals(rxToAdd.getRXConnection().getConfigLabel()))
    		{
    			bIsSameItem = true;
    			
    		}
    	}else if(existingItem instanceof XDItem && itemToAdd instanceof RXItem){
    		 bIsSameItem = false;
    	}else if(existingItem instanceof RXItem && itemToAdd instanceof XDItem){
    		bIsSameItem = false; 
    	}
    	else
    	{
    		XDItem xdExisting = (XDItem)existingItem;
    		XDItem xdToAdd = (XDItem)itemToAdd;
    	
    		if(((XDObject)xdExisting).getObjectID().equals(((XDObject)xdToAdd).getObjectID()))
    		{
    			bIsSameItem = true;
    		}
    	}
    	
    	return bIsSameItem;
    }

		
		//returns the value of mode
		public String getMode() { return _mode; }
		
		//sets the value of mode to the new value
		public void setMode(String mode) { _mode = mode; }
		
		//returns true if user has cancelled compare
		public boolean isCompareCancelled() { return _isCompareCancelled; }
		
		//sets flag to indicate if user cancelled compare
		public void setCompareCancelled (boolean val) { _isCompareCancelled = val; } 
		
}
