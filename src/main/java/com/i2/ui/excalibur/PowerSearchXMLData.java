/*
 * Builds the XML for a search page over one class model. toXML opens a class element carrying the
 * class attributes. Inside it go one property element per visible form property, where pointers
 * nest their primary keys recursively, and optionally the view and search-pattern choice lists.
 * After closing that element it adds the related-model tabs, remote search config entries and
 * session info, then passes the model's pending alerts to the request. Every helper writes into
 * the same XMLData in call order, so each start tag must be matched by its end tag before the next
 * sibling is written. The model, config data and class are captured once in the constructor and
 * shared by all methods.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Page data for the search component; toXML is the entry point and the other methods are its
 * helpers, which can also be overridden by subclasses.
 */
public class PowerSearchXMLData extends ExcaliburXMLData
{
  /**
   * Element name wrapping the class details, its properties and the optional view and pattern
   * lists.
   */
  public static final String XD_CLASS = "xdClass";
  
  public static final String T_PRIMARYKEY = "DBPKey";
  public static final String T_PROPERTY = "DBProperty";
  
  /**
   * Attribute written on UOM, FormType and SearchPattern entries, with value YES for the entry
   * matching the model's current choice and NO otherwise.
   */
  public static final String SELECTED = "selected";
  public static final String YES = "Yes"; 
  public static final String NO = "No"; 
  public static final String FORMTYPES = "FormTypes";
  public static final String FORMTYPE = "FormType";
  public static final String PATTERNS = "SearchPatterns";
  public static final String PATTERN = "SearchPattern";
  public static final String UOMS = "Uoms";
  public static final String UOM = "Uom";
  public static final String VVS = "ValidValues";
  public static final String VV = "ValidValue";
  
  public static final String T_RELATEDINFOS = "RelatedInfos";
  public static final String T_RELATEDINFO  = "RelatedInfo";
  public static final String T_RX_CONFIG_ENTRIES  = "RXConfigEntries";
  public static final String T_RX_CONFIG_ENTRY  = "RXConfigEntry";

  
  protected PowerSearchModel _model;  
  protected XMLData _data = null;
  protected XDClass _xdclass = null;
  protected String _configName = null;
  protected String _stateId = null;
  protected String _handlerName = null;
  /**
   * Flags on this object decide whether the view and pattern lists are written and when pointer
   * relation paths are added.
   */
  protected PowerSearchConfigData _configData = null;

  /**
  * Constructor for class PowerSearchXMLData
  * <ul>
  * <li>Initializes the XMLData object associated with this PowerSearchXMLData object;
  * </ul>
  * @param     xmldata the XMLData object associated with this PowerSearchXMLData object.
  * @param     request the PageRequest object containing request information
  */
  public PowerSearchXMLData(XMLData xmldata, PowerSearchModel model, 
                            String stateid, PowerSearchComponent handler,
                            PageRequest request)  
    throws XDException
  {
    super(handler, request);
    _handlerName = handler.getComponentName();
    _stateId = stateid;
    _model = model;
    _data = xmldata;
    // The handler's config source must be a PowerSearchConfigData, or this cast throws
    // ClassCastException while the page is being built.
    _configData = (PowerSearchConfigData) handler.getConfigDataSource();
    _configName = model.getViewName();
    // Taken once here, so toXML describes the class the model held when this object was built.
    _xdclass = _model.getXDClass();    
  }

