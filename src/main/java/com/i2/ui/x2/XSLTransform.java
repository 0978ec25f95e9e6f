package com.i2.ui.x2;

import com.i2.x2.context.ExecutionContext;
import com.i2.x2.engine.Component;
import com.i2.x2.util.X2Util;

public class XSLTransform extends Component 
{
	/**
	 * Returns true when the request is handled, and false when handling the request
	 * throws, so the next operation does not run.
	 */
	public boolean execute( ExecutionContext context )
	{	
		boolean retVal = true;	
        
        if (X2Util.Logger.isDebugEnabled(XSLTransform.class)) {
            X2Util.Logger.debug(XSLTransform.class, "-->XSLTransform.execute():  Enter.");
            // pageName is read only for the debug log.
            String pageName = (String) this.get("stylesheet", context);
            X2Util.Logger.debug(XSLTransform.class, "................0000000000000 pageName = " + pageName);
        }

        try 
        {
            RequestHandler rh = com.i2.ui.x2.ExcaliburTransform.getInstance();
            
            rh.handleRequest(context, this);
		}
        catch (Exception ex) {
            ex.printStackTrace();
            retVal = false;
        }    	
        
        return retVal; //go to next operation
	}
}
