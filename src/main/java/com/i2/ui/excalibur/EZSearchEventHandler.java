/*
 * Manages the quick-search model for the class shown on the page and runs the search when asked.
 * handleEvent builds an EZSearchModel for the CurrentClass and CurrentXDForm request attributes,
 * or reuses the one cached in the session as EZ_SEARCH_MODEL. It also registers that model under
 * the current state. The doezsearch event takes the model from state, runs the query, stores a
 * ResultsModel in the same state and redirects to the results page. The query picks a context
 * search option by whether the input is one word or several.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequest;

public class EZSearchEventHandler extends ExcaliburEventHandler{

	public EZSearchEventHandler(ExcaliburComponent handler) {
		super(handler);
	}
	
	public void beforeHandleEvent(String eventName, String currStateId,
			PageRequest request, EZSearchModel model) throws ExcaliburException {
		
		
	}

	/**
	 * Returns the model unchanged for both redirect and normal events.
	 */
	public EZSearchModel afterHandleEvent(String eventName, String currStateId,
			PageRequest request, EZSearchModel model, boolean isRedirectEvent) throws ExcaliburException {
		return model;
	}

	public ExcaliburComponentModel handleEvent(String eventName,
			String currStateId, PageRequest request) throws ExcaliburException {
		try{
			EZSearchModel model = null;
			
			XDClass xdCls = (XDClass)((ServletRequest)request.getServletRequest()).getAttribute("CurrentClass");
			String xdClsType = null;
			String showEZSearch = null;
			
			if (xdCls != null)
				xdClsType = xdCls.getType().toString();
			// No search box is offered when there is no current class, the class type is FOLDER,
			// or the type prints as null.
			if(xdClsType == null || xdClsType.equals("FOLDER") || xdClsType.equals("null"))
				showEZSearch = "no";
			else
				showEZSearch="yes";
			
			
			// A doezsearch event builds no model here, because handlRedirectEvents has already run
			// the search and redirected. eventName must be non-null; EZSearchComponent turns a
			// missing event into an empty string.
			if( showEZSearch!=null && showEZSearch.equalsIgnoreCase("yes") && !eventName.equalsIgnoreCase("doezsearch") && xdCls!=null)
			{	
			// see if I already have one. If so check that it is for the same class/config.
				EZSearchModel oldModel = (EZSearchModel)request.getSessionAttribute("EZ_SEARCH_MODEL");
				// The cached model is considered only if it already has a form.
				if(oldModel != null && oldModel.getXDForm() != null)
				{
					String prevClsName = oldModel.getXDClass().getDBName();
					String prevConfigName = oldModel.getXDForm().getName();
					String prevOwningClass = oldModel.getXDForm().getOwningXDClass().getDBName();
					
					String currClsName = xdCls.getDBName();
					
					// When a cached model exists, the CurrentXDForm request attribute must also be
					// set, since its name and owning class are read directly.
					XDForm currentForm = (XDForm)((ServletRequest)request.getServletRequest()).getAttribute("CurrentXDForm");
					
					String currConfigName = currentForm.getName();
					String currOwningClass = currentForm.getOwningXDClass().getDBName();
					
					// The session model is reused only when class, form name and owning class all
					// match; otherwise it is rebuilt.
					if(prevClsName.equals(currClsName) && prevConfigName.equals(currConfigName) && prevOwningClass.equals(currOwningClass))
					{
						model = oldModel;
						// register the session model for the current state
						ExcaliburUtil.setModel(currStateId,_handler.getComponentName(), request,model);
					}
					else
					{
						model = (EZSearchModel)doInitModel(currStateId,request);
					}
				}
				else
				{
					model = (EZSearchModel)doInitModel(currStateId,request);
				}				
			}						
			
			return model;
		} catch(Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: "+e.getMessage());
		}
	}

	public  ExcaliburComponentModel doInitModel(String currStateId,PageRequest request) throws Exception {
		try {
			new UITimer();			
			XDConnection conn = UIHelper.getSavedXDConnection(request);			
			
			XDClass xdCls = (XDClass)((ServletRequest)request.getServletRequest()).getAttribute("CurrentClass");
			
			XDForm currentForm = (XDForm)((ServletRequest)request.getServletRequest()).getAttribute("CurrentXDForm");
			String currConfigName = currentForm.getName();
			String currOwningClass = currentForm.getOwningXDClass().getDBName();			
					
			EZSearchModel model = new EZSearchModel(conn, currStateId, request.getParameter("page"), xdCls, null);
				
			// Scans the class's form descriptors of the current form's type; the first match on
			// both name and owning class is loaded and becomes the search form. If none match, the
			// loop sets no form on the model.
			XDFormDescriptor[] ezSearchFormDesc = xdCls.getXDFormDescriptors(currentForm.getType());
			for(int j = 0;j < ezSearchFormDesc.length ;j++)
			{
				if(currConfigName.equals(ezSearchFormDesc[j].getName()) && currOwningClass.equals(ezSearchFormDesc[j].getOwningXDClassDBName()))
				{
					XDForm tmpXDForm = xdCls.getXDForm(ezSearchFormDesc[j], true);
					model.setViewName(tmpXDForm.getLabel());
					model.clearSearchParams();
					model.setSearchForm(tmpXDForm);
					break;
				}
			}
			// The model is registered under the state for doTheEZSearch and cached in the session
			// for reuse by handleEvent on later pages.
			ExcaliburUtil.setModel(currStateId,_handler.getComponentName(), request,model);
			request.setSessionAttribute("EZ_SEARCH_MODEL", model);
        	return model;
        }catch(XDException xde) {
			xde.printStackTrace();
			Output.write("com.i2.ui.excalibur.doInitModel()", xde.getLocalizedMessage(), 4);
			return null;
        }
	}

	public boolean handlRedirectEvents(String eventName,
			String currStateId, PageRequest request) throws Exception {
		boolean eventProcessed = false;
		String redirectURL = null;
		// A null URL, meaning no model was registered for this state, leaves the event unprocessed
		// so that normal event handling runs.
		if(eventName.equals("doezsearch")) {
			redirectURL = doTheEZSearch(currStateId,request);
			if(redirectURL != null) {
				eventProcessed  = true;
			}
		}
		if(eventProcessed)
			UIHelper.redirect(request, redirectURL);
		return eventProcessed;
	}
	
	public String doTheEZSearch(String currStateId, PageRequest request) throws Exception {
		String redirectURL = null;
		// The model must have been registered under this state and component name by an earlier
		// handleEvent or doInitModel.
		EZSearchModel ezSearchModel = (EZSearchModel)_handler.getStateAttribute(currStateId,request,_handler.getComponentName());
		String invokerPage = null;
		if(ezSearchModel == null)
			return redirectURL;

		XDItemSet xdItemSet = doTheSearch(request,ezSearchModel);
		ResultsConfigData config = (ResultsConfigData)(new ResultsComponent()).getConfigDataSource();
		ResultsModel model = new ResultsModel(UIHelper.getSavedXDConnection(request), xdItemSet, currStateId, request.getParameter("page"), null, config, true);
		ExcaliburUtil.setStateAttribute(currStateId, request, (new ResultsComponent ()).getComponentName(), model); 
		
		invokerPage = request.getParameter("invokerPage");
		// The redirect carries the same state id, so the results page finds the ResultsModel
		// stored just above. An invokerPage parameter is passed along when present.
		redirectURL = UIHelper.getBaseURL(request)+ "?page=ResultsPage&EVENT=ezsearch&STATE="+currStateId;

		if(invokerPage!= null)
			redirectURL = redirectURL + "&invokerPage="+invokerPage;
		
		return redirectURL;		
	}

	public XDItemSet doTheSearch(PageRequest request, EZSearchModel model) throws XDException, Exception {
		XDItemSet itemSet = null;
		String searchValue = request.getParameter("SEARCH_FOR");
		EZSearchModel.SearchOption searchOption = null;
		// Empty or missing input runs the BASIC search with the search string cleared; otherwise
		// the form values are cleared and the input becomes the criteria.
		if(searchValue!=null && !(searchValue.equals("")))
		{
			model.setSearchString(searchValue);
			model.getXDForm().clearAllValues();
			model.setEZSearchCriteria(searchValue);

			/*******************************************
			Execute search query   counting the words
			********************************************/
			int cntOfWords = getCountOfWords(searchValue);
			int cntWordMode = 2;
			// One word selects options with _cntWords 1; any other count, including -1 for
			// whitespace-only input, selects 2.
			if(cntOfWords == 1)
				cntWordMode = 1;

			/********************************************
			 * Execute search query.
			 *******************************************/
			Vector contextSearchOptions = model.getContextSearchOptions();
			int nStartIndex   = 0;
			int nEndIndex     = contextSearchOptions.size();
			// Options whose word count differs are skipped, and each matching option runs until
			// one returns rows. For the input red car, options with _cntWords 2 are tried in order
			// and the first that returns rows wins. If every one returns zero rows, the last item
			// set tried is returned, or null if none matched. For whitespace-only input the count
			// is -1, so the first option runs once whatever its count.
			for(int i=nStartIndex;i<nEndIndex;i++)
			{
				searchOption = (EZSearchModel.SearchOption)contextSearchOptions.elementAt(i);
				if(cntWordMode==searchOption._cntWords)
					model.setContextSearchType(searchOption);
				else if(cntOfWords > 0)
					continue;
				itemSet = executeQuery(model);
				// Results are fetched fifteen at a time.
				itemSet.setBatchSize(15);
	        	int nrows = itemSet.executeQuery();
				if(nrows == 0 && cntOfWords >0)
					continue;
				else
					break;  // things worked  fine, out of here.
			}
		}
		else
		{
			//execute query for BASIC Search
			model.setSearchString(null);
			model.getXDForm().clearAllValues();
			model.setContextSearchBASICType();
			itemSet = executeQuery(model);
			itemSet.setBatchSize(15);
        	itemSet.executeQuery();
		}
		return itemSet;
	}

	/**
	 *  Returns the item set of the model's XDForm
	 *
	 *  @exception Exception if the model has no XDForm
	 */
	protected XDItemSet executeQuery(EZSearchModel model) throws XDException, Exception {
		XDForm xdForm = model.getXDForm();
		if(xdForm == null)
		{
			throw new Exception("_XDForm in Result is null. aborting executeQuery()");
		}
		XDItemSet xdItemSet = xdForm.getXDItemSet();
		return xdItemSet;
	}


	/**
	 *  tokenizes a buffer, and lets the user know how many words
	 *  are in a buffer of characters.
	 *
	 *  @param s_buf buffer of characters to be tokenized
	 *
	 *  @return number of 'words' in the buffer, or -1 if it is null or blank
	 */
	 public int getCountOfWords(String s_buf)
	 {
		int countOfWords = -1;
	 	String buf = s_buf;
	 	if(buf!=null)
	 	{
	 		/***************************************************
			strip any leading or trailing blanks
			****************************************************/
	 		buf = buf.trim();
	 		if(buf.length()>0)
	 		{
	 			/**********************************************
				 tokenize, using whitespace
				 ***********************************************/
	 			StringTokenizer tokenizer = new StringTokenizer(buf);

	 			countOfWords = tokenizer.countTokens();
	 		}	
	 	}
	 	return countOfWords;
	 }
	 
	 /**
	  * Uses the class's preferred SEARCHRESULT form. When there is none, the view name stays as it
	  * was, search parameters are still cleared and the search form is set to null.
	  */
	 protected void setXDForm(EZSearchModel model) throws XDException
	{
			boolean viewNameSetFromPreference = false;
			String  browseViewName            = null;
			XDForm tmpXDForm = null;
	 				 		
			model.getXDConnection();
			XDClass xdClass = model.getXDClass();
			
			tmpXDForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
						
			if(tmpXDForm!=null)
			{
				model.setViewName(tmpXDForm.getLabel());
				browseViewName = model.getViewName(); 
			}
			
			model.clearSearchParams();	
			model.setSearchForm(tmpXDForm);
	}

}
