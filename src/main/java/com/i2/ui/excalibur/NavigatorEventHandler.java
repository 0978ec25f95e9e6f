package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.Vector;

/**
 * NavigatorEventHandler handles the events of the navigator component.
 */

public class NavigatorEventHandler extends ExcaliburEventHandler {


	public NavigatorEventHandler(ExcaliburComponent handler) {
		super(handler);
	}
	
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {
		
		NavigatorModel nmodel = null;
		
		try {

			if( event.equals("load") ) {
				
				nmodel = (NavigatorModel) doInitModel(curStateId,request);
				
			} else if ( event.equals("applysubcategory") ) {
				
				nmodel = doApplySubCategory( request );
				
			} else if ( event.equals("changefamily") ) {
				
				nmodel = doChangeFamily( request );
							
			} else if ( event.equals("noop") ) {
				
				// Returns the session model unchanged.
				nmodel = (NavigatorModel) request.getSessionAttribute(_handler.getComponentName());			
				
			} else if ( event.equals("expanddbrelation") ) {
				
				nmodel = doExpandDBRelation( curStateId, request );
				
			} else if ( event.equals("loadselectedsubclass") ) {
				
				nmodel = (NavigatorModel) request.getSessionAttribute(_handler.getComponentName());		
				
				String subclasslabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");	
				XDClass subClass = ((XDBaseConnection)nmodel.getXDConnection()).getXDClassByLabel(subclasslabel);
				nmodel.setExpandedSubClass(subClass);
				
					
			} else if ( event.equals("collapseselectedsubclass") ) {
				
				nmodel = (NavigatorModel) request.getSessionAttribute(_handler.getComponentName());		
				
				// clear out the expanded-subclass value
				nmodel.setExpandedSubClass(null);
				
				String subclasslabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");	
				XDClass subClass = ((XDBaseConnection)nmodel.getXDConnection()).getXDClassByLabel(subclasslabel);
				String expandedSubClassName=null;
				// An unknown label leaves the name null, which skips the parent step below.
				if (subClass!=null) expandedSubClassName = subClass.getDBName();
				//if the collapsed sub-class differs from the expanded class,
				//keep its parent expanded instead
				
				String expandedClassName=nmodel.getExpandedClassName();
				// Parent substitution happens only when both names are known and the collapsed
				// sub-class's DB name differs from the expanded class name. Otherwise the expanded
				// sub-class stays null from the reset above.
				if (expandedClassName!=null && expandedSubClassName!=null)
				{
						if (!expandedSubClassName.equals(expandedClassName))
						{
								XDClass parent=subClass.getParent();
							if (parent!=null)
							{
								//set nmodel's subclass 
								
								nmodel.setExpandedSubClass(parent);
							
							}
								
						}
						
					}
				
			} else if ( event.equals("collapsedbrelation") ) {
				
				// Collapsing clears all four expansion fields that doExpandDBRelation sets.
				nmodel = (NavigatorModel) request.getSessionAttribute(_handler.getComponentName());	
				nmodel.setExpandedClassName(null);
				nmodel.setExpandedPointerDir(null);
				nmodel.setExpandedPointerName(null);
				nmodel.setExpandedSubClass(null);
				
			} else {
				// Unknown events add an alert and return a null model.
				nmodel = doDefault( request );	
			} 
			
			
			return nmodel;
			
			
		} catch( XDException e ) {
			e.printStackTrace();
			
			Locale locale = null;
			// The model's locale is used only if the model was already fetched when the error was
			// thrown. Otherwise the message uses the default locale.
			if( nmodel != null ) locale = nmodel.getLocale();
			
			String msg;
			if( locale != null ) 
				msg = e.getLocalizedMessage(locale);
			else
				msg = e.getLocalizedMessage();
			
			throw new ExcaliburException(e,"eXcalibur: "+msg); 		
		} catch ( Exception e ) {
			e.printStackTrace();
	
			throw new ExcaliburException(e,"eXcalibur: "+e.getMessage());			
		}
		
	}
	
	public boolean handlRedirectEvents(String event, String curStateId,PageRequest request) throws Exception {

				
		// Events aimed at another component are left for it and report false.
		if( ! eventTargetedForThisComponent(request) ) return false;

		// default target if the event isn't handled object
		String url = null;
		
		System.out.println("Handling Event:: "+ event+" for State:: "+curStateId);
		
		
		boolean eventHandled = false;

		///////////////////////////////////////////////////////
		// redirect to URL if a handled object was found
		///////////////////////////////////////////////////////
		
		if( eventHandled ) {
			UIHelper.redirect(request,url);
		}
		
		return eventHandled;

	}
	/**
	 * <p>Expand db Relation is a user action that stores in the component model the expanded
	 * class name, pointer name and pointer direction, and clears the expanded sub-class.
	 */
	public NavigatorModel doExpandDBRelation(String curStateId,PageRequest request) throws Exception {

		//get client data from request
		String parentClassName= ExcaliburUtil.getParameter(request, _handler, "PARENT_CLS_NAME");
		String ptrName= ExcaliburUtil.getParameter(request, _handler, "PTR_NAME");
		String dir= ExcaliburUtil.getParameter(request, _handler, "DIRECTION");
		ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
				
		NavigatorModel model = (NavigatorModel)request.getSessionAttribute(_handler.getComponentName());	
		
		model.getXDConnection();
		
		//now set the expanded field 
	
		model.setExpandedClassName(parentClassName);
		model.setExpandedPointerDir(dir);
		model.setExpandedPointerName(ptrName);
		// Expanding a relation drops any sub-class expanded under a previous relation.
		model.setExpandedSubClass(null);
		
			

		return model;
	}	
	
