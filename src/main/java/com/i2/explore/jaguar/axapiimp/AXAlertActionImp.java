package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertAction;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Locale;

/**
 * <code>AXAlertActionImp</code> provides the default implementation for
 * <code>com.i2.explore.axapi.AXAlertAction</code> interface.
 *
 */
public class AXAlertActionImp extends AXItemImp implements AXAlertAction
{
    /**
     * Creates an empty <code>AXAlertAction</code> object. Currently
     * <code>AXAlertAction</code> object is used only for adding Alert Action.
     *
     * @param conn
     *            the <code>XDConnection</code> object to add this action to.
     * @throws AXException
     *             if connection is invalid.
     */
    public AXAlertActionImp(XDConnection conn) throws AXException
    {
        // initialize() reads _connection when it creates a new row, so it has to be set before
        // that call.
        _connection = conn;
        initialize();
    }

    /**
     * Creates a <code>AXAlertAction</code> object from the specified
     * <code>XDItem</code> object.
     * 
     * @param item
     *            the <code>XDItem</code> object representing Persistent
     *            <code>XDObject</code> of AlertAction Class
     * @throws AXException
     *             if <code>XDItem</code> object is invalid.
     */
    public AXAlertActionImp(XDItem item) throws AXException
    {
        // The item must be in place before initialize(), which takes the connection and form from
        // the item rather than from an argument.
        super(item);
        initialize();
    }

    /**
     * Sets the name for this Alert Action.
     * 
     * @param name
     *            the name of alert Action.
     * @throws AXException
     *             if alert name is not valid.
     */
    public void setName(String name) throws AXException
    {
        // Only the field changes here; nothing reaches the item until saveToDB() copies it across.
        _name = name;
    }

    /**
     * Returns the name of this Alert Action.
     * 
     * @return the name of this Alert Action.
     * @throws AXException
     *             if i2 iBase net service call fails.
     */
    public String getName() throws AXException
    {
        return _name;
    }

    /**
     * Sets the handler for this AlertAction
     * 
     * @param handler
     *            the name of the handler
     * @throws AXException
     *             if the handler name is invalid.
     */
    public void setHandler(String handler) throws AXException
    {
        _handler = handler;
    }

    /**
     * Returns the name of the handler for this Alert
     * 
     * @return the name of the handler
     * @throws AXException
     *             if i2 iBase net service call fails.
     */
    public String getHandler() throws AXException
    {
        return _handler;
    }

    /**
     * Performs the initialization activities.
     * 
     * @throws AXException
     *             if class is not found.
     */
    private void initialize() throws AXException
    {
        try
        {
            // Holding no item means this is a new alert action: an empty row is added to the
            // detail form of the alert action class and becomes the item.
            if (null == _item)
            {
                // Have to create new alert action.
                _actionCls = _connection
                        .getXDClassByDBName(AXConstants.ALERT_ACTION_CLASS);
                _form = _actionCls.getDetailXDForm();
                _locale = _connection.getXDLocaleInfo().getLocale();

                XDItemSet iSet = _form.getXDItemSet();
                iSet.insertRowAtBeginning();
                // insertRowAtBeginning() puts the new row first, so index 0 is that row.
                _item = iSet.getXDItem(0);
            }
            else
            {
                // initialize the variables from the existing item.
                _connection = (XDConnection) _item.getConnection();

                _form = _item.getXDForm();
                _locale = _connection.getXDLocaleInfo().getLocale();

                // A row without an object ID has never been stored, so there are no values to read
                // and name and handler stay null.
                if (_item.getObjectID() != null)
                {
                    // initialize the properties group.
                    initializeProps();
                }
            }
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Initializes the alert action members with values from specified
     * <code>XDItem</code> object.
     * 
     * @throws AXException
     *             if encounters any I2 iBase error.
     */
    private void initializeProps() throws AXException
    {
        try
        {
            // Get the name of action from db.
            XDFormProperty actionName = _form
                    .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
            _name = getStringValue(actionName);

            // Get the handler
            XDFormProperty actionHandler = _form
                    .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_HANDLER);
            _handler = getStringValue(actionHandler);
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Saves the changes made to the persistent object in the DB.
     * 
     * @return a <code>boolean</code> value indicating the success/failure of
     *         the operation.
     * @throws AXException
     *             if save operation fails.
     */
    public boolean saveToDB() throws AXException
    {
        boolean status = false;

        try
        {
            // Null fields are not written, so a name or handler that was never set or read leaves
            // the item's existing value in place.
            if (null != _name)
            {
                XDFormProperty actionName = _form
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
                _item.setStringValue(actionName, _name);
            }
            if (null != _handler)
            {
                XDFormProperty actionHandler = _form
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_HANDLER);
                _item.setStringValue(actionHandler, _handler);
            }

            // Both properties are put on the item first, so the base save writes them in the same
            // call.
            status = super.saveToDB();
        }
        catch (XDException xd)
        {
            // Any XDException from setting or saving surfaces as a FailedSavingToDBException, with
            // the item's text filling {0} in the message.
            String itemStr = _item.toString();
            String[] ags =
            { itemStr };
            String msg = "Error saving the item to Database '{0}'.";
            AXException e = new AXException.FailedSavingToDBException(itemStr);
            e.setLocalizedErrorWithFormat(msg, ags);
            throw e;
        }

        return status;
    }

    /**
     * Set only when a new row is created; an action built from an item leaves it null.
     */
    private XDClass _actionCls = null;

    private XDForm _form = null;

    private Locale _locale = null;

    private String _name = null;

    private String _handler = null;

    private XDConnection _connection = null;
}