  /**
  * Create the XML representation of this page that contains infomation
  * of model and Esib.
  *
  * @param     data  the XML data generated to this page
  * @return    void
  */
  public void toXML(XMLData data)
    throws Exception
  {
    Hashtable h = null;

    XDObject xdobj_clazz = (XDObject)_xdclass;  
    xdobj_clazz.getObjectID();

    //--- START get the form used for displaying the class model       
    XDForm xdFormToDisplay = _model.getXDForm();   
    // Labels come from the displayed form, but the property list is read from its helper form.
    XDForm currXDForm = xdFormToDisplay.getHelperXDForm();
    //--- END get the form used for displaying the class model       
    
    //--- START prints out class details       
    h = new Hashtable();
    h.put("dbname",_xdclass.getDBName());   
    h.put("formLabel", xdFormToDisplay.getLabel());
    // The lastappliedPattern attribute is present only when the model has a current pattern.
    if(_model.getCurrentPattern() != null)
    {
      h.put("lastappliedPattern", _model.getCurrentPattern()); 
    }
    h.put("Label",_xdclass.getLabel());   
    h.put("ObjId", ((XDObject)_xdclass).getObjectID());
    String HelpUrl = _xdclass.getHelpURL();
    // Hashtable.put throws NullPointerException on a null value, so a missing help URL becomes an
    // empty string and the attribute is always written.
    if(HelpUrl==null) HelpUrl="";
    h.put("classHelpUrl", HelpUrl);   
    // Only the root model reports whether related tabs hold search criteria; non-root models just
    // get isRoot false.
    if(_model.isRootPowerSearchModel()){
      h.put("isRoot", "true");  
      h.put("hasSearchCriteriaInRelatedTabs", _model.hasSearchCriteriaInRelatedTabs()+""); 
    }else{
      h.put("isRoot", "false");  
    }
    // Opened here and closed after the optional lists, so properties, FormTypes and SearchPatterns
    // all nest inside it.
    data.addStartTag(XD_CLASS,h);      
    //--- END prints out class details        

    //--- START add properties to the data
    XDFormProperty[] properties = currXDForm.getXDFormProperties(_model.isDisplaySubordinates());

    for (int i=0; i<properties.length;i++) 
    {        
      XDFormProperty property = properties[i];
      // Properties hidden in either sense produce no element at all, so the client never sees
      // them.
      if(((XDProperty)property).isHidden() || ((XDProperty)property).isHiddenFromDisplay()) 
        continue;
   
      // Pointers take the recursive path, which nests their primary key properties inside the
      // pointer's element.
      if(((XDProperty)property).isPointer()) 
        addPointer( data, property,_model );        
      else
        addProperty( data, property, _model );        
    }        
    //--- END add properties to the data
      
    if (_configData.isShowConfigs() && !_configData.isShowConfigsAsPage())
    {
      // The view list is written inline only when configs are shown and not shown as a separate
      // page; the pattern list additionally needs its own flag.
      createViewSeletion(data,_model);
      if(_configData.isShowSearchPatterns())
      {
        createPattern(data,_model);
      }
    }
    data.addEndTag(XD_CLASS);        


    // Written after the class element is closed, so these are siblings of it rather than children.
    addRelatedInfos(data,_model);
    addRXConfigEntries(data, _model);
    SessionInfo sessioninfo = new SessionInfo(_stateId, _model.getReturnHandler());
    addSessionInfo(data, sessioninfo);

    // Alerts are read before resetAlert so they are reported once; the model is cleared even when
    // there is nothing to report.
    Vector errorStrings = _model.getAlerts();
    Vector exceptions = _model.getExceptions();
    boolean hasError = _model.getHasError();
    _model.resetAlert(); // to clear off the previous model alert
    if (errorStrings != null && errorStrings.size() > 0)
    {
      UIHelper.addAlert(_request, errorStrings, exceptions, hasError );
    }
  }

  /**
   * Writes a pointer as a property element whose pointertype is regular when it has primary keys
   * and nopkeys otherwise. Each primary key is written as a nested child, recursing again when a
   * key is itself a pointer.
   */
  void addPointer(XMLData data,XDFormProperty property,PowerSearchModel model)
    throws Exception
  {
    Hashtable h = getPropertyAttributes(property,model,null);        
    XDProperty[] primarykeys = (XDProperty[])((XDProperty)property).getPrimaryKeys();          
    if(primarykeys!=null && primarykeys.length>0)
      h.put("pointertype","regular");
    else
      h.put("pointertype","nopkeys");
       
    //START Add the details of the Property    
    data.addStartTag(T_PROPERTY, h);
    
    //START Add the details of the PrimaryKey
    if(primarykeys!=null && primarykeys.length>0)
    {
      // Every primary key must also be an XDFormProperty for the cast below to succeed.
      for(int j=0;j<primarykeys.length;j++)            
      {
        XDFormProperty primarykey = (XDFormProperty)primarykeys[j];
        if(((XDProperty)primarykey).isPointer())
          addPointer(data,primarykey,model);
        else
          addProperty(data,primarykey,model);
      }
    }

    //END Add the details of the PrimaryKey
  
    //END Add the details of the Property    
    data.addEndTag(T_PROPERTY);
  }  
  
