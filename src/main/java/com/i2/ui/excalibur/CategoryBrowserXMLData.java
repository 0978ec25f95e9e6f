package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDPageable;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * The CategoryBrowserXMLData class represents the XMLData specific to the
  * Category Browser common application. It builds a node called
  * "Categories" which holds the classes of the model, laid out for
  * the tree, picture or index view, followed by the currently
  * selected class.
 */
public class CategoryBrowserXMLData extends ExcaliburXMLData
{
  public static final String T_CATEGORIES = "Categories";
  public static final String T_DBCLASSES = "DBClasses";
  public static final String T_DBCLASS = "DBClass";
  
  protected CategoryBrowserModel _model = null;
  protected String _stateId = null;
  protected String _handlerName = null;
  protected CategoryBrowserConfigData _configData = null;

  /** Constructor.
    * @param data The XMLData object.
    * @param configData The configuration of the category browser.
    * @param model The CategoryBrowserModel object holding the XDClass objects.
    * @param stateId The state ID of this common application.
    * @param handler The component handling this common application.
    * @param request The PageRequest created by the client.
   */
  public CategoryBrowserXMLData (
      XMLData data,
      CategoryBrowserConfigData configData,
      CategoryBrowserModel model, 
      String stateId,
      CategoryBrowserComponent handler,
      PageRequest request) throws XDException
  {
    super(handler, request);
        
    _handlerName = handler.getComponentName();
    _stateId = stateId;
    _model = model;
    _configData = configData;
  }


  /** 
   * This method converts the XDClass attribute of the CategoryBrowserModel object 
   * to XML data held in the XMLData object.
   * @param xmlData The XMLData object which will receive the XML data.
   */
  public void toXML (XMLData xmlData) throws Exception
  {  
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->toXML()", 5);
			starttime = System.currentTimeMillis();
		}

    // Categories is written before the session info, so both appear in this order in the output.
    addClasses(xmlData, _model);

    // Extract the session info for a common application
    String isReadOnlyLicense = (String) _request.getSessionAttribute("ExploreJavaServer.IS_READONLY_LICENSE");
    
    SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getReturnHandler());

    // The read-only flag is passed on only when the session holds it; otherwise the attribute is
    // absent rather than false.
    if (isReadOnlyLicense != null)
      sessionInfo.put("isReadOnlyLicense", isReadOnlyLicense);
      
    addSessionInfo(xmlData,sessionInfo);	
    
		if (Output.Debug)
		{
    	long endtime = System.currentTimeMillis();
    	long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->toXML(): Total Time: " + diff + " milliseconds", 5);
		}
  }
  
  
  /**
   * Adds all the DB classes for the current XD class in the model 
   * to the XMLData.
   * @param xmlData The XMLData object holding the xml data structure
   * @param model The CategoryBrowserModel object used by the common application
   */
  public void addClasses(XMLData xmlData, CategoryBrowserModel model)
                         throws Exception 
  {
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->addClasses()", 5);
			starttime = System.currentTimeMillis();
		}

    // One attribute table is shared by all three views. Only the view matching getViewMode opens
    // the Categories element; the end tag at the bottom is written in every case.
    Hashtable attributes = new Hashtable();
      // Set showCount from the model's flag
      if (model.isShowCountOn())
        attributes.put("showCount", "true");
      else 
        attributes.put("showCount", "false");
        
      if (model.getPrefix() != null)
        attributes.put("prefix", model.getPrefix());

      // Set showDescription  to true if showDescription flag is on
      attributes.put("showDescription", "" + model.isShowDescription());

      // Set showSystemClasses  to true if showSystemClasses flag is on
      attributes.put("showSystemClasses", "" + model.isShowSystemClasses());      
      
      if(model.getViewMode().equals("tree"))
      {
      	attributes.put("view", "tree");
        XDClass startCls = model.getStartingXDClass();
        if (startCls != null) 
        {
          attributes.put("startClassLabel", startCls.getLabel());
          if(startCls.getDBName() != null)
          	attributes.put("startClassName", startCls.getDBName());
          attributes.put("startClassEscapedlabel", UIHelper.escapeSingleQt(startCls.getLabel()));
          attributes.put("startClassEscapedName", UIHelper.escapeSingleQt(((XDName)startCls).getName()));
          ((XDBaseConnection)model.getXDConnection()).getRootXDClass().getDBName();
          ((XDBaseConnection)model.getXDConnection()).getRootXDClass().getLabel();
          String rootClsName = ((XDName)((XDBaseConnection)model.getXDConnection()).getRootXDClass()).getName();
          if(((XDName)startCls).getName().equals(rootClsName))
          {
              attributes.put("startclassisroot", "true");
          }
          else
              attributes.put("startclassisroot", "false");
        }
      	
          
	    xmlData.addStartTag(T_CATEGORIES, attributes);
	    if(model.getViewMode().equals("tree"))
	  		addClassesForTreeView(xmlData, model);
      }
      
      if(model.getViewMode().equals("picture"))
      {
         //Set hasNext and hasPrevious if there are more xd classes that would fit in the window
	     if(model.getXDClassSet() != null)
	     {
	     	if(model.getCurrentPageNumber() > 1)
	        	attributes.put("hasprevious", "true");
	        else
	          	attributes.put("hasprevious", "false");
         
	      	// A page with fewer rows than the batch size is the last one. A full page sets hasnext
	      	// to true even if no further rows exist: batch size 20 with exactly 20 rows still
	      	// reports a next page.
	      	if(((XDPageable)model.getXDClassSet()).getNumberOfRows() < ((XDPageable)model.getXDClassSet()).getBatchSize())
	        {
	          	attributes.put("hasnext", "false");
	        }
	        else
	        {
	         	attributes.put("hasnext", "true");
	        }
	      }
      	attributes.put("view", "picture");
	    xmlData.addStartTag(T_CATEGORIES, attributes);
	    if(model.getViewMode().equals("picture"))
	  		addClassesForPictureView(xmlData, model);
      }
      
      if(model.getViewMode().equals("index"))
      {
      	attributes.put("view", "index");
      	if(model.getFindPattern() != null)
      		attributes.put("findPattern", model.getFindPattern());
      	//Set hasNext and hasPrevious if there are more xd classes that would fit in the window
      	
	    if(model.getXDClassSet() != null)
	    {
	      if(model.getCurrentPageNumber() > 1)
	     	attributes.put("hasprevious", "true");
	      else
	      	attributes.put("hasprevious", "false");
          
	      if(((XDPageable)model.getXDClassSet()).getNumberOfRows() < ((XDPageable)model.getXDClassSet()).getBatchSize())
	      {
	        attributes.put("hasnext", "false");
	      }
	      else
	      {
	        attributes.put("hasnext", "true");
	      }
	    }
	    xmlData.addStartTag(T_CATEGORIES, attributes);
        addClassesForIndexView(xmlData, model);
	  }
	  
	  // The tree view marks the tree's current class; the picture and index views use the class
	  // current in the index view.
	  if(model.getViewMode().equals("tree"))
			  addSelectedClassInfo(xmlData, model, model.getCurrentXDClass());
      else
      	addSelectedClassInfo(xmlData, model, model.getCurrentXDClassInIndexView());
      	
      xmlData.addEndTag(T_CATEGORIES);
		if (Output.Debug)
		{
    		long endtime = System.currentTimeMillis();
    		long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->addClasses(): Total Time: " + diff + " milliseconds", 5);
		}

  }

  public void addSelectedClassInfo(XMLData xmlData, CategoryBrowserModel model, XDClass xdClass) throws XDException
  {
	  // With no class given, no CurrentClass element is written.
	  if(xdClass != null)
	  {
	      String helpUrl = xdClass.getHelpURL();    
	      Hashtable attributes = new Hashtable();

	      attributes.put("type", xdClass.getType().toString());
	      attributes.put("isbottomclass", new Boolean (xdClass.isBottomClass()).toString());
	      attributes.put("label", xdClass.getLabel());
          attributes.put("escapedlabel", UIHelper.escapeSingleQt(xdClass.getLabel()));
          attributes.put("escapedName", UIHelper.escapeSingleQt(((XDName)xdClass).getName()));
          // helpUrl and dbname are always present, as empty strings when the class has none.
          if (helpUrl != null)        
            attributes.put("helpUrl", helpUrl);
          else
            attributes.put("helpUrl", "");
          
          String dbname = xdClass.getDBName();
          if (dbname == null)
            dbname = "";
          attributes.put("dbname", dbname);
                    
          xmlData.addStartTag("CurrentClass", attributes);
          xmlData.addEndTag("CurrentClass");

	  }
  }
  /**
   * Adds all the DB classes for the current XD class in the model 
   * to the XMLData.
   * @param xmlData The XMLData object holding the xml data structure
   * @param model The CategoryBrowserModel object used by the common application
   */
  public void addClassesForTreeView(XMLData xmlData, CategoryBrowserModel model)
                                    throws XDException 
  {
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->addClassesForTreeView()", 5);
			starttime = System.currentTimeMillis();
		}

    XDClass currXDClass = model.getCurrentXDClass();
    XDClass startXDClass = model.getStartingXDClass();
    if(currXDClass == null)
        currXDClass = startXDClass;
    //add all the parent classes of the current class
    XDClass[] parentClasses = currXDClass.getParentPath();
    //add all the parent classes of the starting class
    XDClass[] startclsParentClasses = startXDClass.getParentPath();

    // The parent paths of the starting class should not
    // be displayed as tree nodes.
    // Here we are removing all the parent paths of starting class.  
    Vector startclsParentPaths = new Vector ();
    XDClass tempXdCls = null;
    for (int j=0; j < startclsParentClasses.length; ++j) {
        tempXdCls = startclsParentClasses[j];
        // Classes are matched by name, so the starting class stays displayable even though it
        // appears in its own parent path.
        if(!((XDName)startXDClass).getName().equals(((XDName)tempXdCls).getName()))
        {		//ignore the starting class (startXDClass)
            startclsParentPaths.addElement (tempXdCls);
        }
    }
    
    //Collect all the parents of currXDClass
    Vector parentPaths = new Vector();
    for (int i = 0; i < parentClasses.length; i++)
    {
          parentPaths.addElement(parentClasses[i]);
    }
        
    int displayedClasses = 0;
    for (int i = 0; i < parentClasses.length; i++)
    {
      XDClass parentClass = parentClasses[i];
      // Skip the parents of the starting class; the starting class itself
      // is still displayed.
      if (startclsParentPaths.contains(parentClass))
      {
          continue;
      }

      displayedClasses++;
      //Get all the children of the parents of the current class
      XDClass[] childXDClasses = parentClass.getChildren();


      Hashtable atts = new Hashtable();
      if (childXDClasses.length > 0)
      {
        atts.clear();
        // With system classes hidden, a system-specific parent gets no parentlabel, but its column
        // is still written.
        if(model.isShowSystemClasses()==false) 
        {
          if (!parentClass.isSystemSpecific())
          {
            atts.put("parentlabel", parentClass.getLabel());
          }
        }
        else 
        {
          atts.put("parentlabel", parentClass.getLabel());
        }
        xmlData.addStartTag(T_DBCLASSES, atts);
        for(int j=0; j < childXDClasses.length; j++)
        {
          XDClass xdClass = childXDClasses[j];
          if(model.isShowSystemClasses()==true)
          {
            if (!xdClass.isExcluded())
            {
              // The current class and every class on its parent path are written as selected,
              // which marks the open branch in the tree.
              if (xdClass == model.getCurrentXDClass() || parentPaths.contains(xdClass)) 
                  addClass(xmlData, xdClass, model, true);
              else
                  addClass(xmlData, xdClass, model, false);
            }
          }
          else 
          {
            XDClassFamilyENC family = xdClass.getFamily();
            // Hidden unless system classes are shown: both SYSTEM and SUPPLEMENTAL families.
            if (family != XDClassFamilyENC.SYSTEM && family != XDClassFamilyENC.SUPPLEMENTAL) 
            {
              if (!xdClass.isExcluded())
              {
                if (xdClass == model.getCurrentXDClass() || parentPaths.contains(xdClass)) 
                    addClass(xmlData, xdClass, model, true);
                else
                    addClass(xmlData, xdClass, model, false);
              }
            }
          }
        }
        xmlData.addEndTag(T_DBCLASSES);
      }
      else 
      {
        //We have run out of sub categories to display.
        //We must print only the current class, which is
        //the class that does not have sub categories...
        if (displayedClasses == 1)
        {
          displayedClasses++;
          xmlData.addStartTag(T_DBCLASSES);
          addClass(xmlData, parentClass, model, true);
          xmlData.addEndTag(T_DBCLASSES);
        }
      }
    }

    // Make sure we send at least 4 DBClasses nodes for the 4 columns
    // in the Category Browser tree view...
    if (displayedClasses < 4)
    {
        for (int i = 0; i < (4 - displayedClasses); ++i)
        {
            xmlData.addStartTag(T_DBCLASSES);
            xmlData.addEndTag(T_DBCLASSES);
        }
    }
    
		if (Output.Debug)
		{
    		long endtime = System.currentTimeMillis();
    		long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->addClassesForTreeView(): Total Time: " + diff + " milliseconds", 5);
		}

  }
  
  /**
   * Adds all the DB classes for the current XD class in the model
   * to the XMLData used for the picture view in the Category browser.
   * @param xmlData The XMLData object holding the xml data structure
   * @param model The CategoryBrowserModel object used by the common application
   */  
  public void addClassesForPictureView(XMLData xmlData, CategoryBrowserModel model)
                                    throws XDException
  {
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->addClassesForPictureView()", 5);
			starttime = System.currentTimeMillis();
		}

      XDClass currXDClass = model.getCurrentXDClass();
      XDClass[] allParents = currXDClass.getParentPath();

      int len = allParents.length;
      String count = (new Integer(len)).toString();
      
      Hashtable attr = new Hashtable();
      attr.put("count", count);
      xmlData.addStartTag("Parents", attr);
    
      // The count attribute is the full parent path length, while only non-bottom classes get a
      // Parent element, so count can exceed the number of Parent nodes.
      if(allParents != null)
      {
        Hashtable atts = new Hashtable();
        
        for (int i = 0; i < allParents.length; i++)
        {
        	atts.clear();
        	XDClass cls = allParents[i]; 
        	// Only non-leaf classes are listed as parents
        	if (!cls.isBottomClass())
        	{
        		atts.put("label", cls.getLabel());
        		xmlData.addStartTag("Parent", atts);
        		xmlData.addEndTag("Parent");
        	}
        }
      }
      xmlData.addEndTag("Parents");
      
      xmlData.addStartTag("AllChildren");
      
      Vector parentPaths = new Vector();
      for (int i = 0; i < allParents.length; i++)
      {
          parentPaths.addElement(allParents[i]);
      }
      int INDEX_SIZE = 10;
      XDClassSet xdClassSet = model.getXDClassSet();
      int rows = ((XDPageable)model.getXDClassSet()).getNumberOfRows();

      //If there are children to display...
      //
      if (rows > 0)
      {
          //Calculate the number of dbClassesTags (we are not limiting to 4 as in the tree view...)
          int dbClassesIndex  = rows/INDEX_SIZE;
          if (rows%INDEX_SIZE != 0)
          {
            dbClassesIndex++;
          }
    
          //Loop over the number of DBClasses nodes...
          for (int i = 0; i < dbClassesIndex; i++)
          {
            int dbClassStartIndex = i*INDEX_SIZE;
            int dbClassEndIndex = dbClassStartIndex + INDEX_SIZE;
            if(dbClassEndIndex > rows)
              dbClassEndIndex = rows;
            //Loop from start to end creating Children elements of two classes each...       
            for(int j = dbClassStartIndex; j < dbClassEndIndex; j+=2)
            {
                XDClass xdClass = xdClassSet.getXDClass(j);
                if(model.isShowSystemClasses() == true
                   || xdClass.getFamily() != XDClassFamilyENC.SYSTEM && xdClass.getFamily() != XDClassFamilyENC.SUPPLEMENTAL)
                {
                    xmlData.addStartTag("Children");
                    try {
                        if (!xdClass.isExcluded())
                        {
                            if (xdClass == model.getCurrentXDClass() || parentPaths.contains(xdClass)) 
                                addClass(xmlData, xdClass, model, true);
                            else
                                addClass(xmlData, xdClass, model, false);
                        }
                        
                        // Picture view pairs two classes per Children element, stepping j by 2.
                        // The family filter is applied to the class at j+1 as well. If reading
                        // the class at j+1 throws XDException, it is dropped so the Children
                        // element still closes.
                        xdClass = xdClassSet.getXDClass(j+1);
                        if (!xdClass.isExcluded() && (model.isShowSystemClasses() == true
                           || xdClass.getFamily() != XDClassFamilyENC.SYSTEM && xdClass.getFamily() != XDClassFamilyENC.SUPPLEMENTAL))
                        {
                            if (xdClass == model.getCurrentXDClass() || parentPaths.contains(xdClass)) 
                                addClass(xmlData, xdClass, model, true);
                            else
                                addClass(xmlData, xdClass, model, false);
                        }
                    }catch(XDException xe){
                    }
                    xmlData.addEndTag("Children");
                }
             }
           }
        }
    xmlData.addEndTag("AllChildren");

		if (Output.Debug)
		{
    		long endtime = System.currentTimeMillis();
    		long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->addClassesForPictureView(): Total Time: " + diff + " milliseconds", 5);
		}
  }
  
  /**
   * Adds all the DB classes for the current XD class in the model
   * to the XMLData used for the index view in the Category browser.
   * @param xmlData The XMLData object holding the xml data structure
   * @param model The CategoryBrowserModel object used by the common application
   */  
  public void addClassesForIndexView(XMLData xmlData, CategoryBrowserModel model)
                                    throws Exception
  {
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->addClassesForIndexView()", 5);
			starttime = System.currentTimeMillis();
		}

      int INDEX_SIZE = 10;
      Vector xdClassesInIndexView = removeExcludeClassesAndSystemClasses(model);
      // The filtered list must be stored in the model before getUniqueLabels, which reads it back
      // from the model.
      model.setDisplayedClassesInIndexVew(xdClassesInIndexView);
      int rows = xdClassesInIndexView.size();
      
      //Make the labels of the displayed classes unique
      getUniqueLabels(model);
      Hashtable uniqueLabels = model.getUniqueLabelsInIndexView();      
      
      //If there are classes to display...
      //
      if (rows > 0)
      {
          //Calculate the number of dbClassesTags (we are not limiting to 4 as in the tree view...)
          int dbClassesIndex  = rows/INDEX_SIZE;
          if (rows%INDEX_SIZE != 0)
          {
            dbClassesIndex++;
          }
    
          //Loop over the number of DBClasses nodes...
          for (int i = 0; i < dbClassesIndex; i++)
          {
            int dbClassStartIndex = i*INDEX_SIZE;
            int dbClassEndIndex = dbClassStartIndex + INDEX_SIZE;
            if(dbClassEndIndex > rows)
              dbClassEndIndex = rows;
            
            xmlData.addStartTag(T_DBCLASSES);
            //Loop from start to end creating DBClass elements...       
            for(int j = dbClassStartIndex; j < dbClassEndIndex; j++)
            {
                XDClass xdClass = (XDClass)xdClassesInIndexView.elementAt(j);
                
                // Uses the de-duplicated label for position j; addClass still builds escapedlabel
                // from the class's real label.
                String label = (String)uniqueLabels.get(j+"");
                addClass(xmlData, xdClass, model, false, label);
             }
            xmlData.addEndTag(T_DBCLASSES);
          }
          //If the number of columns is lesser that 4 then add some dummy columns to make the display as it is.
          if(dbClassesIndex < 4)
          {
            int diff = 4 - dbClassesIndex;
            for(int k = 0; k < diff; k++)
            {
               xmlData.addStartTag(T_DBCLASSES);
               xmlData.addEndTag(T_DBCLASSES);
            }
          }
        }
        
    // This is the model's own table, so clearing it here leaves it empty for the next call.
    uniqueLabels.clear();
    
		if (Output.Debug)
		{
    		long endtime = System.currentTimeMillis();
    		long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->addClassesForIndexView(): Total Time: " + diff + " milliseconds", 5);
		}
  }
  
  
  //remove all the excluded classes and system classes from the xd class
  protected Vector removeExcludeClassesAndSystemClasses(CategoryBrowserModel model) throws Exception
  {
      Vector newClassSet = new Vector();
      XDClass xdClass;
      XDClassSet xdClassSet = model.getXDClassSet();
      int rows = ((XDPageable)model.getXDClassSet()).getNumberOfRows();
      
      if(rows > 0)
      {
         for(int i = 0; i < rows; i++)
         {
            xdClass = xdClassSet.getXDClass(i);
            // Excluded classes are always dropped. SYSTEM and SUPPLEMENTAL families are dropped
            // too unless system classes are shown. With no rows, an empty Vector is returned.
            if(model.isShowSystemClasses() == true)
            {
              if (!xdClass.isExcluded())
                newClassSet.addElement(xdClass);
            }
            else
            {
              XDClassFamilyENC family = xdClass.getFamily();
              
              if (family != XDClassFamilyENC.SYSTEM && family != XDClassFamilyENC.SUPPLEMENTAL) 
              {              
                  if (!xdClass.isExcluded())
                  {
                      newClassSet.addElement(xdClass);
                  }
              }
            } 
         }
         
         return newClassSet;
      }
      
      return newClassSet;
  }
  
  //get all the repeated labels of the displayed xd classes in the index view
  protected void getUniqueLabels(CategoryBrowserModel model) throws Exception
  {
    Vector xdClassSet = model.getDisplayedClassesInIndexVew();
    int rows = xdClassSet.size();
    if(rows > 0)
    {

      Hashtable uniqueLabels = model.getUniqueLabelsInIndexView();

      for(int i = 0; i < rows; i++)
      {
        
        uniqueLabels = getDuplicateIndexesAndLabels(xdClassSet, i, uniqueLabels);
      }     

    }
    
  }
  
  protected Hashtable getDuplicateIndexesAndLabels(Vector xdClassSet, int index, Hashtable uniqueLabels) throws Exception
  {    
    //check if the label already exists in the hashtable
    if(uniqueLabels.containsKey(index+"") == false)
    {
      int rows = xdClassSet.size();
      XDClass classAtIndex = (XDClass)xdClassSet.elementAt(index);      
      String currentLabel = classAtIndex.getLabel();

      // Keys are decimal strings of the position in the displayed list, matching the lookup by
      // j+"" in addClassesForIndexView.
      uniqueLabels.put(index+"", currentLabel);

      
      // Only a consecutive run of equal labels after index is grouped; the first different label
      // ends the scan. Duplicates that are not adjacent are not compared here.
      for(int i = index+1; i < rows; i++)
      {
        XDClass classAti = (XDClass)xdClassSet.elementAt(i);
        String dispLabel = classAti.getLabel();

        if(dispLabel.equals(currentLabel))
        {
          uniqueLabels.put(i+"", dispLabel);
        }
        else
        {
          break;
        }
      }
      adjustUniqueLabels(xdClassSet, uniqueLabels);
    }
    return uniqueLabels;
  }
  
  /**
   * Runs the clash check once for every key. Later keys see labels already extended by earlier
   * ones.
   */
  protected Hashtable adjustUniqueLabels(Vector xdClassSet, Hashtable uniqueLabels) throws Exception
  {
    Enumeration keys = uniqueLabels.keys();
    String key;
    while(keys.hasMoreElements())
    {
      key = (String)keys.nextElement();
      
      uniqueLabels = adjustUniqueLabelsHashtable(xdClassSet, uniqueLabels, key);
    }
    return uniqueLabels;
  }
  
  protected Hashtable adjustUniqueLabelsHashtable(Vector xdClassSet, Hashtable uniqueLabels, String currentKey) throws Exception
  {
    Enumeration keys = uniqueLabels.keys();
    String key, currentLabel = (String)uniqueLabels.get(currentKey);
    boolean duplicateFound = false;

    while(keys.hasMoreElements())
    {
      
      key = (String)keys.nextElement();
      if(!key.equals(currentKey))
      {
          String value = (String)uniqueLabels.get(key);
          if(currentLabel.equals(value))
          {
            StringTokenizer st = new StringTokenizer (value, "-");
            int numtokens = st.countTokens();
        
            XDClass classAtKey = (XDClass)xdClassSet.elementAt(Integer.parseInt(key));      
                
            XDClass[] parentPath = classAtKey.getParentPath();
                    
            if(parentPath != null)
            {
              int numparents = parentPath.length;
              // Append the next ancestor label not yet used in the label
              int parentIndex = numparents - (numtokens+1);
                
              if(parentIndex >= 0)
              {
                
                value = value +"-"+parentPath[parentIndex].getLabel();
                uniqueLabels.put(key, value);
                
              }
              // Set even when no ancestor is left, so the entry under currentKey is still extended
              // below. Both clashing labels thus grow by one level per pass.
              duplicateFound = true;
            }
          }
      }
    }
    
    // The entry under currentKey gets the same one-level extension as each entry it clashed with.
    // Once its parent path runs out, its label stays as it is.
    if(duplicateFound)
    {
      StringTokenizer st1 = new StringTokenizer (currentLabel, "-");
      int numtokens1 = st1.countTokens();
  
      XDClass classAtCurrentKey = (XDClass)xdClassSet.elementAt(Integer.parseInt(currentKey));      
      
      XDClass[] parentPath1 = classAtCurrentKey.getParentPath();

      int numparents1 = parentPath1.length;
      int parentIndex1 = numparents1 - (numtokens1+1);

      if(parentIndex1 >= 0)
      {
        currentLabel = currentLabel +"-"+parentPath1[parentIndex1].getLabel();
        uniqueLabels.put(currentKey, currentLabel);
      }
    }
   
   return uniqueLabels;
  }

  /**
   * Passing a null label makes addClass use the class's own label.
   */
  public void addClass(XMLData xmlData, XDClass xdClass, CategoryBrowserModel model, boolean isSelected)
                       throws XDException
  {
      addClass(xmlData, xdClass, model, isSelected, null);
  }
  public void addClass(XMLData xmlData, XDClass xdClass, CategoryBrowserModel model, boolean isSelected, String label)
                       throws XDException
  {
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId (_request, "Start CategoryBrowserXMLData->addClass()", 5);
			starttime = System.currentTimeMillis();
		}

      Hashtable attributes = new Hashtable();
      attributes.put("type", xdClass.getType().toString());
      attributes.put("isbottomclass", new Boolean (xdClass.isBottomClass()).toString());

     // With permission checking off, every class reports create, update and delete as allowed.
     if (_configData.checkPermissions())
      {
        attributes.put("hasCreatePermissions", xdClass.hasCreatePermissions() +"");
        attributes.put("hasUpdatePermissions", xdClass.hasUpdatePermissions() +"");
        attributes.put("hasDeletePermissions", xdClass.hasDeletePermissions() +"");
      }
      else
      {
        attributes.put("hasCreatePermissions", "true");
        attributes.put("hasUpdatePermissions", "true");
        attributes.put("hasDeletePermissions", "true");
      }
            
      // A non-null label replaces the displayed label only; escapedlabel and escapedName still
      // come from the class itself.
      if (label == null)
        attributes.put("label", xdClass.getLabel());
      else
        attributes.put("label", label);
      attributes.put("escapedlabel", UIHelper.escapeSingleQt(xdClass.getLabel()));
      attributes.put("escapedName", UIHelper.escapeSingleQt(((XDName)xdClass).getName()));
      //Get the fully qualified name of this dbclass
      String dbname = xdClass.getDBName();
      if (dbname == null)
        dbname = "";
        
      attributes.put("dbname", dbname);
      // Set description only if the flag is on      
      if (model.isShowDescription())
      {	
      	String desc = xdClass.getDescription();
      	if (desc != null)	// Check for null values of desc!
        	attributes.put("description", desc);
      }
	      
      if (model.isShowCountOn())
      {
        attributes.put("count", xdClass.getObjectCount() + "");
      }
      else 
      {
        // -1 means - that no count to be displayed for this class
        attributes.put("count", "-1");
      }

      // Folders report children even when their child count is 0.
      if (xdClass.getChildCount() > 0 || xdClass.getType()==XDClassTypeENC.FOLDER)
        attributes.put("hasChildren", "true");
      else
      	attributes.put("hasChildren", "false");

      // "selected" is set from isSelected only for classes other than the current one. The current
      // class instead gets "lastselected" when isSelected is true.
      if (model.getCurrentXDClass() != null)
      {
        if (((XDName)model.getCurrentXDClass()).getName().equals(((XDName)xdClass).getName())==false)
        {
            if (isSelected)
                attributes.put("selected", "true");
            else
          	    attributes.put("selected", "false");
        }
      }
      
      if (model.getCurrentXDClass() != null)
      {
          if (((XDName)model.getCurrentXDClass()).getName().equals(((XDName)xdClass).getName()) == true &&
              isSelected)
          {
            attributes.put("lastselected", "true");
          }
      }
          
      // In the index view the class current there is always marked selected, overriding the value
      // set above.
      if (model.getCurrentXDClassInIndexView() != null)
      {
          if (((XDName)model.getCurrentXDClassInIndexView()).getName().equals(((XDName)xdClass).getName()) == true)
          {
            attributes.put("selected", "true");
          }
      }
          
      String imageUrl = xdClass.getImageURL();
      if (imageUrl != null)
      {
        attributes.put("imageUrl", imageUrl);
      }
      else
      {
        attributes.put("imageUrl", "");
      }
          
      xmlData.addStartTag(T_DBCLASS, attributes);
      xmlData.addEndTag(T_DBCLASS);
      
		if (Output.Debug)
		{
    		long endtime = System.currentTimeMillis();
    		long diff = endtime - starttime;

			Output.writeWithSessionId (_request, "End CategoryBrowserXMLData->addClass(): Total Time: " + diff + " milliseconds", 5);
		}

  }
}
