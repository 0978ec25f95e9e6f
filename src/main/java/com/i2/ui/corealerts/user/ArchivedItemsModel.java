package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.excalibur.ResultsModel;

/**
 * Results model of the archive page: the archive entries (S_AAR_CLASS) of the connected user.
 */
public class ArchivedItemsModel extends ResultsModel
{
	public ArchivedItemsModel(XDConnection conn, XDItemSet itemSet, String state, String page, String invokerPage,
							  ResultsConfigData configData, boolean addToDashboard) throws XDException
	{
		super(conn, itemSet, state, page, invokerPage, configData, addToDashboard);
	}
}