  /**
   * Writes one property element with its current value, its unit-of-measure list and, for
   * prefilled properties, a short valid-value list.
   */
  void addProperty(XMLData data,XDFormProperty property,PowerSearchModel model)
    throws Exception
  {
    String alias = property.getUniqueIdentificationString();
    String old_value = null; 
	String old_UOM   = null;
    // Value precedence: a search criterion saved in the model under this alias wins; only without
    // one is the property's own set value used.
    PowerSearchModel.SearchCriteria key_value = model.getParametricPropertyValues(alias);
    if(key_value!=null){ old_value = key_value._value; old_UOM = key_value._xdUOM; }
	else if(property.isValueSet()){
		XDValue xdval = property.getXDValue();			
		if(xdval!=null) 
		{			
			// The form value is formatted with the connection's locale, so dates and numbers
			// arrive as the user would type them.
			old_value = xdval.getString( ((XDBaseConnection)model.getXDConnection()).getXDLocaleInfo() );
			XDUOM olduom = xdval.getXDUOM();
			if (olduom != null)
			{
				old_UOM = olduom.getName();
			}
		}
	}
	
    // The attributes get the value found above as colvalue, trimmed, or no colvalue when both
    // sources were empty.
    Hashtable h = getPropertyAttributes(property,model,old_value);    
    data.addStartTag(T_PROPERTY,h);  
    //-------------------------------------------------------------
    //add UOM
    XDUOM displayUOM = ((XDProperty)property).getDisplayXDUOM();
    // A UOM list is written only when the property has a display UOM. Without a saved UOM, the
    // display UOM becomes the default choice; for example, a null old UOM and display UOM kg marks
    // the entry named kg as selected.
    if(displayUOM !=null)
    {
      if (old_UOM == null)
      {
          old_UOM = displayUOM.getName();
      }
      data.addStartTag(UOMS);
      XDUOM uoms[] = (XDUOM [])((XDProperty)property).getXDUOMs();
      int num = uoms.length;
      for(int i=0; i<num; i++)
      {
        h = new Hashtable();
        if (old_UOM != null && old_UOM.equals(uoms[i].getName()))
        {
          h.put(SELECTED,YES);    
        } 
        else
        {
          h.put(SELECTED,NO);
        }
        // The name attribute falls back to the label when a UOM has no name, though selection
        // above is matched by name only.
        if(uoms[i].getName() != null)
        {
           h.put("name",uoms[i].getName());
        }
        else
        {
           h.put("name",uoms[i].getLabel());    
        }
        data.addStartTag(UOM,h);
        data.addString(uoms[i].getLabel());
        data.addEndTag(UOM);
      }
      data.addEndTag(UOMS); 
    }

    //-------------------------------------------------------------
    //Add valid values
    if(((XDProperty)property).isPrefilled())
        getVVCell(data,property);    

    data.addEndTag(T_PROPERTY);
  }
  
