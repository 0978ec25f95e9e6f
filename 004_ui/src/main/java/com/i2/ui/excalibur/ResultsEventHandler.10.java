package com.i2.ui.excalibur;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * Handles events for a ResultsComponent. Settings are read from the component's ResultsConfigData,
 * and state is read from the model saved under the current state id.
 */
public class ResultsEventHandler extends ExcaliburEventHandler 
{
	protected static int BATCH_SIZE = 15;
	public static String TRUE = "true";
    /*
     * Convenience method used for populating values into helper form values
     * while preparing for a new search.
     */
    protected  void  mergeInitialSearchCriteriaForHelperForm(ResultsModel model) throws XDException
    {
        XDForm  xdForm = model.getXDItemSet().getXDForm();
        Hashtable ht = model.getInitialSearchValues();

        // Works on the expanded properties of the helper form, not the main form.
        XDFormProperty[] columns = xdForm.getHelperXDForm().getExpandedXDFormProperties(true);

        if(columns!=null)
        {
            int numprops = columns.length;
            XDFormProperty prop = null;
            String id = null;
            ResultsModel.InitialSearchCriteria initialValue = null;
            String value = null;
            XDUOM xdUOM = null;
            
            for(int i=0;i<numprops;i++)
            {
                prop = columns[i];
                id = prop.getUniqueIdentificationString();
                // Only helper properties that have an entry in the initial search values are
                // touched. All others keep their current state.
                if(ht.containsKey(id))
                {
                    initialValue = model.getInitialSearchCriteriaForAProperty(id);
                    value = initialValue._value;
                    xdUOM = initialValue._xdUOM;
                    XDValue xdVal = null;
                    if(!(value.equals(""))) //only if the form has some search criteria set
                    {
                        // The marker "@" is treated as a request for a null search value. Date and
                        // timestamp properties receive the marker itself as a string, while every
                        // other type gets an XDValue explicitly set to null.
                        if(value.equals("@"))
                        {
                            XDValue xdValue = new XDValue();
                            xdValue.setNull();
                            if((((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE) ||(((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                                prop.setStringValue(value);
                            else
                                prop.setXDValue(xdValue);
                        }
                        else if((((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE) ||(((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                        {
                            // Date and timestamp values are passed as strings with their UOM
                            // rather than wrapped in an XDValue.
                            prop.setStringValue(value,xdUOM); 
                        }
                        else
                        {
                            xdVal = new XDValue(value,xdUOM);
                            prop.setXDValue(xdVal);
                        }
                    }
                    else if(xdUOM != null)
                        prop.setQueryXDUOM(xdUOM, true);
                }
            }
        }
    }

    private  boolean hasSearchCriteria(XDFormProperty prop) throws XDException
    {
        XDUOM displayUom=null;
        XDUOM queryUOM = null;
        boolean isUOMSet = false;
        //a query UOM that differs from the display UOM also counts as search criteria
        displayUom = ((XDProperty)prop).getDisplayXDUOM();
        queryUOM = prop.getQueryXDUOM();
        // A query UOM whose name differs from the display UOM counts as search criteria even with
        // no value set. When the display UOM is null, only isValueSet decides.
        if((displayUom!=null) && (!displayUom.getName().equals(queryUOM.getName())))
            isUOMSet = true;

        if(!prop.isValueSet() && (!isUOMSet))
                return false;
        else return true;
    }

    /**
     * Runs only when the configuration caches search values, and returns currentItemSet changed in
     * place. Properties are matched by unique id or by label, depending on configuration. Previous
     * properties with no value, or with no match in the current form, are skipped.
     */
    protected XDItemSet  mergePreviousSearchCriteria(ResultsModel  prevmodel,XDItemSet previousItemSet,XDItemSet currentItemSet)throws Exception 
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        if(configData.isCacheSearchValues())
        {
            boolean isCacheSearchValuesByPropertyId = configData.isCacheSearchValuesByPropertyId();

            XDForm prevForm = prevmodel.getXDItemSet().getXDForm();
            XDFormProperty[] prevColumns = prevForm.getLocalExpandedXDFormProperties(true);

            XDForm currentForm = currentItemSet.getXDForm();

            if(prevColumns!=null)
            {
                XDFormProperty previousProp = null;
                XDFormProperty currentProp = null;
                int numprops = prevColumns.length;
                for(int i=0;i<numprops;i++)
                {
                    previousProp = prevColumns[i];
                    if(isCacheSearchValuesByPropertyId)
                    {
                        currentProp = currentForm.getXDFormPropertyByUniqueIdentificationString(previousProp.getUniqueIdentificationString());
                    }
                    else
                    {
                        currentProp = currentForm.getXDFormPropertyByLabel(previousProp.getLabel());
                    }
                    if(currentProp!=null && previousProp.isValueSet())
                    {
                        XDUOM Uom = previousProp.getXDValue().getXDUOM();
                        String value = previousProp.getStringValue();

                        //fall back to the display UOM when the value has none
                        if(Uom==null)
                            Uom = ((XDProperty)previousProp).getDisplayXDUOM();

                        // Pointer properties take the raw string with no UOM. Date and timestamp
                        // properties take the string together with the UOM. All other types get a
                        // new XDValue.
                        if(((XDProperty)currentProp).isPointer())
                            currentProp.setStringValue(value);
                        else if((((XDProperty)currentProp).getDisplayType() == XDDataTypeENC.DATE) || (((XDProperty)currentProp).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                            currentProp.setStringValue(value,Uom);
                        else
                        {
                            XDValue xdVal = new XDValue(value,Uom);
                            currentProp.setXDValue(xdVal);
                        }

                        int sortOrder = previousProp.getSortOrder();
                        XDSortDirectionENC sortDir = previousProp.getSortDirection();
                        // Sort order is copied only when the previous property had a sort
                        // direction.
                        if(sortDir!=null)
                            currentProp.setSort(sortOrder,sortDir);
                    }
                }
            }

            //merge the helper form
            XDForm prevHelperForm = prevForm.getHelperXDForm();
            // Helper form properties are merged like the main form's, except that sort settings
            // are not copied.
            XDFormProperty[] prevHelperColumns = prevHelperForm.getLocalExpandedXDFormProperties(true);

            if(prevHelperColumns!=null)
            {
                XDFormProperty previousHelperProp = null;
                XDFormProperty currentHelperProp = null;
                int numhelperprops = prevHelperColumns.length;
                XDForm currentHelperForm = currentForm.getHelperXDForm();
                for(int j=0;j<numhelperprops;j++)
                {
                    previousHelperProp = prevHelperColumns[j];
                    if(isCacheSearchValuesByPropertyId)
                        currentHelperProp = currentHelperForm.getXDFormPropertyByUniqueIdentificationString(previousHelperProp.getUniqueIdentificationString());
                    else
                        currentHelperProp = currentHelperForm.getXDFormPropertyByLabel(previousHelperProp.getLabel());

                    if(currentHelperProp!=null && previousHelperProp.isValueSet())
                    {
                        XDUOM Uom = previousHelperProp.getXDValue().getXDUOM();
                        String value = previousHelperProp.getStringValue();

                        //fall back to the display UOM when the value has none
                        if(Uom==null)
                            Uom = ((XDProperty)previousHelperProp).getDisplayXDUOM();

                        if(((XDProperty)currentHelperProp).isPointer())
                            currentHelperProp.setStringValue(value);
                        else if((((XDProperty)currentHelperProp).getDisplayType() == XDDataTypeENC.DATE) || (((XDProperty)currentHelperProp).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                            currentHelperProp.setStringValue(value,Uom);
                        else
                        {
                            XDValue xdVal = new XDValue(value,Uom);
                            currentHelperProp.setXDValue(xdVal);
                        }
                    }
                }
            }

        }
        return currentItemSet;
    }
 
	protected Vector getAllItems(String curStateId,PageRequest request)
		throws Exception
	{
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		/* Retrieve the saved ResultsModel */
		ResultsModel model = getSavedModel(curStateId,request);
		XDItemSet itemSet = model.getXDItemSet();
		int count = model.getCount();
        if(!configData.enableAutoCount())
        {
            // A batch size of -1 makes executeQuery fetch every matching row, so count becomes the
            // full result size. The page count is then recomputed from it.
            itemSet.setBatchSize(-1);//fetch all the records found at one shot
            count = itemSet.executeQuery();
            model.setCount(count);
            int batchsize = model.getBatchSize();
            // Page count rounds up: 31 rows with a batch size of 15 gives 2 full pages plus a
            // remainder of 1, so 3 pages. The model's batch size must be nonzero here.
            int numpages = count / batchsize;
            //adjust for non-integral number of pages
            int remainder = count % batchsize;
            if (remainder > 0) numpages++;
            model.setPageCount(numpages);
        }

		Vector items = new Vector();
		XDItem item = null;
		// When auto count is enabled, the count saved in the model is used without running the
		// query again.
		for(int i=0;i<count;i++)
		{
			item = itemSet.getXDItem(i);
			items.addElement(item);
		}
		return items;
	}	
	
	protected Vector getAllObjIds(String curStateId,PageRequest request)
		throws Exception
	{
		ResultsModel model = getSavedModel(curStateId,request);
		XDItemSet itemSet = model.getXDItemSet();
		int count = model.getCount();

        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        if(!configData.enableAutoCount())
        {
            itemSet.setBatchSize(-1);//fetch all the records found at one shot
            count = itemSet.executeQuery();
            model.setCount(count);
            int batchsize = model.getBatchSize();
            int numpages = count / batchsize;
            //adjust for non-integral number of pages
            int remainder = count % batchsize;
            if (remainder > 0) numpages++;
            model.setPageCount(numpages);
        }

		Vector objIds = new Vector();
		String objId = null;
		for(int i=0;i<count;i++)
		{
			objId = ((XDObject)itemSet.getXDItem(i)).getObjectID();
			objIds.addElement(objId);
		}
		return objIds;
	}	
	
	
    protected int getEndIndex(ResultsModel model) throws Exception
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        boolean enableAutoCount = configData.enableAutoCount();
        int rowSize = model.getXDItemSet().getNumberOfRows();
        int endIndex = 0;
        // Without auto count, every fetched row is shown, so the end is the row count of the item
        // set.
        if(!enableAutoCount)
            endIndex = rowSize;
        else
        {
            int batchSize = model.getBatchSize(),count=model.getCount(),relStartIndex= model.getRelativeStartingIndex();
            // With auto count, the window is one batch from the relative start, capped at the
            // total count. For example, start 30, batch 15 and count 38 gives 45, capped to 38.
            endIndex = relStartIndex+batchSize;
            if(endIndex > count) endIndex = count;
        }
        return endIndex;
    }
    
    protected int getStartIndex(ResultsModel model) throws Exception
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        boolean enableAutoCount = configData.enableAutoCount();
        int startIndex = 0;
        // Without auto count, all rows are in the item set, so display starts at the first row.
        if(!enableAutoCount)
            startIndex = 0;
        else
            startIndex = model.getRelativeStartingIndex();
        return startIndex;
    }
    
	public ResultsModel doSetupXDForm(String event,String curStateId,PageRequest request)
		throws Exception
	{
		ResultsModel model = getSavedModel(curStateId,request);
		// Configured column settings are applied only on the "load" event. Each step loads the
		// saved model again and returns it.
		if(event.equals("load"))
		{
            model = doSetHiddenProperties(event,curStateId,request);
            model = doSetReadOnlyProperties(event,curStateId,request);
            model = doSetFrozenProperties(event,curStateId,request);
            model = doSetHyperLinkProperties(event,curStateId,request);
		}
		return model;
	}
	
    public ResultsModel doSetupEditRows(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        return model;
    }

    public ResultsModel doSetFrozenProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetFrozenPropertiesByDBName = configData.isSetFrozenPropertiesByDBName();
        Vector frozenprops = configData.getFrozenProperties();

        int numProps = frozenprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        String propId = null;
        Hashtable fixedcolumns= model.getFixedColumns();
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)frozenprops.elementAt(i);

            // Names are looked up by database name or by label, depending on configuration. Names
            // that match no property are ignored.
            if(isSetFrozenPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);
            if(prop != null)
            {
                propId = prop.getUniqueIdentificationString();
                // Fixed columns are keyed by unique id, and an existing entry is kept. Repeated
                // loads therefore never add a column twice.
                if(!fixedcolumns.containsKey(propId))
                    fixedcolumns.put(propId,prop);
            }
        }
        return model;
    }

    public ResultsModel doSetHyperLinkProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetHyperLinkPropertiesByDBName = configData.isSetHyperLinkPropertiesByDBName();
        Vector hyperlinkprops = configData.getHyperLinkProperties();

        int numProps = hyperlinkprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        String propId = null;
        Hashtable hyperlinkcolumns = model.getHyperLinkColumns();
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)hyperlinkprops.elementAt(i);

            if(isSetHyperLinkPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);
            if(prop!= null)
            {
                propId = prop.getUniqueIdentificationString();
                // Keyed by unique id, so a property that is already registered is not replaced.
                if(!hyperlinkcolumns.containsKey(propId))
                    hyperlinkcolumns.put(propId,prop);
            }
        }
        return model;
    }

    public ResultsModel doSetHiddenProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetHiddenPropertiesByDBName = configData.isSetHiddenPropertiesByDBName();
        Vector hiddenprops = configData.getHiddenProperties();

        int numProps = hiddenprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)hiddenprops.elementAt(i);

            if(isSetHiddenPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);

            if(prop != null)
                ((XDProperty)prop).setHiddenFromDisplay(true);
        }
        // The displayed property list is rebuilt after the hidden flags change so that it reflects
        // them.
        model.resetDisplayedProperties();
        return model;
    }
    
	public ResultsModel doSetReadOnlyProperties(String event,String curStateId,PageRequest request)
	    throws Exception
	{
	    ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetReadOnlyPropertiesByDBName = configData.isSetReadOnlyPropertiesByDBName();
        Vector readonlyprops = configData.getReadOnlyProperties();

        int numProps = readonlyprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)readonlyprops.elementAt(i);

            if(isSetReadOnlyPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);

            if(prop != null)
            {
                prop.setEditable(false);
            }
        }
        // The displayed property list is rebuilt after the editable flags change.
        model.resetDisplayedProperties();
        return model;
	}

    public ResultsModel setSearchCriteria(String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        return model;     
    }
    
    protected ResultsComponent getHandler()
    {
        return (ResultsComponent)_handler;
    }
    /**
     * Prepares the saved model and request attributes before rendering. Any failure is rethrown
     * wrapped in an ExcaliburException.
     */
    public ExcaliburComponentModel beforeToXML(String event,String curStateId,PageRequest request,ExcaliburComponentModel model)
        throws ExcaliburException
    {
    	try
        {
            ResultsModel rmodel = doSetupXDForm(event,curStateId,request);
            rmodel = doSetupEditRows(event,curStateId,request);

            ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
            if (configData.showToolItems())
            {
            	getToolItems(request,rmodel);
            }
            
            if (configData.showEZSearch())
            {
	            // These request attributes are set only when EZ search is shown.
	            XDItemSet xdItemSet = rmodel.getXDItemSet();
	   	        XDForm xdForm = xdItemSet.getXDForm();
	   	        XDClass xdClass = xdForm.getBaseXDClass();
	  			((ServletRequest)request.getServletRequest()).setAttribute("CurrentClass",xdClass);  	//class the form is built upon
	  			((ServletRequest)request.getServletRequest()).setAttribute("CurrentConfig",xdForm.getLabel()); //configuration name of the form
	  	    	((ServletRequest)request.getServletRequest()).setAttribute("CurrentXDForm",xdForm);
            }
            
        	((ServletRequest)request.getServletRequest()).setAttribute("STATE", curStateId); 
			return rmodel;		            
        }
        catch(Exception e)
        {
            throw new ExcaliburException(e);
        }
    }
    
	public void getToolItems(PageRequest request,ResultsModel model)
		throws Exception
	{
		UITimer timer = new UITimer();
	
       	if (Output.Debug) 
       		Output.writeWithSessionId(request,"Start ResultsComponent->getToolItems()",5); 
				
	    XDClass xdClass = model.getXDItemSet().getXDForm().getQueryXDClass();
	    Vector toolItems = model.getToolItems();
	    // Tool items are fetched once per model and kept there. If the fetch finds none, tools are
	    // marked unavailable so the class is not queried again.
	    if(toolItems==null && model.areToolItemsAvailable())
	    {
			String tempStr = (String)request.getSessionAttribute("ExploreJavaServer.IS_READONLY_LICENSE");
			// The session attribute must be present. Its value counts as true regardless of case.
			boolean isReadOnlyLicense = tempStr.toLowerCase().equals("true");
			toolItems = new Vector();
			XDOrganizerItem[] orgItems = xdClass.getToolXDOrganizerItems(XDClientTypeENC.XNET);
			for(int i=0;i<orgItems.length;i++)
			{
                // Folders are flattened into a single list. Under a read-only license, items whose
                // action is OA_EDIT are left out.
                if(orgItems[i].getType() == XDOrganizerItemTypeENC.FOLDER)
                    recusiveAdd(toolItems,orgItems[i],isReadOnlyLicense);
				else if((!isReadOnlyLicense) || (orgItems[i].getAction() != XDOrganizerActionTypeENC.OA_EDIT))
				{
					toolItems.addElement(orgItems[i]);
				}
			}
	        if(Output.Debug)
	             Output.writeWithSessionId(request,timer.getElapsedTime("Fetching Tool Items from DB for class: "+xdClass.getLabel()),1);
			model.setToolItems(toolItems);
			// toolItems is never null at this point, so only an empty list marks tools as
			// unavailable.
			if(toolItems==null||toolItems.size()==0)
                model.setAreToolItemsAvailable(false);
            else
            {
                if(Output.Debug)
                    Output.writeWithSessionId(request,"Found "+toolItems.size()+" Tool Items from DB",1);
            }

	    }
	    if(Output.Debug)
	         Output.writeWithSessionId(request,timer.getElapsedTime("End ResultsComponent->getToolItems()"),1);
	}
	/**
	 * Walks folders depth first and appends leaf items to tools in organizer order. It applies the
	 * same read-only license filter as getToolItems.
	 */
	public void recusiveAdd(Vector tools,XDOrganizerItem orgItem,boolean isReadOnlyLicense)
		throws XDException
	{
        XDOrganizerItem[] orgItems = orgItem.getChildren(XDClientTypeENC.XNET);
        for(int i=0;i<orgItems.length;i++)
        {
            if(orgItems[i].getType() == XDOrganizerItemTypeENC.FOLDER)
                recusiveAdd(tools,orgItems[i],isReadOnlyLicense);
            else if((!isReadOnlyLicense) || (orgItems[i].getAction() != XDOrganizerActionTypeENC.OA_EDIT))
            {
                tools.addElement(orgItems[i]);
            }
        }
    }
    /**
     * The UOM name must match exactly, including case. Returns null when the property has no UOMs,
     * the name is null, or nothing matches.
     */
    public XDUOM getXDUOMGivenUOMName(XDFormProperty property,String uom)throws XDException
    {
        XDUOM[] xdUOM = ((XDProperty)property).getXDUOMs();
        if(xdUOM == null || uom == null)
            return null;
        else
        {
            for(int i=0;i<xdUOM.length;i++)
            {
                if(uom.equals(xdUOM[i].getName()))
                    return xdUOM[i];
            }
        }
        return null;
    }        
}
