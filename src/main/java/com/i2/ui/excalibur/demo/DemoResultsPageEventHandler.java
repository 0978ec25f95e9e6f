/*
 * Builds the results page model from the preferred search-result form of the S_USR_CLASS class. It
 * registers the model in the state and loads its items, adds related forms when the form is
 * compound, and attaches a fixed demo quantity to each of the first rows.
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
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class DemoResultsPageEventHandler extends ResultsEventHandler
{

    public DemoResultsPageEventHandler(ResultsComponent handler)
    {
        super(handler);
    }


    public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
    {

        // Creates a state when none exists, so the model has an id to be stored under.
        if (curStateId == null)
        {
            HttpState state = ExcaliburUtil.initState(request);
            curStateId = state.getId();
        }


        XDConnection conn = UIHelper.getSavedXDConnection(request);

       XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName("S_USR_CLASS");
       XDForm xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
       XDItemSet xdItemSet = xdForm.getXDItemSet();

        DemoResultsPageModel model =new DemoResultsPageModel(conn, xdItemSet, curStateId, request.getParameter("page"));

        // The model is registered in the state before doLoadItemSet, which is given only the state
        // id and request.
        ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, model);
        doLoadItemSet(curStateId, request);
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        xdItemSet.setBatchSize(configData.batchSize());
        // The quantity loop below stops at whichever is shorter, the rows or the 22 demo values.
        // With 30 rows, rows 0 to 21 get quantities and rows 22 to 29 get none.
        if (xdForm.isCompound())
            addRelatedForms(xdForm, curStateId, model, model, request);
        // fill in the demo quantities row by row
        for(int i= 0 ;i< xdItemSet.getNumberOfRows() && i< _quantities.length; i++)
            model.setQuantity(i, _quantities[i] + "");

        return model;

    }

    /**
     * Demo quantity per row index, turned into a string on use. Row i gets _quantities[i], so row
     * 13 gets 454 and row 15 gets 0.
     */
    int[] _quantities = new int[]
    {
10,
12,
32,
14,
55,
45,
33,
34,
55,
33,
65,
78,
87,
454,
554,
0,
67,
76,
66,
65,
21,
12,

    };

}
