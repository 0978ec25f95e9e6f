/*
 * Turns an exception into an alert on the request and always returns false. It casts the exception
 * to XDException and localizes it with the saved connection's locale; an XDException from that
 * lookup is shown instead, and any other failure falls back to the original exception's plain
 * message.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public abstract class BaseEditComponent extends DefaultExcaliburComponent{

    public boolean onException(Exception ex, PageRequest request)
        throws ExcaliburException
    {
    	try {
            XDConnection xdConn = UIHelper.getSavedXDConnection(request);
        	String localizedMsg = ((XDException) ex).getLocalizedMessage(((XDBaseConnection) xdConn).getXDLocaleInfo().getLocale());
    		UIHelper.addAlert(request, localizedMsg, true);
    	} catch (XDException x) {
            UIHelper.addAlert(request, x.getLocalizedMessage(), true);
        } catch (Exception e) {
            UIHelper.addAlert(request, ex.getMessage(), true);
        }
        return false;
    }

}
