/*
 * Builds and returns the results model listing archived items that belong to the signed-in user.
 * It makes sure a state id exists, reads the archive class's detail form over the saved connection
 * and sets the form's user-name key to the connection user's label. The form's item set is then
 * wrapped in an ArchivedItemsModel, stored under the state id and component name, and given the
 * connection's default batch size before doLoadItemSet loads it.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.excalibur.ResultsEventHandler;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class ArchivedItemsEventHandler extends ResultsEventHandler {

	public ArchivedItemsEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request)
                                           throws Exception {
		final String MethodName = "doInitModel()";
		if (Output.Debug) Output.writeWithSessionId(request, 
				"Start ArchivedItemsEventHandler->" + MethodName, 
				5);
		// A missing state id makes a new state, so the model always has an id to be stored under.
		if (curStateId == null) {
			HttpState state = ExcaliburUtil.initState(request);
			curStateId = state.getId();
		}
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDClass archiveClass = ((XDBaseConnection) conn).getXDClassByDBName("S_AAR_CLASS");
		XDForm archiveForm = archiveClass.getDetailXDForm();

		// Restrict the archived items to those of the current user
		XDFormProperty userProp = archiveForm.getXDFormPropertyByDBName("S_AAR_USER");
		// The user property points at a user record, so the filter is set through that record's
		// name key rather than on the property itself.
		XDFormProperty userNameProp = (XDFormProperty)((XDProperty)userProp).getPointedPrimaryKeyByDBName("S_USR_NAME");
		userNameProp.setStringValue(((XDBaseConnection) conn).getXDUser().getLabel());
		XDItemSet xdItemSet = archiveForm.getXDItemSet();

		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		ArchivedItemsModel model = new ArchivedItemsModel(conn, 
				xdItemSet, 
				curStateId, 
				page, 
				invokerPage, 
				(ResultsConfigData) ((ArchivedItemsComponent)_handler).getConfigDataSource(), 
				false);
		// The model is stored before loading because doLoadItemSet receives only the state id and
		// request, not the model.
		ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, model);

		// The same batch size goes to both the item set and the model so their paging agrees.
		int batchSize = ((XDBaseConnection) conn).getDefaultBatchSize();
		xdItemSet.setBatchSize(batchSize);
		model.setBatchSize(batchSize);
		
		doLoadItemSet(curStateId, request);
		
		if (Output.Debug) Output.writeWithSessionId(request, 
				"End ArchivedItemsEventHandler->" + MethodName, 
				5);
		return model;
	}
}
