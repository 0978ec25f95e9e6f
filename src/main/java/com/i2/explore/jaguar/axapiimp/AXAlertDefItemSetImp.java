package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXSortDirectionENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;

import java.util.Locale;

/**
 * <code>AXAlertDefItemSetImp</code> acts as a wrapper for <code>XDItemSet</code>
 * and provides high level APIs for obtaining the Alert Defs in a i2 iBase DB.
 */
public class AXAlertDefItemSetImp extends AXItemSetImp implements
        AXAlertDefItemSet
{
    /**
     * Creates an instance of <code>AXAlertDefItemSet</code> wrapping around the
     * specified <code>XDItemSet</code> object.
     * 
     * @param itemSet
     *            the <code>XDItemSet</code> object to wrap around.
     * @throws AXException
     *             if the <code>XDItemSet</code> is invalid.
     */
    public AXAlertDefItemSetImp(XDItemSet itemSet) throws AXException
    {
        // This constructor always builds the script set, unlike the other one, where getScriptText
        // decides.
        super(itemSet);
        setScriptItemSet(_itemset);
        setLocale();
    }

    /**
     * Create an instance of <code>AXAlertDefItemSet</code> with the amount of
     * detail requested by any of the following Boolean data members.
     *
     * @param itemSet
     *            the <code>XDItemSet</code> object to wrap around.
     * @param getScriptText
     *            indicates whether the document text of the corresponding
     *            conditional scripts needs to be obtained or not.
     * @param processItemSet
     *            indicates whether the AlertDef ItemSet is processed or not.
     *            When set to true, this parameter causes the ItemSet's script
     *            expressions to be processed so as to return column values
     *            instead of script objects.
     * @param refItemSet
     *            indicates the item set to refer for processing.
     * @throws AXException
     *             if the <code>XDItemSet</code> is invalid.
     */
    public AXAlertDefItemSetImp(XDItemSet itemSet, boolean getScriptText,
            boolean processItemSet, AXAlertDefItemSet refItemSet)
            throws AXException
    {
        super(itemSet);
        try
        {
            _getScriptText = getScriptText;
            _processItemSet = processItemSet;
            // With processing on, _itemset is swapped for the processor's result before scripts
            // are looked up, so the scripts match the processed rows.
            if (_processItemSet)
            {
                _processor = new AlertDefItemSetProcessor(_itemset, refItemSet);
                _itemset = _processor.getProcessedItemSet();
            }
            // Without script text, _scriptSet stays null and getAlertDefItem() passes null to
            // setScriptDescription().
            if (_getScriptText)
            {
                setScriptItemSet(_itemset);
            }
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
        // Runs last, so the locale comes from the connection of the set that ends up in _itemset.
        setLocale();
    }

    /**
     * Returns the Alert Def represented by the <code>AXAlertDefItem</code>
     * object at the specified row number.
     * 
     * @param row
     *            the row number at which to obtain the <code>XDItem</code>
     *            object.
     * @return an <code>AXAlertDefItem</code> object.
     * @throws AXException
     *             if i2 iBase returns an error.
     */
    public AXAlertDefItem getAlertDefItem(int row) throws AXException
    {
        try
        {
            // row indexes the page currently held in _itemset, which is the processed set when
            // processing is on.
            AXAlertDefItemImp defItemImp = new AXAlertDefItemImp(_itemset.getXDItem(row));
            defItemImp.setScriptDescription(_scriptSet);
            return (defItemImp);
        }
        catch (XDException xde)
        {
            throw new AXException(xde);
        }
    }

    /**
     * Sorts the Alert Defs by the name with the specified sort direction.
     * 
     * @param direction
     *            the <code>AXSortDirectionENC</code>.
     * @throws AXException
     *             if encounters i2 iBase error.
     */
    public void sortByName(AXSortDirectionENC direction) throws AXException
    {
        // A processed set comes from the processor rather than from re-running this form's query,
        // so sorting is refused with an AXException.
        if (_processItemSet)
        {
            throw new AXException("Cannot do this operation");
        }
        try
        {
            XDForm form = _itemset.getXDForm();
            // Existing sort keys are cleared, so the name is the only key, at position 1.
            form.clearSort();
            XDFormProperty nameProp = form.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_ALERT_NAME);

            // The direction is matched to XDSortDirectionENC by its string form, ignoring case; a
            // value that matches neither leaves the query unsorted.
            if (XDSortDirectionENC.ASCENDING.toString()
                    .equalsIgnoreCase(direction.toString()))
            {
                nameProp.setSort(1, XDSortDirectionENC.ASCENDING);
            }
            else if (XDSortDirectionENC.DESCENDING.toString()
                    .equalsIgnoreCase(direction.toString()))
            {
                nameProp.setSort(1, XDSortDirectionENC.DESCENDING);
            }

            // The query runs again and the script set is rebuilt for the new rows, whether or not
            // script text was requested.
            _itemset.executeQuery();
            setScriptItemSet(_itemset);
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Sorts the Alert Defs by the description with the specified sort
     * direction.
     * 
     * @param direction
     *            the <code>AXSortDirectionENC</code>.
     * @throws AXException
     *             if encounters i2 iBase error.
     */
    public void sortByDescription(AXSortDirectionENC direction)
            throws AXException
    {
        if (_processItemSet)
        {
            throw new AXException("Cannot do this operation");
        }
        try
        {
            XDForm form = _itemset.getXDForm();
            // Same as sortByName(), with the description as the only sort key.
            form.clearSort();
            XDFormProperty descrProp = form.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_DESCRIPTION);

            if (XDSortDirectionENC.ASCENDING.toString()
                    .equalsIgnoreCase(direction.toString()))
            {
                descrProp.setSort(1, XDSortDirectionENC.ASCENDING);
            }
            else if (XDSortDirectionENC.DESCENDING.toString()
                    .equalsIgnoreCase(direction.toString()))
            {
                descrProp.setSort(1, XDSortDirectionENC.DESCENDING);
            }

            _itemset.executeQuery();
            setScriptItemSet(_itemset);
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Obtains the next page of results for the query associated.
     * 
     * @return the number of <code>XDItems</code> retrieved from i2 iBase.
     * @throws AXException
     *             if i2 iBase error occurs.
     */
    public int getNextPage() throws AXException
    {
        checkForNull();

        try
        {
            // In processing mode the processor moves the page and returns a new set, which
            // replaces _itemset.
            if (_processItemSet)
            {
                int rows = _processor.next();

                _itemset = _processor.getProcessedItemSet();
                if (_getScriptText)
                {
                    setScriptItemSet(_itemset);
                }

                return rows;
            }
            int rows = _itemset.getNextPage();
            // A page of zero rows leaves _scriptSet holding the scripts of the page shown before.
            if (0 < rows && _getScriptText)
            {
                setScriptItemSet(_itemset);
            }
            return rows;
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Obtains the previous page of results for the query associated.
     * 
     * @return the number of <code>XDItems</code> retrieved from i2 iBase.
     * @throws AXException
     *             if i2 iBase error occurs.
     */
    public int getPreviousPage() throws AXException
    {
        checkForNull();

        try
        {
            if (_processItemSet)
            {
                int rows = _processor.previous();

                _itemset = _processor.getProcessedItemSet();
                if (_getScriptText)
                {
                    setScriptItemSet(_itemset);
                }

                return rows;
            }
            int rows = _itemset.getPreviousPage();
            // As in getNextPage(), an empty page keeps the previous script set.
            if (0 < rows && _getScriptText)
            {
                setScriptItemSet(_itemset);
            }
            return rows;
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Obtains the page of results of specified size from the query associated,
     * starting at specified index of item.
     * 
     * @param startItem
     *            the index of item from which to start retrieving data.
     * @return the number of <code>XDItems</code> retrieved from i2 iBase.
     * @throws AXException
     *             if i2 iBase error occurs.
     */
    public int getPageStartingAtItem(int startItem) throws AXException
    {
        // Checked before checkForNull(), so a processed set always gets this AXException.
        if (_processItemSet)
        {
            throw new AXException("Cannot do this operation");
        }

        checkForNull();
        try
        {
            int rows = _itemset.getPageStartingAtItem(startItem);
            if (0 < rows && _getScriptText)
            {
                setScriptItemSet(_itemset);
            }
            return rows;
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Sets the Locale info associated with the <code>AXAlertDefItemSet</code>
     * object.
     * 
     * @throws AXException
     *             if encounters i2 iBase error.
     */
    private void setLocale() throws AXException
    {

        try
        {
            _locale = _itemset.getConnection().getXDLocaleInfo()
                    .getLocale();
        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    /**
     * Initializes the Script Item Set
     * 
     * @param iSet
     *            the <code>XDItemSet</code>.
     * @throws AXException
     *             if encounters i2 iBase error.
     */
    private void setScriptItemSet(XDItemSet iSet) throws AXException
    {
        XDClass cls = null;
        XDForm frm = null;
        XDFormProperty pointer = null;
        XDFormProperty sequence = null;

        try
        {
            int rows = iSet.getNumberOfRows();
            XDBaseConnection conn = iSet.getConnection();
            String objIds = null;

            // With no rows, _scriptSet is left as it was.
            if (rows > 0)
            {
                XDForm defForm = iSet.getXDForm();
                XDFormProperty scriptPtr = defForm
                        .getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PTR_CONDITION_SCRIPT);

                // Builds one string of the condition-script object IDs, each followed by "|". Rows
                // without a script are skipped; for example, IDs a and b give "a|b|".
                objIds = "";
                for (int i = 0; i < rows; i++)
                {
                    XDItem item = iSet.getXDItem(i);
                    if (item.getPointerValue(scriptPtr).getObjectID() != null)
                    {
                        objIds = objIds
                                + item.getPointerValue(scriptPtr).getObjectID()
                                + "|";
                    }
                }

                cls = conn
                        .getXDClassByDBName(AXConstants.CLASS_SCRIPT_TEXT);
                frm = cls.getDetailXDForm();
                pointer = frm.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID);
                sequence = frm.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SEQUENCE);
                frm.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SCRIPT_TEXT);

                // The trailing "|" is removed, so "a|b|" becomes "a|b".
                int index = objIds.lastIndexOf("|");
                if (index != -1)
                {
                    objIds = objIds.substring(0, index);
                }
                // The joined IDs become the query value of the script-ID pointer on the script
                // text form.
                pointer.setStringValue(objIds);
                // Script text rows come back ordered by sequence number, ascending.
                sequence.setSort(1, XDSortDirectionENC.ASCENDING);

                _scriptSet = frm.getXDItemSet();
                _scriptSet.setBatchSize(-1);
                _scriptSet.executeQuery();
            }

        }
        catch (XDException xd)
        {
            throw new AXException(xd);
        }
    }

    private Locale _locale = null;

    /**
     * Replaced on every rebuild; it stays null until a rebuild runs with at least one row.
     */
    public XDItemSet _scriptSet = null;

    private boolean _getScriptText = true;

    private boolean _processItemSet = false;

    /**
     * Assigned only when processItemSet is true; paging uses it only then.
     */
    AlertDefItemSetProcessor _processor = null;
}