  /**
   * Writes a ValidValues list only for enumerated or range valid-value types. The query runs with
   * batch size 10; if more than 10 rows are reported, for example 11, nothing at all is written
   * and the client gets no list.
   */
  protected void getVVCell( XMLData data, XDFormProperty property )
    throws XDException
  {
    XDVVTypeENC vvtype = ((XDProperty)property).getValidValueType();
    if ( !vvtype.equals(XDVVTypeENC.ENUM)  && 
         !vvtype.equals(XDVVTypeENC.RANGE)  )
            return;
    XDEnumeratedVVSet xdItemSet = 
             ( XDEnumeratedVVSet ) ((XDProperty)property).getEnumeratedValidValues( 
                                                 XDVVQueryTypeENC.VALID, true, true );
          
    ((XDItemSet)xdItemSet).setBatchSize( 10 );
    ((XDItemSet)xdItemSet).executeQuery();
    
    // Only short lists of valid values are written out
    if ( ( ( XDItemSet ) xdItemSet).getNumberOfRows() > 10 )
      return;

    // Get label values from the xdItemSet
    data.addStartTag(VVS);

    for ( int j = 0; j < ( (XDItemSet) xdItemSet).getNumberOfRows(); j++ ) 
    {
      XDItem xdItem = ( ( XDItemSet ) xdItemSet).getXDItem( j );
      String value = xdItem.getStringValue( 0 ); // index == 0 for Label 
     
      data.addStartTag(VV);
      data.addString(value);
      data.addEndTag(VV);
    }

    data.addEndTag(VVS);
  }
  
  /**
   * Builds the attribute table shared by plain properties and pointers. Boolean flags are turned
   * into the strings true or false, and old_value, when not null, is trimmed into colvalue.
   */
  protected Hashtable getPropertyAttributes(XDFormProperty property,PowerSearchModel model, String old_value) 
    throws Exception
  {    
    XDLocaleInfo localeInfo = model.getLocaleInfo();
    String trueWord = localeInfo.getBooleanWord(true);
    String falseWord = localeInfo.getBooleanWord(false);    
    Hashtable h = new Hashtable();
    h.put("label",property.getCustomLabel());    
    h.put("alias",property.getUniqueIdentificationString());
    h.put("dbname",((XDProperty)property).getDBName());
    h.put("isSystem",((XDProperty)property).isSystem()+"");
    h.put("isRequired",((XDProperty)property).isRequired()+"");
    h.put("isEditable",property.isEditable()+"");
    h.put("isDerivedExternally",((XDProperty)property).isDerivedExternally()+"");
    h.put("isPrefilled",((XDProperty)property).isPrefilled()+"");
    h.put("isMandatory",property.isMandatory()+"");
    h.put("isPrimaryKey",((XDProperty)property).isPrimaryKey()+"");    
    h.put("isUnderPointer",((XDProperty)property).isUnderPointer()+"");
    h.put("isPointer",((XDProperty)property).isPointer()+"");    
    h.put("description",UIHelper.getLiteralStringValue(((XDProperty)property).getDescription())+"");    
    // topPointerAlias and pointedClass are written only when they apply, so clients must treat
    // them as optional.
    if(((XDProperty)property).isUnderPointer()) {
      XDFormProperty topPointer=(XDFormProperty)((XDProperty)property).getTopPointerXDProperty();
      h.put("topPointerAlias",  topPointer.getUniqueIdentificationString()   );
    }    
    if(((XDProperty)property).isPointer()){
      XDClass pointedClass = ((XDProperty)property).getPointedAtXDClass();  
      h.put("pointedClass",pointedClass.getLabel());
    }  
    String helpUrl = ((XDProperty)property).getHelpURL();   
    // A missing help URL becomes an empty string, because Hashtable rejects null; a present one is
    // passed through UIHelper.encodeURL.
    if(helpUrl == null)
       helpUrl ="";
    else
      helpUrl = UIHelper.encodeURL(helpUrl);
       
    h.put("helpUrl",helpUrl);    
    XDDataTypeENC dtype = ((XDProperty)property).getDisplayType(); 
    h.put("displayType",dtype.toString());
    // Boolean fields get the locale's yes and no words, trimmed, plus the literal None used for
    // the unset choice.
    if(dtype == XDDataTypeENC.BOOLEAN)
    {
      h.put("LocaleValForYes",trueWord.trim());
      h.put("LocaleValForNo",falseWord.trim());
      h.put("ValForNone","None");
    }

    if(old_value != null){
        old_value = old_value.trim();
        h.put("colvalue",old_value);
    }

    // Timestamps join the locale date and time patterns with one space; for example, a date
    // pattern dd/MM/yyyy and a time pattern HH:mm give dd/MM/yyyy HH:mm.
    if(dtype == XDDataTypeENC.TIMESTAMP)
    {
        StringBuffer formatStr = new StringBuffer();
        formatStr.append(localeInfo.getDateFormat().toString());
        formatStr.append(" ");
        formatStr.append(localeInfo.getTimeFormat().toString()); 
        h.put("datevalue",formatStr.toString());
    }
    else if(dtype == XDDataTypeENC.DATE)
    {
        h.put("datevalue",localeInfo.getDateFormat().toString());
    }

    h.put("suggestedVisibleRows", ((XDProperty)property).getSuggestedVisibleRows()+"");
    h.put("isCrossClass", property.isCrossClass()+"");
	// Forms named exactly DEFAULT or DETAIL are governed by one config flag, every other form by
	// the custom-config flag. Either way, only cross-class properties get a relPath.
	boolean isDefaultOrDetailForm=false;
	String formName = model.getXDForm().getName();
	if(formName.equals("DEFAULT") || formName.equals("DETAIL")){
		isDefaultOrDetailForm = true;
	}
	if(property.isCrossClass() && (
		(isDefaultOrDetailForm && _configData.isShowExtendedPtrPathForDefaultAndDetailConfigs()) ||
		(!isDefaultOrDetailForm && _configData.isShowExtendedPtrPathForCustomConfigs())
	)){
	  XDRelationPath relPath = property.getXDRelationPath();
	  h.put("relPath",relPath.toString());  	 
	}

    return h;
  }  

