/*
 * Builds the personalization page's XML. toXML writes session info holding the state id and return
 * handler, then a Default or Admin element chosen by the model's view. The Default element carries
 * the connection's detailed locale info followed by the personalizable entity's own XML.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.xdapixml.XMLXDLocaleInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * PersonalizationXMLData Class 
 * This class will add the required xml data
 *
 */
public class PersonalizationXMLData extends ExcaliburXMLData {
	
	public PersonalizationXMLData (
	    XMLData data, 
	    PersonalizationConfigData configData,
	    PersonalizationModel model, 
	    String stateId, 
	    PersonalizationComponent handler,
	    PageRequest request) 
	    throws XDException {
		
		super(handler, request);

		_handlerName = handler.getComponentName();
		_stateId = stateId;	
		_model = model;	
		_data = data;
		_configData = configData;
	}

	/**
	 * Session info goes to the data argument, while the view element goes to the XMLData passed to
	 * the constructor.
	 */
	public void toXML (XMLData data) throws Exception {
		
		SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getReturnHandler());
	   addSessionInfo(data, sessionInfo);	      
	    
	    // Any view other than ADMIN, DEFAULT included, produces the Default element.
	    if (_model.getView() == PersonalizationModel.View.ADMIN) {
	       // Admin view 
	       addAdmin(_data);
	    }
	    else {
	       // default view
	       addDefault(_data);
	    }
	}
	
    protected void addDefault(XMLData data) throws Exception {
       Hashtable <String, String> attributes= new Hashtable<String,String>();
       
       attributes.put("view",_model.getView().toString());
       data.addStartTag(T_Default, attributes);

	    // SET THE LOCALEINFO XML TO THE DATA OUTPUT
       XDLocaleInfo xdLocaleInfo = ((XDBaseConnection)(_model.getXDConnection())).getXDLocaleInfo();
       XMLXDLocaleInfo xmlXDLocaleInfo = new XMLXDLocaleInfo(xdLocaleInfo);
       // Detail mode is switched on before appendXML so the appended locale XML is the detailed
       // form.
       xmlXDLocaleInfo.setDetailMode();

       xmlXDLocaleInfo.appendXML(data);
       
       // The entity's XML is nested inside the Default element and is left out when the model has
       // no entity.
       if (_model.getPersonalizableEntity() != null ){
          _model.getPersonalizableEntity().toXML(data);
       }
       data.addEndTag(T_Default);	    	    
    }

    protected void addAdmin(XMLData data) throws Exception {
        Hashtable <String, String> attributes= new Hashtable<String,String>();
        
        attributes.put("view",_model.getView().toString());
        // The Admin element carries only the view attribute and has no children.
        data.addStartTag(T_Admin, attributes);
        
        
        
        data.addEndTag(T_Admin);        
     }

	
        // ***************  STATIC DATA  ************************
        public static final String T_Default="Default";
        public static final String T_Admin ="Admin";
		
        // ***************  INSTANCE DATA ***********************


	protected XMLData _data = null;
	protected PersonalizationModel  _model = null;
	protected String _stateId = null;
	protected String _handlerName = null;
        protected PersonalizationConfigData _configData =null;
}