	public ExcaliburComponentModel doInitModel(String curStateId,PageRequest request) throws Exception {

		// Get the PageRequest context information
		String invoker = ExcaliburUtil.getParameter(request, _handler, "INVOKER");
		String rpage = ExcaliburUtil.getParameter(request,_handler,"invokerPage");
	
		// get The current XDConnection and the cls object
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDClass xdClass = ExcaliburUtil.getXDClass(conn,request);

		// Setup the URL to the Cancel and Apply Page
		String cancelURL = UIHelper.getBaseURL(request)+"?page="+rpage+"&EVENT=noop&STATE="+curStateId; 
		String applyURL = UIHelper.getBaseURL(request)+"?page="+rpage+"&STATE="+curStateId; 					

		// Create the Component Model and save it in the user sessions
		NavigatorModel nmodel = new NavigatorModel( conn, xdClass, invoker, cancelURL, applyURL, curStateId,ExcaliburUtil.getParameter(request, _handler, "page") );

		// The model is stored under the component name. Every other event reads it back from this
		// key, so "load" must run first for this component.
		request.setSessionAttribute(_handler.getComponentName(),nmodel);

		return nmodel;
	}
	
	NavigatorModel doDefault(PageRequest request) throws Exception {
		
		request.getXMLData();
		UIHelper.addAlert(request,"No Handler for EVENT: "+_handler.getEvent(request));

		return null;
	} 
	
	public NavigatorModel doChangeFamily(PageRequest request) throws Exception
	{
		NavigatorModel model = (NavigatorModel)request.getSessionAttribute(_handler.getComponentName());	
		
		// Replaces the model's families with the checked set, never an empty one.
		model.setSelectedClassFamilies(getSelectedClassFamily(request));
		
		return model;
	} 
	
	////////////////////
	//Sets the selectedSubClassName of the model, using the class looked up
	//by the CLS_LABEL request parameter
	///////////////////////
	public NavigatorModel doApplySubCategory(PageRequest request) throws Exception
	{
		//get session model
		//get Category/SubCategory from the clientside
		NavigatorModel model = (NavigatorModel)request.getSessionAttribute(_handler.getComponentName());	
		String subCategory = ExcaliburUtil.getParameter( request, _handler, "CLS_LABEL");
		
		System.out.println("Applying Sub-Category::"+subCategory);
		
		//look up the XDClass by label and pass its DB name into the model
		XDClass xdClass = ((XDBaseConnection)model.getXDConnection()).getXDClassByLabel(subCategory);
		if (xdClass == null)
			throw new IllegalArgumentException("Unknown sub-category: "+subCategory);
		// The model keeps the DB name, not the label the client sent.
		model.setSelectedSubClassName(xdClass.getDBName() );
		//Return the updated model
		return model;
	}
	
	/**
	 * returns the XDClassFamilyENC array that is determined by what checkoptions are
	 * set by the user, uploaded through the request object
	 */
	private XDClassFamilyENC[] getSelectedClassFamily(PageRequest request) 
		throws Exception
	{
		Vector selectedClassFamilyVector = new Vector();
		// A family counts as selected when a parameter named by its toString is present, whatever
		// its value.
		if(ExcaliburUtil.getParameter( 
				request, 
				_handler, 
				XDClassFamilyENC.APPLICATION.toString()	)!= null)

			selectedClassFamilyVector.addElement(XDClassFamilyENC.APPLICATION );
		
		if(ExcaliburUtil.getParameter( 
				request, 
				_handler, 
				XDClassFamilyENC.SYSTEM.toString() )!= null)
			
			selectedClassFamilyVector.addElement(XDClassFamilyENC.SYSTEM);
		
		if(ExcaliburUtil.getParameter( 
				request, 
				_handler, 
				XDClassFamilyENC.SUPPLEMENTAL.toString() ) != null)
			selectedClassFamilyVector.addElement(XDClassFamilyENC.SUPPLEMENTAL); 
		
		//user didn't want anything, so default APPLICATION
		if(selectedClassFamilyVector.size()==0)
			selectedClassFamilyVector.addElement( XDClassFamilyENC.APPLICATION );
		
		XDClassFamilyENC[] selectedClassFamilyArray = new XDClassFamilyENC[selectedClassFamilyVector.size()];
		selectedClassFamilyVector.copyInto( selectedClassFamilyArray );
		
		return selectedClassFamilyArray; 
	}
	
}