  /**
   * Writes one FormType per unique form descriptor. Compound descriptors are listed only for the
   * root model.
   */
  protected void createViewSeletion(XMLData data, PowerSearchModel model)
    throws XDException
  {
    //Create the vector containing the different type of views that can be applied to this class
    
    Vector currentViewTypes = model.getUniqueXDFormDescriptors();   
    String browseViewName = model.getViewName();
    
    Hashtable ht = null;
    int numViewTypes = currentViewTypes.size();

    // Start writing out the types of views to the page
    data.addStartTag(FORMTYPES);

    for (int v = 0; v < numViewTypes; v++)
    {
      //Get and write out the type and name of the view
      XDFormDescriptor formds = (XDFormDescriptor)currentViewTypes.elementAt(v);

      // Don't show form descriptors with compound class types in the RSB
      if (model.isRootPowerSearchModel()
          || (!formds.isCompound()))
      {
        ht = new Hashtable();
        ht.put("label", formds.getLabel());
        ht.put("name", formds.getName());
      
        // Selection compares the descriptor's label, not its name, with the model's view name.
        if (formds.getLabel().equals(browseViewName))
        { 
          ht.put(SELECTED,YES);
        }  
        else
        {
          ht.put(SELECTED,NO);   
        }
        
        data.addStartTag(FORMTYPE, ht);
        data.addEndTag(FORMTYPE);
      }
    }

    data.addEndTag(FORMTYPES);
    
  }
    
  /**
   * Writes the pattern list from the helper form; when the form returns a null array, no
   * SearchPatterns element is written. Otherwise a fixed None entry comes first, and it never
   * carries a selected attribute.
   */
  protected void createPattern(XMLData data, PowerSearchModel model)
    throws XDException
  {    
    XDForm xdForm = model.getXDForm();        
    XDForm helperForm = xdForm.getHelperXDForm();        
    XDPatternDescriptor[] patternDescArray = null;
    
    patternDescArray = helperForm.getXDPatternDescriptors();
    
     if(patternDescArray ==null) return; 

    Hashtable ht = null;
    int numViewPatterns = patternDescArray.length;


    data.addStartTag(PATTERNS);

    String patterNone = "None";

    ht = new Hashtable();
    ht.put("patternName",patterNone);
    ht.put("patternLabel",patterNone);

    data.addStartTag(PATTERN, ht);
    data.addEndTag(PATTERN);

    String currentPattern = model.getCurrentPattern();

    for (int v = 0; v < numViewPatterns; v++)
    {
      //Get and write out the description of the pattern
      ht.clear();

      String patternName = patternDescArray[v].getName();
      String patternLabel = patternDescArray[v].getLabel();
      
      ht.put("patternName", patternName);
      ht.put("patternLabel",patternLabel);  

      // A pattern is marked selected when its label equals the model's current pattern, so two
      // patterns sharing one label would both be selected.
      if (currentPattern != null && currentPattern.equals(patternLabel)) 
          ht.put(SELECTED,YES); 
      else
          ht.put(SELECTED,NO);    
      
      data.addStartTag(PATTERN, ht);
      data.addEndTag(PATTERN);
    }

    data.addEndTag(PATTERNS);  
    
  }

