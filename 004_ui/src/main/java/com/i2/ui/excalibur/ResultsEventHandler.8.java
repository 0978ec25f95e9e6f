package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletRequest;

public class ResultsEventHandler extends ExcaliburEventHandler {

/**
 *
 *Handles Event (Action) fired by Results component when user had selected
 * a new result view (aka xd form) for the selected base class.
 *
 * @param	curStateId - Current State Id for which the action is being performed
 * @param	request - Request object encapsulating http request parameters
 * @return 	ResultsModel object with updated information.
 */
public ResultsModel doChangeForm(String curStateId, PageRequest request) throws Exception
{
	  ResultsConfigData configData=(ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

      String currentSelectedViewName = null;

	  //instantiate the model from the request object.
	  ResultsModel resultsModel = getSavedModel(curStateId,request);
      currentSelectedViewName = ExcaliburUtil.getParameter(request,_handler,"VIEW_NAME");
      Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();

	  if ( currentViewTypes == null)
	  {
	  	currentViewTypes = this.getUniqueXDFormDescriptors(resultsModel.getCurrentXDForm().getBaseXDClass());
	  }

      boolean autoGenerateRelatedPointer = configData.autoGenerateRelatedPointer();
      // The option is set on the connection's form options before getXDForm below builds the new
      // view with them.
      XDFormOptions formOptions = ((XDBaseConnection)resultsModel.getXDConnection()).getXDFormOptions();
      formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);


	  // The subclass DEFAULT property setting always comes from the root model, so child views
	  // follow the root's choice.
	  boolean includeSubclassDEFAULTProperties = resultsModel.getRootResultsModel().isIncludeSubclassDEFAULTProperties();

      XDForm tmpXDForm = null;
	  //Use this one to specify which view to be used of the available views for the root XDClass
	  if (currentViewTypes != null)
	  {
		  // There is no break, so if several descriptors share the selected name, the last one
		  // wins.
		  for (int x=0;x<currentViewTypes.size();x++)
		  {
	        XDFormDescriptor viewtype = (XDFormDescriptor)(currentViewTypes.elementAt(x));
	        if (viewtype.getName().equals(currentSelectedViewName))
	        {
	          //Now access the baseclass and get the desired selected view(xdform)
	          tmpXDForm = resultsModel.getCurrentXDForm().getBaseXDClass().getXDForm(viewtype, includeSubclassDEFAULTProperties, formOptions);
	        }
		  }
	  }


      // A child model is rebuilt as a related form of the root. It runs its own query and returns
      // without the root-model steps below.
      if (!resultsModel.isRootResultsModel())
      {
      	//NOTE - If it is a child model
      	ResultsModel ancestorResultsModel = resultsModel.getAncestorResultsModel();
	    ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();

        XDForm previousXDForm = resultsModel.getXDItemSet().getXDForm();

		XDRelationPath relPathToRootFromCurrent = previousXDForm.getXDRelationPath();

		XDForm rootForm = rootResultsModel.getXDItemSet().getXDForm();

		rootResultsModel.removeRelated(resultsModel); //remove the relation
		//add the selected view as a related form of the root form

		XDForm newXDForm = null;
		// The helper form and the root form each get the view at index 0 under the same relation
		// path. mergeSearchConditionsIntoHelperForm later finds the helper copy by form name and
		// that path. newXDForm ends up as the copy inserted into the root form.
		newXDForm = rootForm.getHelperXDForm().insertRelatedXDFormAt(0,tmpXDForm,relPathToRootFromCurrent);
		newXDForm = rootForm.insertRelatedXDFormAt(0,tmpXDForm,relPathToRootFromCurrent);

		resultsModel = createChildResultsModel (rootResultsModel,ancestorResultsModel,newXDForm.getXDItemSet(),curStateId);
		if (currentViewTypes != null)
		{
		  resultsModel.setUniqueXDFormDescriptors(currentViewTypes);//to change the popup options to point to right view type
	    }
	    resultsModel.setBatchSize(rootResultsModel.getBatchSize());
		this.setCascadeResultMode(request,resultsModel);
		executeQuery(resultsModel);
        return resultsModel;
      }


      // tmpXDForm is still null here when no descriptor name matched VIEW_NAME, and this call then
      // throws NullPointerException.
      XDItemSet xdItemSet = tmpXDForm.getXDItemSet();

      //Merge any search criteria that may have been specified in the previous results model
      xdItemSet = mergePreviousSearchCriteria(resultsModel, resultsModel.getXDItemSet(), xdItemSet);


	   XDConnection conn=UIHelper.getSavedXDConnection(request);

       ResultsModel newResultsModel  =this.createResultsModel(conn,xdItemSet,curStateId,ExcaliburUtil.getParameter(request,_handler,"page"), null, configData, true);

       //reset back the batch size
       newResultsModel.setBatchSize(resultsModel.getBatchSize());
       if (currentViewTypes != null)
       {
  	     newResultsModel.setUniqueXDFormDescriptors(resultsModel.getUniqueXDFormDescriptors());//to change the popup options to point to right view type
	   }
  	   newResultsModel.setStartingXDClass(resultsModel.getStartingXDClass());
  	   newResultsModel.setStartingXDForm(resultsModel.getStartingXDForm());
       newResultsModel.setInitialSearchValues(resultsModel.getInitialSearchValues());
  	   newResultsModel.setIsClassChanged(resultsModel.isClassChanged());
  	   newResultsModel.setFixedColumns(resultsModel.getFixedColumns());
  	   newResultsModel.setFreezeViewColumn(resultsModel.getIsFreezeViewColumn());
  	   newResultsModel.setHyperLinkColumns(resultsModel.getHyperLinkColumns());
  	   // The model is stored under curStateId before doLoadItemSet, which is given only the state
  	   // id and the request.
  	   ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(),request, newResultsModel);
  	   doLoadItemSet(curStateId, request);
       // Related forms are added only for compound forms, after the item set is loaded.
       if (tmpXDForm.isCompound())
       {
		   addRelatedForms(tmpXDForm,curStateId,newResultsModel,newResultsModel,request);
       }
	   // The frozen and hyperlink columns copied from the old model still hold properties of the
	   // old form, so they are resolved again against the new one.
	   this.reInitializeFrozenProperties(newResultsModel);
	   this.reInitializeHyperLinkProperties(newResultsModel);
       return newResultsModel;
  }

  /**
   * Re-resolves each fixed-column key against the current form. Keys whose property is missing
   * from the form are dropped, and the others are mapped to the form's own property object. A null
   * or empty table is left as is.
   */
  private void reInitializeFrozenProperties(ResultsModel model) throws XDException
  {
      Hashtable ht = model.getFixedColumns();
      if (ht!=null && ht.size()!=0)
      {
       		   XDForm xdForm =  model.getXDItemSet().getXDForm();
       		   Enumeration enumeration = ht.keys();
       		   String key = null;
       		   XDFormProperty prop;
       		   while (enumeration.hasMoreElements())
       		   {
       		   	key = (String)enumeration.nextElement();
       		   	prop = xdForm.getXDFormPropertyByUniqueIdentificationString(key);
       		   	if (prop == null) //property no longer on the form
       		   	{
       		   		ht.remove(key);
       		   	}else
       		   	{
         		   	ht.put(key,prop);
         		}
       		   }

 	  }
  }

  /**
   * Same re-resolution as reInitializeFrozenProperties, for the hyperlink columns.
   */
  private void reInitializeHyperLinkProperties(ResultsModel model) throws XDException
  {
      Hashtable ht = model.getHyperLinkColumns();
      if (ht!=null && ht.size()!=0)
      {
       		   XDForm xdForm =  model.getXDItemSet().getXDForm();
       		   Enumeration enumeration = ht.keys();
       		   String key = null;
       		   XDFormProperty prop;
       		   while (enumeration.hasMoreElements())
       		   {
       		   	key = (String)enumeration.nextElement();
       		   	prop = xdForm.getXDFormPropertyByUniqueIdentificationString(key);
       		   	if (prop == null) //property no longer on the form
       		   	{
       		   		ht.remove(key);
       		   	}else
       		   	{
         		   	ht.put(key,prop);
         		}
       		   }

 	  }
  }

  /**
   * Matches on the descriptor label, not its name, and returns the first match. A null
   * owningClassDBName accepts any owning class. Returns null when nothing matches.
   */
  public XDFormDescriptor getFormDescriptor(XDClass queryClass, String viewName, String owningClassDBName) throws XDException
  {
	   XDFormDescriptor[] forms = queryClass.getXDFormDescriptors(XDFormTypeENC.RESULT);
	   XDFormDescriptor formdesc = null;
	   for (int i=0;i<forms.length;i++)
	   {
	    	if (forms[i].getLabel().equals(viewName))
	    	{
		   	   if (owningClassDBName == null || owningClassDBName.equals(forms[i].getOwningXDClassDBName()))
		   	   {
				   formdesc = forms[i];
				   break;
			   }
			}
	   }
	   return formdesc;
  }



  /**
   * Merge the all posted  form input to the XDItemset
   *
   * @param	model - ResultsModel object representing state information about the Results Component
   * @param	req 	current http servlet request
   */
  protected void mergeFormInput(String curStateId,ResultsModel model, PageRequest req) throws Exception
  {
	// Merges without a sort column or direction.
	mergeFormInput(curStateId,model,null,null,req);
  }


  /**
   * Merge the all posted  form input to the XDItemset
   *
   * @param	model - ResultsModel object representing state information about the Results Component
   * @param	req 	current http servlet request
   */
  protected void mergeFormInput(String curStateId,ResultsModel model, String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws Exception
  {
      UITimer timer = new UITimer();
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeFormInput()",5);

	  //Read the search array requests and select id and selected objects id schemes.
	  mergeSearchConditionsIntoItemSet(model,sortColumnAlias,sortDir,req);
	  mergeSelectedObjIds(curStateId, model.getXDItemSet(),req);

      if (Output.Access) Output.write(timer.getElapsedTime("ResultsEventHandler:mergeFormInput"),10);
  }


 /**
  * Works on the model saved under curStateId. Row numbers are recorded first, then the object-id
  * and row-id selection tables are updated.
  */
 protected void mergeSelectedObjIds(String curStateId, XDItemSet itemSet, PageRequest req) throws Exception
 {
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeSelectedObjIds()",5);
      long starttime = System.currentTimeMillis();
      ResultsModel resultsModel = getSavedModel(curStateId,req);
	  setSelectedObjIds(resultsModel, req);
	  storeSelectedObjIdsAndItems(resultsModel, req);
      long diff = System.currentTimeMillis() - starttime;
      if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->mergeSelectedObjIds(): Total Time: "+diff+" milliseconds" ,5);
 }


 /**
  * Replaces the model's selected rows on every call, so a request with no "o_" values leaves both
  * collections empty. The vector keeps the request order, but the table keeps only the last object
  * id for a repeated row.
  */
 protected void setSelectedObjIds(ResultsModel resultsModel, PageRequest req) throws XDException
 {
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->setSelectedObjIds()",5);

	  ((ServletRequest)req.getServletRequest()).getParameterNames();
	  String param,rowNumAndObjId,objId,rowNum;

	  int objIdStartIdx;
	  Hashtable ht = new Hashtable();
	  Vector vc = new Vector();

	  boolean atleastOneSelection = false;

    String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
    if (rowsSelectedParamValues!=null)
    {
	     for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];
    	       if (Output.Debug) Output.writeWithSessionId(req,param,1);

    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			// Each selection value has the form "o_<row>_<objId>". For example, "o_3_AB_7"
	  	  			// gives rowNum "3" and objId "AB_7", because only the first "_" after the
	  	  			// prefix splits them. A value with no "_" after "o_" makes substring throw.
	  	  			// Values without the "o_" prefix are ignored.
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
		  	  		objId = rowNumAndObjId.substring(objIdStartIdx + 1, rowNumAndObjId.length());
	   	  			vc.addElement(rowNum);
	   	  			ht.put(rowNum, objId);
	   	  			atleastOneSelection = true;
	        	}
	    }
    }


	resultsModel.setSelectedRowNums(vc);
	resultsModel.setSelectedObjIds(ht);
    if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->setSelectedObjIds()",5);
 }



 /**
  * Maps object id to item across pages. The current page's entries are removed first so that rows
  * left unchecked in this request count as deselected.
  */
 protected void storeSelectedObjIdsAndItems(ResultsModel resultsModel, PageRequest req) throws Exception
 {
	  ((ServletRequest)req.getServletRequest()).getParameterNames();

	  Hashtable ht = resultsModel.getSelectedObjIdsAndItems();
	  String isMultipleSelection = ExcaliburUtil.getParameter(req,_handler,"IS_MULTIPLE_SELECTION");
	  // A value of "false" drops the selections of every page. Otherwise selections on other pages
	  // are kept, and only this page's rows are replaced.
	  if ((isMultipleSelection != null) && isMultipleSelection.equals("false"))
	  {
		ht.clear();
	  }
	  XDItemSet  currentItemset = resultsModel.getXDItemSet();
	  int startIndex = this.getStartIndex(resultsModel);
	  int endIndex = this.getEndIndex(resultsModel);
	  XDItem item = null;
	  String objectid = null;
	  // drop the selections of the current page; they are re-added from the request below
	  for (int j = startIndex; j < endIndex; j++)
	  {
	  	 item = currentItemset.getXDItem (j);
	  	 objectid = ((XDObject)item).getObjectID();
	  	 if ((objectid != null) && ht.containsKey(objectid))
	  	 {
	  	 	ht.remove(objectid);
	  	 }
	  }


	  String param,rowNumAndObjId,objId,rowNum;
	  int objIdStartIdx;

      String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
      if (rowsSelectedParamValues!=null)
      {
	 	 for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];
    	       if (Output.Debug) Output.writeWithSessionId(req,param,1);

    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
		  	  		objId = rowNumAndObjId.substring(objIdStartIdx + 1, rowNumAndObjId.length());
	   	  		    // rowNum is used as an absolute index into the item set, in the same numbering
	   	  		    // as startIndex..endIndex. A non-numeric row makes parseInt throw
	   	  		    // NumberFormatException.
	   	  		    item = currentItemset.getXDItem(Integer.parseInt(rowNum));

			        ht.put(objId,item);
				}
		  }
      }

     this.storeSelectedRowIdsAndItems(resultsModel,req);
 }




 /**
  * Same page-replacement rule as storeSelectedObjIdsAndItems, but keyed by page and row instead of
  * object id.
  */
 protected void storeSelectedRowIdsAndItems(ResultsModel resultsModel, PageRequest req) throws Exception
 {
	  ((ServletRequest)req.getServletRequest()).getParameterNames();

	  Hashtable ht = resultsModel.getSelectedRowIdsAndItems();
	  String isMultipleSelection = ExcaliburUtil.getParameter(req,_handler,"IS_MULTIPLE_SELECTION");
	  if ((isMultipleSelection != null) && isMultipleSelection.equals("false"))
	  {
		ht.clear();
	  }
	  XDItemSet  currentItemset = resultsModel.getXDItemSet();
	  int startIndex = this.getStartIndex(resultsModel);
	  int endIndex = this.getEndIndex(resultsModel);
	  XDItem item = null;
	  String itemid = null;
	  int currentPageNum = resultsModel.getCurrentPageNumber();
	  // row ids are keyed as "<page>_<row>"
	  for (int j = startIndex; j < endIndex; j++)
	  {
	  	 // Keys have the form "<page>_<row>", so page 2, row 25 gives "2_25". This must match the
	  	 // key built from the request below, or deselected rows would not be removed.
	  	 itemid = currentPageNum+"_"+j;
	  	 if ((itemid != null) && ht.containsKey(itemid))
	  	 {
	  	 	ht.remove(itemid);
	  	 }
	  }


	  String param,rowNumAndObjId,rowNum;
	  int objIdStartIdx;
      String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
      if (rowsSelectedParamValues!=null)
      {
	 	 for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];

    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
	   	  		    item = currentItemset.getXDItem(Integer.parseInt(rowNum));
			        itemid = currentPageNum+"_"+rowNum;
			        ht.put(itemid,item);
				}
		  }
      }

 }





 /**
  * Only displayed, non-hidden columns can match. Returns null when the alias is not found, and
  * selectedAlias must not be null.
  */
 protected XDProperty getXDPropertyGivenAlias(ResultsModel model, String selectedAlias) throws XDException
 {

   XDItemSet itemSet = model.getXDItemSet();
   itemSet.getXDForm();

   Vector columns = null;

   XDProperty selectedProp = null;

   columns = model.getDisplayedProperties(itemSet);

   XDFormProperty column;

   for (int i=0;i<columns.size();i++)
   {
	   column = (XDFormProperty)columns.elementAt(i);

	   if(   ((XDProperty)column).isHiddenFromDisplay())
		 continue;
	   String alias = column.getUniqueIdentificationString();
	   if (selectedAlias.equals(alias))
	   {
		  selectedProp = column;
		  break;
	   }
   }
   return selectedProp;
 }



 /**
  * Set the search property values into the related form of the root helper form
  *
  * @param	model - ResultsModel object representing state information about the Results Component
  * @param	req	current http servlet request
  */
 protected void mergeSearchConditionsIntoHelperForm(ResultsModel model,String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws XDException
 {

   XDItemSet itemSet = model.getXDItemSet();
   XDForm xdform = itemSet.getXDForm();
   String formName = xdform.getName();
   XDRelationPath relPath = xdform.getXDRelationPath();
   ResultsModel rootModel = model.getRootResultsModel();
   XDForm relform =    rootModel.getXDItemSet().getXDForm().getHelperXDForm().getRelatedXDForm(formName,relPath);
   if (relform != null)
   {
	   Vector columns = null;

	   columns = model.getDisplayedProperties(itemSet);

	   XDFormProperty prop ;

	   for (int i=0;i<columns.size();i++)
	   {
			prop = (XDFormProperty)columns.elementAt(i);

			if(   ((XDProperty)prop).isHiddenFromDisplay())
			continue;
			String alias = prop.getUniqueIdentificationString();

			XDFormProperty column = relform.getXDFormPropertyByUniqueIdentificationString(alias);

			if (column != null)
			{
				String value ;
				String key_value = "";

				// Boolean columns are read from "b_" parameters, and all other columns from "s_"
				// parameters.
				if (((XDProperty)column).getDisplayType().toString().equals("BOOLEAN"))
				{
					if (ExcaliburUtil.getParameterValues(req,_handler,"b_"+alias) != null)
					{
						String retVal[] = ExcaliburUtil.getParameterValues(req,_handler,"b_"+alias);
						// several values are joined with "|", "None" is stored as "@"
						if (retVal.length>1)
						{
							// For example, the values "true" and "None" become "true|@".
							String[] arr = retVal;
							for (int k=0;k<arr.length;k++)
							{
								if (arr[k].equals("None"))
								{
									key_value = key_value+"@";
								}
								else
								{
									key_value = key_value+arr[k];
								}
								if (k!=arr.length-1)
								{
									key_value = key_value+"|";
								}
							}
						}
						else if (retVal[0].equals("None"))
						{
							key_value = "@";
						}
						else
						{
							key_value = retVal[0];
						}
						value = key_value;
					}
					else
					{
						value = null;
					}
				}
				else
				{
					value = ExcaliburUtil.getParameter(req,_handler,"s_"+alias);
				}

				// A missing or empty value clears the condition on the column.
				if ((value != null) && (!value.equals("")))
				{
					// The value's own unit is used first, falling back to the property's display
					// unit.
					XDUOM currentUom = column.getXDValue().getXDUOM();
					if (currentUom == null)
					{
						currentUom = ((XDProperty)column).getDisplayXDUOM();
					}
					// Date and timestamp values are parsed from the string with the unit. Other
					// types are wrapped in an XDValue.
					if ((((XDProperty)column).getDisplayType()  == XDDataTypeENC.DATE) || (((XDProperty)column).getDisplayType()  == XDDataTypeENC.TIMESTAMP))
					{
						column.setStringValue(value,currentUom);
					}
					else
					{
						XDValue xdVal = new XDValue(value,currentUom);
						column.setXDValue(xdVal);
					}
				}
                else
				{
                   column.clearValue();
				}
			}
		}
   }

 }




 protected void mergeSearchConditionsIntoItemSet(ResultsModel model, String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws XDException
 {
     if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeSearchConditionsIntoItemSet()",5);
     mergeSearchAndSortConditions(model,sortColumnAlias,sortDir,req);
     if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->mergeSearchConditionsIntoItemSet()",5);
 }


}
