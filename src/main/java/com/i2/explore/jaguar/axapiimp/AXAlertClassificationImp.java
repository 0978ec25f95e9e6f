package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.Locale;

/**
 * <code>AXAlertClassificationImp</code> provides the default implementation for
 * <code>com.i2.explore.axapi.AXAlertClassification</code> interface.
 *
 */
public class AXAlertClassificationImp extends AXItemImp implements
        AXAlertClassification
{
    /**
     * Creates an empty <code>AXAlertClassification</code> object. Currently
     * <code>AXAlertClassification</code> object is used only for adding Alert
     * Action.
     * 
     * @param conn
     *            the <code>XDConnection</code> object to add this action to.
     * @throws AXException
     *             if connection is invalid.
     */
    public AXAlertClassificationImp(XDConnection conn) throws AXException
    {
        // initialize() reads _connection when it creates a new row, so it is set before that call.
        _connection = conn;
        initialize();
    }

    /**
     * Creates a <code>AXAlertClassification</code> object from the specified
     * <code>XDItem</code> object.
     * 
     * @param item
     *            the <code>XDItem</code> object representing Persistent
     *            <code>XDObject</code> of Classification Class
     * @throws AXException
     *             if <code>XDItem</code> object is invalid.
     */
    public AXAlertClassificationImp(XDItem item) throws AXException
    {
        // initialize() takes the connection and form from this item, so the item must be set
        // first.
        super(item);
        initialize();
    }

    /**
     * Sets the name for this Alert Classification.
     * 
     * @param name
     *            the name of alert Classification.
     * @throws AXException
     *             if alert name is not valid.
     */
    public void setName(String name) throws AXException
    {
        _name = name;
    }

    /**
     * Returns the name of this Alert Classification.
     * 
     * @return the name of this Alert Classification.
     * @throws AXException
     *             if i2 iBase net service call fails.
     */
    public String getName() throws AXException
    {
        return _name;
    }

    /**
     * Sets the handler of this Alert Classification.
     * 
     * @param handler
     *            the handler of alert Classification.
     * @throws AXException
     *             if alert handler is not valid.
     */
    public void setActionHandler(String handler) throws AXException
    {
        _actionHandler = handler;
    }

    /**
     * Returns the handler of this Alert Classification.
     * 
     * @return the handler of this Alert Classification.
     * @throws AXException
     *             if i2 iBase net service call fails.
     */
    public String getActionHandler() throws AXException
    {
        return _actionHandler;
    }

    /**
     * Sets the name of the Action to trigger for this classification.
     * 
     * @param action
     *            the name of the Action.
     * @throws AXException
     *             if alert name is not valid.
     */
    public void setActionName(String action) throws AXException
    {
        _actionName = action;
    }

    /**
     * Returns the name of this Alert Action to trigger.
     * 
     * @return the name of this Alert Action on this Classification.
     * @throws AXException
     *             if i2 iBase net service call fails.
     */
    public String getActionName() throws AXException
    {
        return _actionName;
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
            // Holding no item means this is a new classification: an empty row is added to the
            // detail form of the classification class and used as the item.
            if (null == _item)
            {
                // Have to create new alert classification.
                _classifCls = _connection
                        .getXDClassByDBName(AXConstants.ALERT_CLASSIFICATION_CLASS);
                _form = _classifCls.getDetailXDForm();
                _locale = _connection.getXDLocaleInfo().getLocale();

                XDItemSet iSet = _form.getXDItemSet();
                iSet.insertRowAtBeginning();
                // The inserted row is first, so index 0 is the new row.
                _item = iSet.getXDItem(0);
            }
            else
            {
                // initialize the variables from the existing item.
                _connection = (XDConnection) _item.getConnection();

                _form = _item.getXDForm();
                _classifCls = _form.getOwningXDClass();
                _locale = _connection.getXDLocaleInfo().getLocale();

                // Only a stored row, one with an object ID, has values to load; a new row keeps
                // all fields null.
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
     * Initializes the alert classification members with values from specified
     * <code>XDItem</code> object.
     * 
     * @throws AXException
     *             if encounters any I2 iBase error.
     */
    private void initializeProps() throws AXException
    {
        try
        {
            // Get the name of classification from db.
            XDFormProperty classifName = _form
                    .getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_NAME);
            _name = getStringValue(classifName);

            // Get the name of action from db.
            XDFormProperty pointer = _form
                    .getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_PTR_ACTION);
            // The classification holds its action only as a pointer; the action's name and handler
            // live on the object it points to.
            XDObject obj = getPointerValue(pointer);
            // Skipped when the pointer is empty or points to an object with no ID; action name and
            // handler then stay null.
            if (null != obj && obj.getObjectID() != null)
            {
                XDClass actionCls = pointer.getPointedAtXDClass();
                XDForm actionFrm = actionCls.getDetailXDForm();
                XDFormProperty actionName = actionFrm
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
                XDFormProperty actionHandler = actionFrm
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_HANDLER);

                // A scratch row on the action's detail form is bound to the pointed-at object so
                // that fetchValues() can load its properties.
                XDItemSet actionset = actionFrm.getXDItemSet();
                actionset.insertRowAtBeginning();

                XDItem actionItem = actionset.getXDItem(0);
                actionItem.setXDObject(obj);
                boolean result = actionItem.fetchValues();

                // When the fetch reports false, the action fields remain null, and saveToDB() then
                // leaves the pointer as it is.
                if (result)
                {
                    _actionName = actionItem.getStringValue(actionName);
                    _actionHandler = actionItem.getStringValue(actionHandler);
                }
            }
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
            if (null != _name)
            {
                XDFormProperty nameProp = _form
                        .getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_NAME);
                _item.setStringValue(nameProp, _name);
            }

            XDFormProperty pointer = _form
                    .getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_PTR_ACTION);
            // The action link is written only when an action name is set; the handler is written
            // along with it and is not checked for null.
            if (null != _actionName)
            {
                XDRelationPath relPath = _classifCls
                        .getInitialXDRelationPath();
                // The path runs from the classification class out through its action pointer and
                // ends at the action class.
                relPath = relPath.getXDRelationPathOut(pointer);

                XDForm[] relForms = _form.getRelatedXDForms();

                XDForm relForm = null;
                boolean exists = false;
                // A related form already on this path is reused. Paths are compared by their
                // string form, and if several match, the last one is kept.
                for (int i = 0; i < relForms.length; i++)
                {
                    XDRelationPath path = relForms[i].getXDRelationPath();

                    if (path.toString().equals(relPath.toString()))
                    {
                        relForm = relForms[i];
                        exists = true;
                    }
                }
                // Otherwise a DETAIL form for the class at the end of the path is added as the
                // first related form.
                if (!exists)
                {
                    relForm = _form.insertRelatedXDFormAt(0,
                            "DETAIL", relPath
                            .getTerminalXDRelationNode().getXDClass(),
                            relPath);
                }

                XDObject[] arr = null;
                arr = new XDObject[1];
                arr[0] = _item;

                // The single-element array holds this classification's item and is passed with
                // _form as the parent form.
                relForm.setCascadeResultMode(arr, _form);

                XDFormProperty actionname = relForm
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
                XDFormProperty actionhandler = relForm
                        .getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_HANDLER);

                // A fresh row for the action is added at the start of the related form and filled
                // with the name and handler.
                XDItemSet relSet = relForm.getXDItemSet();
                relSet.insertRowAtBeginning();

                XDItem relItem = relSet.getXDItem(0);
                relItem.setStringValue(actionname, _actionName);
                relItem.setStringValue(actionhandler, _actionHandler);
                // INSERTORMODIFY lets the save either add the action row or change a matching one.
                relItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

                // The new action row has no object ID yet, so the classification points to it
                // through its virtual pointer.
                XDVirtualPointer vp = relItem.getXDVirtualPointer();

                _item.setVirtualPointerValue(pointer, vp);
            }

            // Runs after the pointer is set, so the pointer value is already on the item when the
            // base save runs.
            status = super.saveToDB();
        }
        catch (XDException xd)
        {
            // Any XDException from building the link or saving surfaces as a
            // FailedSavingToDBException, with the item's text filling {0}.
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
     * Assigned only when a new row is created; saveToDB() reads it whenever an action name is set.
     */
    private XDClass _classifCls = null;

    private XDForm _form = null;

    private Locale _locale = null;

    private String _name = null;

    private String _actionHandler = null;

    private String _actionName = null;

    private XDConnection _connection = null;
}
