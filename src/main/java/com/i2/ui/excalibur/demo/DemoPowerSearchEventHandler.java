/*
 * Overrides the power search's redirect handling for the "search" event. It runs the search from
 * the request's form input, stores the results as the results component's model in the current
 * state, and redirects to the result page with a refresh event. Any other event goes to the base
 * handler.
 */
package com.i2.ui.excalibur.demo;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.PowerSearchComponent;
import com.i2.ui.excalibur.PowerSearchEventHandler;
import com.i2.ui.excalibur.PowerSearchModel;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class DemoPowerSearchEventHandler extends PowerSearchEventHandler
{
    public DemoPowerSearchEventHandler(PowerSearchComponent handler)
    {
           super(handler);
    }


    public boolean  handlRedirectEvents(String event,String curStateId,PageRequest request)throws Exception
    {
            PowerSearchModel     model=null;

            // The event name matches without regard to letter case.
            if(event.equalsIgnoreCase("search"))
            {
                model = (PowerSearchModel)_handler.getStateAttribute(curStateId, request, _handler.getComponentName());
                // Database selection and form input are merged into the model before the item set
                // is built from it, so the query reflects this request.
                handleDatabaseSearch(request, model);
                mergeFormInput(request,  model);
                XDItemSet xdItemSet=getTheItemSet(model);
                ResultsModel resultmodel = new ResultsModel(UIHelper.getSavedXDConnection(request), xdItemSet, curStateId, request.getParameter("page"));
               // An index of -1 means no results configuration entry was chosen, and the results
               // model keeps its default.
               if(model.getSelectedRXConfigEntryIndex() != -1)
                resultmodel.setRXConfigEntry(model.getSelectedRXConfigEntry());

                ExcaliburUtil.setStateAttribute(curStateId, request, (new ResultsComponent()).getComponentName(), resultmodel);
                // hand the search results over to the results component on the result page
                String resultPage=  request.getParameter("page");
                String url = UIHelper.getBaseURL(request) + "?page=" +resultPage+"&EVENT=refresh&STATE=" +curStateId  + "&invokedComponent=ResultsComponent";
                UIHelper.redirect(request, url);

                // Returns true once the redirect has been issued.
                return true;
            }
            return super.handlRedirectEvents( event,  curStateId, request);


    }
}
