/*
 * Builds a results model over the preferred search-result form of the S_CLS_TABLE class when the
 * results component initialises. The model is stored in the state first. The configured batch size
 * is then applied to both the item set and the model before the items load, and related forms are
 * added when the form is compound.
 */
package com.i2.ui.excalibur.demo;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.excalibur.ResultsEventHandler;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class MyResultsEventHandler extends ResultsEventHandler
{

    public MyResultsEventHandler(ResultsComponent handler)
    {
        super(handler);
    }


    public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
    {       ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        // A missing state id gets a fresh state, so the model has an id to be stored under.
        if (curStateId == null)
        {
            HttpState state = ExcaliburUtil.initState(request);
            curStateId = state.getId();
        }


        XDConnection conn = UIHelper.getSavedXDConnection(request);

       XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName("S_CLS_TABLE");
       XDForm xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
       XDItemSet xdItemSet = xdForm.getXDItemSet();

        ResultsModel model =new ResultsModel(conn, xdItemSet, curStateId, request.getParameter("page"));

        ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, model);
          // The batch size goes onto both the item set and the model, and before doLoadItemSet, so
          // it is already in place when the items load.
          int batchSize= configData.batchSize();
          xdItemSet.setBatchSize(batchSize);
          model.setBatchSize(batchSize);

          doLoadItemSet(curStateId, request);
        // Only compound forms get related forms; the same model fills both model arguments of
        // addRelatedForms.
        if (xdForm.isCompound())
            addRelatedForms(xdForm, curStateId, model, model, request);
        return model;

    }

}