  /**
   * A null entry array writes nothing, while an empty array writes an empty wrapper. rxIndex is
   * the array position, so the third entry gets 2.
   */
  protected void addRXConfigEntries(XMLData data, PowerSearchModel model)
          throws Exception
  {
    Hashtable h = null;
    RXConfigEntry[] entries = model.getRXConfigEntries();
    if (entries == null)        //no config
    {
      return;
    }

    h = new Hashtable();
    data.addStartTag(T_RX_CONFIG_ENTRIES);
    for (int i = 0; i < entries.length; i++)
    {
      h.clear();
      h.put("rxLabel", entries[i].getLabel());
      h.put("rxIndex", String.valueOf(i));
      data.addStartTag(T_RX_CONFIG_ENTRY, h);
      data.addEndTag(T_RX_CONFIG_ENTRY);
    }
    data.addEndTag(T_RX_CONFIG_ENTRIES);
  }
  
  /**
   * Writes one RelatedInfo per model returned by getAllPowerSearchModels, in that order, and logs
   * the elapsed time when debug output is on.
   */
  protected void addRelatedInfos(XMLData data,PowerSearchModel powerSearchModel)
    throws Exception
  {
    if(Output.Debug) 
      Output.writeWithSessionId(_request, "Start ResultsXMLData->addRelatedInfos()",5 );

    long starttime =  System.currentTimeMillis();
            
    data.addStartTag(T_RELATEDINFOS);

    Vector allPowerSearchModels = powerSearchModel.getAllPowerSearchModels();

    for (int i=0;i < allPowerSearchModels.size(); i++)
    {
        PowerSearchModel curPowerSearchModels = (PowerSearchModel) allPowerSearchModels.elementAt(i);
        addRelatedInfo(data,curPowerSearchModels);
    }

    data.addEndTag(T_RELATEDINFOS);

    long diff = System.currentTimeMillis()- starttime;
    if(Output.Debug) Output.writeWithSessionId(_request, "End ResultsXMLData->addRelatedInfos(): Total Time: "+diff+" milliseconds",5 );

  }  

  /**
   * The tab label is the form's custom tab label when set, and otherwise the label of the form's
   * base class.
   */
  protected void addRelatedInfo(XMLData data,PowerSearchModel powerSearchModel)
    throws Exception
  {
      if(Output.Debug) 
        Output.writeWithSessionId(_request, "Start ResultsXMLData->addRelatedInfo()",5 );

      long starttime =  System.currentTimeMillis();

      Hashtable h = new Hashtable ();
      h.put ("state", powerSearchModel.getState() );
            
      if(powerSearchModel.isRootPowerSearchModel())
          h.put ("isroot", "true" );
      else
          h.put ("isroot", "false" );
                
      XDForm xdForm = powerSearchModel.getXDForm();            
      String displayLabel=xdForm.getBaseXDClass().getLabel();
      if ( xdForm.getCustomTabLabel() != null )
         displayLabel=xdForm.getCustomTabLabel(); 
      h.put ("label", displayLabel);
            
      data.addStartTag(T_RELATEDINFO, h);

      data.addEndTag(T_RELATEDINFO);

      long diff = System.currentTimeMillis()- starttime;
      if(Output.Debug)
        Output.writeWithSessionId(_request, "End ResultsXMLData->addRelatedInfo(): Total Time: "+diff+" milliseconds",5 );

  }
}
