/*
 * Handles category browser events and builds the browser model. The model is cached in the session
 * under the component name plus "_MODEL". Events aimed at other components just return that cached
 * model, and the rest go through the base handler. Initialising picks a starting class and creates
 * the model once per session. It also runs a search over the S_CLS_TABLE class and stores the
 * results model in the state, so a results component keyed by that state has data at once.
 */
package com.i2.ui.excalibur.demo;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.ui.excalibur.CategoryBrowserComponent;
import com.i2.ui.excalibur.CategoryBrowserConfigData;
import com.i2.ui.excalibur.CategoryBrowserEventHandler;
import com.i2.ui.excalibur.CategoryBrowserModel;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class DemoCategoryBrowserEventHandler extends CategoryBrowserEventHandler
{

    public DemoCategoryBrowserEventHandler(CategoryBrowserComponent handler)
    {
        super(handler);
    }


    public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {

        try{
               CategoryBrowserModel     model=null;

               // Requests for another component leave the model untouched; the returned model is
               // null if doInitModel has not stored one yet.
               if(!eventTargetedForThisComponent(request))
                {
                        model = (CategoryBrowserModel)request.getSessionAttribute(_handler.getComponentName()+"_MODEL");
                        return model;
                }

               model = (CategoryBrowserModel)super.handleEvent( event,  curStateId, request);

               return model;
        }catch(Exception e){
                   e.printStackTrace();
                throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }

    }

     public ExcaliburComponentModel        doInitModel(String curStateId, PageRequest  request) throws Exception

    {

        // Without a state id a new HTTP state is created, and its id is also the key for the
        // results model stored further down.
        if(curStateId == null)
        {
            HttpState state = ExcaliburUtil.initState(request);
             curStateId = state.getId();

        }
        XDConnection conn = UIHelper.getSavedXDConnection(request);

        CategoryBrowserModel     model = null;
           model = (CategoryBrowserModel)request.getSessionAttribute(_handler.getComponentName()+"_MODEL");
        CategoryBrowserConfigData configData = (CategoryBrowserConfigData)((CategoryBrowserComponent)_handler).getConfigDataSource();
        // The model is built only once; later calls reuse the session copy and keep its current
        // class.
        if(model ==  null)
        {

            model = new CategoryBrowserModel(conn, curStateId , request.getParameter("page"));
            model.setConfigData(configData);

            XDClass startClass = null;

            // start class: request label, then configured label, then the connection's start or root class
            String clsLabel = request.getParameter("CLS_LABEL");
            // A non-empty CLS_LABEL parameter wins over the configuration. A configured value of
            // "notspecified", in any letter case, counts as no configured class.
            if (clsLabel != null && (   !clsLabel.equals("")))
                startClass = ((XDBaseConnection) conn).getXDClassByLabel(clsLabel);
            else
            if (configData.startClass() != null ) {
                if(!configData.startClass().equalsIgnoreCase("notspecified"))
                startClass=   ((XDBaseConnection) conn).getXDClassByLabel(configData.startClass());
                else {

                    startClass = ((XDBaseConnection) conn).getStartingXDClass();


                    // Falls back to the root class when the connection has no starting class; the
                    // branch below applies the same fallback when no start class is configured at
                    // all.
                    if (startClass == null) startClass = ((XDBaseConnection) conn).getRootXDClass();
                }

            } else {
                startClass = ((XDBaseConnection) conn).getStartingXDClass();
               if (startClass == null) startClass = ((XDBaseConnection) conn).getRootXDClass();


            }
                 // Starting and current class begin equal, so browsing opens at the chosen class.
                 model.setStartingXDClass(startClass);
          model.setCurrentXDClass(startClass);

            request.setSessionAttribute(_handler.getComponentName()+"_MODEL", model);

        }
       // This search runs on every init call, even when the model came from the session, so the
       // stored results model is replaced each time. The batch size of 15 and note-count mode are
       // set before the query executes.
       XDClass      xdClass = ((XDBaseConnection)conn).getXDClassByDBName("S_CLS_TABLE");

                 XDForm     xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
                 XDItemSet xdItemSet = xdForm.getXDItemSet();
                        xdItemSet.setBatchSize(15);
                        xdItemSet.setReturnNoteCountMode(true);
                        xdItemSet.executeQuery();
                        ResultsModel resultsmodel = new ResultsModel(conn,  xdItemSet, curStateId, request.getParameter("page"));
        ExcaliburUtil.setStateAttribute(curStateId,  request, (new ResultsComponent()).getComponentName(), resultsmodel);


        // Reads the session model again, which is either the one just stored or the one found
        // earlier.
        model = (CategoryBrowserModel)request.getSessionAttribute(_handler.getComponentName()+"_MODEL");
        return model;

    }

}
