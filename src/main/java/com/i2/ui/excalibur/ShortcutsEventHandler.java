package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDCustomService;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;

/** This is the shortcuts event handler of the DashBoardComponent. Other events are passed to the DashBoard event handler.
 */
public class ShortcutsEventHandler
    extends DashBoardEventHandler  {

    public ShortcutsEventHandler(DashBoardComponent handler) {
        super(handler);
    }


    /** This function handles the action taken on the DashBoard Page.
     *
     *  @param event The event for which the action is to be performed
     *  @param curStateId The present state ID of the Page
     *  @param request PageRequest instance
     *  @return <I>ExcaliburComponentModel</I> instance holding the corresponding model
     *  @throws ExcaliburException If fails.
     */
    public ExcaliburComponentModel handleEvent (String event, String curStateId, PageRequest request)
		throws ExcaliburException  {
		try {
			// Make sure this component is targeted for this event or not.
			if (!eventTargetedForThisComponent(request)) {
				return getSavedModel(request);
			}

			DashBoardModel model = null;
			if (event.equals("openfolder")) {
				model = doOpenFolder (curStateId, request);
			}
			else if (event.equals("deletesavedqueries")) {
				model = doDeleteSavedQueries(curStateId, request);
			}
			else {
				model = (DashBoardModel) super.handleEvent(event, curStateId, request);
			}
			return model;
		}
		catch(Exception oEx) {
			oEx.printStackTrace();
			throw new ExcaliburException(oEx, oEx.getMessage());
		}
    }
    
    /**
     * The level is one less than the number of "_" separated parts, so "menu1_1_2" gives 2. An
     * empty level leaves the stored level as it is.
     */
    public DashBoardModel doOpenFolder (String curStateId, PageRequest request) throws Exception
    {
		DashBoardModel model = getSavedModel (request);
		String objId = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ORG_ITEM");
		model.setSelectedFolderOrgItem(objId);
				
		String level = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ORG_ITEM_LEVEL");
		if (level != null) {
			StringTokenizer tokens = new StringTokenizer (level, "_");
			int count = tokens.countTokens();
			if (count != 0) {
				model.setSelectedFolderOrgItemLevel (count - 1);
			}
		}
		return model;
    }

    public DashBoardModel doDeleteSavedQueries (String curStateId, PageRequest request) throws Exception
    {
		DashBoardModel model = getSavedModel (request);
		String[] objIds = ExcaliburUtil.getParameterValues(request, _handler, "savedqueries_selection");
		if(objIds == null || objIds.length <= 0) {
			// No checkboxes were selected.
			return model;
		}

		boolean hasError = false;
		XDConnection conn = model.getXDConnection();
		XDCustomService csvc = ((XDBaseConnection)conn).getXDCustomService();
		String msg;
		// Each query is deleted on its own, so one failure does not stop the rest. A query is
		// removed from the model only after the server delete succeeds. When several fail, the
		// last failure's alert is the one kept.
		for (int i=0; i < objIds.length; i++) {
			try {
				csvc.deleteQuery(model.getOrgItem(objIds[i]), true);
				model.removeOrgItem(objIds[i]);
			} catch(XDException oEx) {
				model.setAlert(oEx.getLocalizedMessage(((XDBaseConnection)conn).getXDLocaleInfo().getLocale()));
				model.setHasError(true);
				hasError = true;
			}
		}
		// The success message and the cache invalidation happen only when every deletion
		// succeeded.
		if (!hasError) {
			msg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.DashBoardComponent.DELETE_SUCCESSFUL_MESSAGE");
			model.setAlert(msg);
			((XDBaseConnection)conn).invalidateServerCache();
		}
		return model;
    }
}
