/*
 * Builds the XML that drives a paged results table: a form header listing the column properties,
 * the rows of the current page, an optional separate copy of the frozen columns, and side lists
 * such as view forms, search patterns, hidden columns, batch sizes, related tabs, toolbar items,
 * remote search config, session data and locale data. A caller constructs the object, whose init
 * copies the item set, the selected-object map and the displayed properties out of a ResultsModel,
 * and then calls toXML, which runs the other methods in a fixed order against one XMLData. The
 * model is also written to: toXDItemSetXML stores a total count and page count when the fetched
 * batch is short, and toXML calls resetAlert after reading the alerts. Every row range comes from
 * getStartIndex and getEndIndex, and both depend on the auto-count setting.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassUsageENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Class ResultsXMLData, this is used for generating surface result.
 */
public class ResultsXMLData extends ExcaliburXMLData
{

    /**
     * Tag that wraps the header properties of the frozen columns. It is written only on the freeze
     * path in toXML.
     */
    public static final String T_FORM_FIXED_COLS    = "XDFormFixedCols";

    /**
     * Tag that wraps the rows written again with only the frozen columns. It uses the same start
     * and end indexes as the main XDItemSet block, so the two sets of rows line up one to one.
     */
    public static final String T_ITEMSET_FIXED_COLS = "XDItemSetFixedCols";

    /**
     * Wrapper tag for the single remote search configuration entry written by addRXConfigEntry.
     */
    public static final String T_RX_CONFIG_ENTRIES  = "RXConfigEntries";

    public static final String T_RX_CONFIG_ENTRY    = "RXConfigEntry";

    /**
     * Tag for the form header. Its attributes describe the query class and permissions, and its
     * children are one XDFormProperty per visible column.
     */
    public static final String T_FORM                = "XDForm";

    public static final String T_PROP                = "XDFormProperty";

    /**
     * Tag for the main row block. Its attributes carry paging, selection counts and display
     * indexes, and its children are Row elements.
     */
    public static final String T_ITEMSET            = "XDItemSet";

    public static final String T_ROW                = "Row";

    public static final String T_COL                = "Col";

    public static final String T_RELATEDINFOS       = "RelatedInfos";

    public static final String T_RELATEDINFO        = "RelatedInfo";

    /**
     * Attribute name constants. addRow and getColumnAttributes put values under these keys in each
     * row and each cell.
     */
    public static final String T_COUNT              = "Count";

    public static final String T_HASNEXT            = "HasNext";

    public static final String T_HASPREVIOUS        = "HasPrevious";

    public static final String T_BATCHSIZES         = "BatchSizes";

    public static final String T_BATCHSIZE          = "BatchSize";

    public static final String T_TOOLITEMS          = "ToolItems";

    public static final String T_TOOLITEM           = "ToolItem";

    public static final String FORMTYPES            = "FormTypes";

    public static final String FORMTYPE             = "FormType";

    public static final String PATTERNS             = "SearchPatterns";

    public static final String PATTERN              = "SearchPattern";

    /**
     * Row attribute that holds the object id. addRow adds it only when the row's object has an id.
     */
    public static final String OBJ_ID               = "obj_id";

    /**
     * Row attribute that holds the absolute row index within the item set, not the position on the
     * page.
     */
    public static final String ROW_ID               = "row_id";

    public static final String ALIAS                = "alias";

    public static final String DISPLAYTYPE          = "displaytype";

    public static final String ISPICTURE            = "isPicture";

    public static final String ISURL                = "isUrl";

    public static final String ISSYSTEM             = "isSystem";

    /**
     * Yes and no values for the flag attributes of each cell. getColumnAttributes always writes
     * isUrl, isPicture and isSystem with one of the two values, so the flags are never absent.
     */
    public static final String VALUE_YES            = "yes";

    public static final String VALUE_NO             = "no";

    /**
     * Wrapper for the list of hidden columns. addHiddenProperties writes it only when at least one
     * column is hidden.
     */
    public static final String HIDDEN_PROPERTIES    = "HiddenProperties";

    public static final String HIDDEN_PROPERTY      = "HiddenProperty";

// Support for dynamic search criteria
    public static final String T_OTHER_OPTIONS      = "OtherOptions";

    /**
     * XMLData given to init and kept on the object. toXML writes to the XMLData passed in as its
     * argument.
     */
    protected XMLData _data = null;

    /**
     * Item set of the current tab, taken from the model in init. Its rows are what addRow and
     * addColumn read values from.
     */
    protected XDItemSet _xditemSet = null;

    /**
     * Map taken from the model's getSelectedObjIds. It is passed through to the row writers.
     */
    protected Hashtable _rowNumToObjIdMap = null;

    /**
     * Ordered properties shown as columns. This order fixes the column order both in the form
     * header and in every row, which keeps header and cells aligned.
     */
    protected Vector _displayedProps = null;

    /**
     * Results model that supplies paging state, selection, edits, alerts and fixed or hidden
     * columns. toXDItemSetXML also writes count and page count back into it.
     */
    protected ResultsModel _model = null;

    /**
     * State id, passed into the SessionInfo that toXML writes.
     */
    protected String _stateId = null;

    /**
     * Component name of the handler. It is used as the prefix of the request parameter read in
     * addDynamicVisualSearchOption.
     */
    protected String _handlerName = null;

    /**
     * Configuration switches that decide which optional XML parts are written and how labels and
     * cells are trimmed.
     */
    protected ResultsConfigData _configData = null;

    /**
     * ResultsXMLData constructor
     * 
     * @param data
     *            XMLData object.
     * @param configData
     *            ResultsConfigData Object.
     * @param resultsModel
     *            ResultsModel object.
     * @param stateId
     *            state id.
     * @param handler
     *            ResultsComponent handler.
     * @param request
     *            PageRequest object.
     */
    public ResultsXMLData(XMLData data, ResultsConfigData configData,
                          ResultsModel resultsModel, String stateId,
                          ResultsComponent handler, PageRequest request)
            throws XDException
    {
        super(handler, request);
        init(data, configData, resultsModel, stateId, handler);
    }

    /**
     * ResultsXMLData constructor
     * 
     * @param data
     *            XMLData object.
     * @param resultsModel
     *            ResultsModel object.
     * @param stateId
     *            state id.
     * @param handler
     *            ResultsComponent handler.
     * @param request
     *            PageRequest object.
     * 
     */
    public ResultsXMLData(XMLData data, ResultsModel resultsModel,
                          String stateId, ResultsComponent handler,
                          PageRequest request) throws XDException
    {
        super(handler, request);
        // This overload builds a default configuration from the handler and then runs the same
        // init as the first constructor.
        ResultsConfigData configData = new ResultsConfigData(handler);
        init(data, configData, resultsModel, stateId, handler);
    }

    /**
     * Method init(...). This is used for initializing the ResultsXMLData
     * Object.
     * 
     * @param data
     *            XMLData object.
     * @param configData
     *            configuration data.
     * @param resultsModel
     *            ResultsModel object.
     * @param stateId
     *            state id.
     * @param handler
     *            ResultsComponent handler.
     * 
     */
    public void init(XMLData data, ResultsConfigData configData,
                     ResultsModel resultsModel, String stateId,
                     ResultsComponent handler) throws XDException
    {
        // Snapshots references from the model into fields. _xditemSet must be assigned before the
        // last line because getDisplayedProperties takes it as its argument. Other methods, such
        // as getEndIndex and hasNext, read model.getXDItemSet() directly rather than this field.
        _handlerName = handler.getComponentName();
        _stateId = stateId;
        _model = resultsModel;
        _data = data;
        _configData = configData;
        _xditemSet = resultsModel.getXDItemSet();
        _rowNumToObjIdMap = resultsModel.getSelectedObjIds();
        _displayedProps = resultsModel.getDisplayedProperties(_xditemSet);
    }

    /**
     * Method toXML(...). This is used for creating a XML Data object.
     * 
     * @param data
     *            XMLData object.
     */
    public void toXML(XMLData data) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->toXML()", 5);
        }
        // Start time for the total duration that is logged when debug output is on.
        long starttime = System.currentTimeMillis();
        // Form header first, then rows. toXDItemSetXML may store a new count and page count on the
        // model, and these are read further down for NumberOfItems and NumberOfPages, so the row
        // block must come before those tags.
        toXDFormXML(data, _xditemSet.getXDForm(), _displayedProps);
        toXDItemSetXML(data, _xditemSet, _rowNumToObjIdMap, _displayedProps);

        // The user agent comes from a session attribute when one is set, and falls back to the
        // request header otherwise. toXDFormXML and addRow look it up the same way so that all
        // three agree.
        HttpServletRequest servletRequest = _request.getServletRequest();
        HttpSession session = servletRequest.getSession();
        String useragent = (String) session.getAttribute("User-Agent");
        if (useragent == null)
        {
            useragent = servletRequest.getHeader("User-Agent");
        }

        // Frozen columns are written separately only when the scrollable table is on, the user
        // agent contains MSIE and freeze columns is on. toXDFormXML and addRow test the same
        // conditions to leave those columns out of the main output, so each frozen column appears
        // in exactly one part.
        if (_configData.enableScrollableTable() && useragent != null
                && useragent.indexOf("MSIE") != -1
                && _configData.enableFreezeColumns())
        {
            // Collects the fixed-column properties from the hashtable values. Their order follows
            // the hashtable's key enumeration, not the order of the displayed properties.
            Vector fixedColumns = new Vector();
            Hashtable fixedCols = _model.getFixedColumns();
            Enumeration enumeration = fixedCols.keys();
            String alias = null;
            while (enumeration.hasMoreElements())
            {
                alias = (String) enumeration.nextElement();
                XDFormProperty prop = (XDFormProperty) fixedCols.get(alias);
                fixedColumns.addElement(prop);
            }
            toXDFormXMLForFixedColumns(data, _xditemSet.getXDForm(),
                    fixedColumns);
            toXDItemSetXMLForFixedColumns(data, _xditemSet, _rowNumToObjIdMap,
                    fixedColumns);
        }
        // The view and pattern lists are written inline only when configs are shown and are not
        // shown as a separate page. Patterns additionally need their own switch.
        if (_configData.isShowConfigs() && !_configData.isShowConfigsAsPage())
        {
            createViewSeletion(data, _model);
            if (_configData.isShowPatterns())
            {
                createPattern(data, _model);
            }
        }

        addHiddenProperties(data, _model);

        data.addStartTag("NumberOfItems");
        // Starts from the model's total count, which may just have been updated by toXDItemSetXML.
        int count = _model.getCount();

        int numOfRows = _xditemSet.getNumberOfRows();
        _xditemSet.getRelativeStartingItemIndex();

        // without pagination the count is the number of rows shown
        if (!requiresPaginationControls(_xditemSet))
        {
            // For example, with a relative start of 0, a batch size of 25 and 7 rows fetched, no
            // paging is needed and NumberOfItems becomes 7 whatever the model's count was.
            count = numOfRows;
        }

        data.addString(Integer.toString(count));
        data.addEndTag("NumberOfItems");
        // Current page and total pages go out as attributes of an empty NumberOfPages element.
        Hashtable pageatts = new Hashtable();
        pageatts.put("currentpagenumber", _model.getCurrentPageNumber() + "");
        pageatts.put("totalpages", _model.getPageCount() + "");
        data.addStartTag("NumberOfPages", pageatts);
        data.addEndTag("NumberOfPages");
        data.addStartTag("FreezeViewColumn");
        data.addString(_model.getIsFreezeViewColumn() + "");
        data.addEndTag("FreezeViewColumn");

        // The batch size chooser is written only when changing the batch size is enabled in
        // config.
        if (_configData.showChangeBatchSize())
        {
            writeBatchSizes(data, _model);
        }

        // Related tabs and the visual search option are written before the toolbar block.
        addRelatedInfos(data, _model);
        addDynamicVisualSearchOption(data, _model);

        // toolbar just above the result table
        addToolItems(data, _model);
        addRXConfigEntry(data, _model);
        // The session info carries this tab's state id, the root model's return handler and the
        // root tab's state. The read-only license flag is added only when the session holds it,
        // and it is passed on as the raw string.
        SessionInfo sessionInfo = new SessionInfo(_stateId, _model
                .getRootResultsModel().getReturnHandler());
        sessionInfo.put("RootTabState", _model.getRootResultsModel().getState());
        String isReadOnlyLicense = (String) _request.getSessionAttribute("ExploreJavaServer.IS_READONLY_LICENSE");
        if (isReadOnlyLicense != null)
        {
        	sessionInfo.put("isReadOnlyLicense", isReadOnlyLicense);
        }    
        addSessionInfo(data, sessionInfo);
        // Display property alerts
        Vector alerts = _model.getAlerts();
        // Alerts, exceptions and the error flag are read before resetAlert is called, so they are
        // still available here. An alert is added to the request only when the alert vector is
        // non-empty.
        Vector exceptions = _model.getExceptions();
        boolean isError = _model.getHasError();
        _model.resetAlert();
        if (alerts != null && alerts.size() > 0)
        {
            UIHelper.addAlert(_request, alerts, exceptions, isError);
        }

        // Locale information comes from the model's connection, which is cast to XDBaseConnection.
        UIHelper
                .addLocaleInfo(data, ((XDBaseConnection) _model
                        .getXDConnection()).getXDLocaleInfo());

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->toXML(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Returns false only on the first page (relative start 0) when the batch came back empty or
     * short. For example, with batch 25: start 0 and 25 rows gives true because more may follow;
     * start 0 and 10 rows gives false; start 25 gives true for any row count.
     */
    public boolean requiresPaginationControls(XDItemSet itemSet)
            throws Exception
    {
        boolean retVal = false;
        int relStartIndex, batchSize, rowSize;
        relStartIndex = _model.getRelativeStartingIndex();
        batchSize = _model.getBatchSize();
        rowSize = itemSet.getNumberOfRows();

        if (relStartIndex == 0 && (rowSize == 0 || rowSize < batchSize))
        {
            retVal = false;
        }
        else
        {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Method toXDFormXMLForFixedColumns(...). Used to genenrate XMl data for
     * XDFORM
     * 
     * @param data
     *            XMLData object.
     * @param xdForm
     *            XDForm object.
     * @param fixedColumns
     *            fixedColumns Vector object.
     */
    public void toXDFormXMLForFixedColumns(XMLData data, XDForm xdForm,
                                           Vector fixedColumns) throws Exception
    {
        // Writes the frozen columns' header properties in the order of the vector, using the same
        // attribute builder as the main header.
        data.addStartTag(T_FORM_FIXED_COLS);

        for (int i = 0; i < fixedColumns.size(); i++)
        {
            XDFormProperty prop = (XDFormProperty) fixedColumns.elementAt(i);
            addProperty(data, prop);
        }
        data.addEndTag(T_FORM_FIXED_COLS);
    }

    /**
     * Method toXDItemSetXMLForFixedColumns(...). Used to genenrate XMl data for
     * XDItem Set
     * 
     * @param data
     *            XMLData object.
     * @param itemSet
     *            XDItemSet object.
     * @param rowNumToObjIdMap
     *            rowNumToObjIdMap Hashtable object.
     * @param fixedColumns
     *            fixedColumns Vector object.
     */
    public void toXDItemSetXMLForFixedColumns(XMLData data, XDItemSet itemSet,
                                              Hashtable rowNumToObjIdMap,
                                              Vector fixedColumns)
            throws Exception
    {

        // Uses the same row range as the main block, and passes true so that addRow writes a cell
        // for every property in fixedColumns.
        int startIndex = getStartIndex(_model);
        int endIndex = getEndIndex(_model);
        data.addStartTag(T_ITEMSET_FIXED_COLS);
        for (int i = startIndex; i < endIndex; i++)
        {
            addRow(data, itemSet, rowNumToObjIdMap, fixedColumns, i, true);
        }
        data.addEndTag(T_ITEMSET_FIXED_COLS);
    }

    /**
     * Method toXDItemSetXML(...). Used to genenrate XMl data for XDItem Set
     * 
     * @param data
     *            XMLData object.
     * @param itemSet
     *            XDItemSet object.
     * @param rowNumToObjIdMap
     *            rowNumToObjIdMap Hashtable object.
     * @param displayedProps
     *            displayedProps Vector object.
     */
    public void toXDItemSetXML(XMLData data, XDItemSet itemSet,
                               Hashtable rowNumToObjIdMap, Vector displayedProps)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->toXDItemSetXML()", 5);
        }

        // Builds the attribute table of the XDItemSet element and then writes one Row per index in
        // the current page range.
        XDForm xdForm = itemSet.getXDForm();
        Hashtable attributes = new Hashtable();
        _model.getCount();

        // The start index is taken before any count update. The end index is taken after it,
        // because with auto-count getEndIndex caps the range at the model's count.
        int startIndex = getStartIndex(_model);
        int batchSize = _model.getBatchSize();
        int rowSize = itemSet.getNumberOfRows();
        // a short batch means this is the last page, so the total is known
        if (rowSize < batchSize)
        {
            // Example: relative start 50, batch 25, 10 rows fetched. The total becomes 60, and 60
            // / 25 = 2 with remainder 10, so the page count is 3. A first page with 0 rows gives a
            // count of 0 and 0 pages.
            int totalcount = _model.getRelativeStartingIndex() + rowSize;
            _model.setCount(totalcount);

            int numpages = totalcount / batchSize;
            int remainder = totalcount % batchSize;
            if (remainder > 0)
            {
                numpages++;
            }
            _model.setPageCount(numpages);
        }

        int endIndex = getEndIndex(_model);

        boolean hasNext = false;
        boolean hasPrevious = false;
        // The hasprevious and hasnext attributes are present only when paging controls are needed;
        // otherwise neither is written.
        if (requiresPaginationControls(itemSet))
        {
            hasNext = hasNext(_model);
            hasPrevious = hasPrevious(_model);
            attributes.put("hasprevious", hasPrevious + "");
            attributes.put("hasnext", hasNext + "");
        }

        // Scans the current page range and stops at the first row with notes or attachments.
        boolean hasNotesOrAttachments = hasNotesOrAttachments(_model);
        attributes.put("hasNotesOrAttachments", hasNotesOrAttachments + "");
        // Display indexes are 1-based. Without auto-count, a relative start of 50 with 10 rows
        // shows 51 to 60. With auto-count the end is getEndIndex, an exclusive 0-based end that
        // equals the last 1-based index; for example, start 50, batch 25 and count 60 show 51 to
        // 60.
        int displaystartindex = _model.getRelativeStartingIndex() + 1;
        int displayendindex = 0;
        if (!_configData.enableAutoCount())
            displayendindex = displaystartindex + rowSize - 1;
        else
            displayendindex = endIndex;
        attributes.put("startindex", displaystartindex + "");
        attributes.put("endindex", displayendindex + "");

        if (xdForm.isCascadeResult())
        {
            attributes.put("cascaderesults", "true");
        }
        if (xdForm.isUnique())
        {
            attributes.put("isUnique", "true");
        }

        // The itemSetModified attribute is added only when the model holds at least one edited
        // row.
        Hashtable editeditems = _model.getEditedItems();
        if (editeditems != null)
        {
            int numediteditems = editeditems.size();
            if (numediteditems > 0)
            {
                attributes.put("itemSetModified", "true");
            }
        }

        int numofselectedrowsincurrentpage = 0;
        int numofselecteditemsinotherpages = 0;
        String itemid = null;
        int currentPageNum = _model.getCurrentPageNumber();
        Hashtable selectedItems = _model.getSelectedRowIdsAndItems();

        // Selection keys have the form page_row, the same form addRow builds. This loop counts the
        // keys that belong to the rows on the current page. For example, with 5 selections in
        // total of which 3_50 and 3_51 are on page 3, the result is 3 in other pages.
        for (int i = startIndex; i < endIndex; i++)
        {
            itemid = currentPageNum + "_" + i;
            if (selectedItems.containsKey(itemid))
            {
                numofselectedrowsincurrentpage++;
            }
        }
        numofselecteditemsinotherpages = selectedItems.size()
                - numofselectedrowsincurrentpage;
        attributes.put("numofselecteditemsinotherpages",
                numofselecteditemsinotherpages + "");

        // selection in the base tab, used to drill through across tabs
        Hashtable selectedItemsBaseTab = _model.getRootResultsModel()
                .getSelectedRowIdsAndItems();

        // Selection count of the root tab's model. For the root tab itself this is its own
        // selection.
        int numofselecteditemsinthebasetab = selectedItemsBaseTab.size();
        attributes.put("numofselecteditemsinthebasetab",
                numofselecteditemsinthebasetab + "");

        // When exactly one item is selected in the root tab, the first key of the enumeration is
        // that item. Its object id is then written so that the page can refer to it.
        if (numofselecteditemsinthebasetab == 1)
        {
            java.util.Enumeration enumeration = selectedItemsBaseTab.keys();
            String selectedItemIdInBaseTab = (String) enumeration.nextElement();
            XDItem selectedItemInBaseTab = (XDItem) selectedItemsBaseTab
                    .get(selectedItemIdInBaseTab);
            attributes.put("selectedObjIdInBaseTab",
                    ((XDObject) selectedItemInBaseTab).getObjectID());
        }

        data.addStartTag(T_ITEMSET, attributes);
        // Rows are written after the XDItemSet start tag, so all of the attributes above must be
        // in the table before this point.
        for (int i = startIndex; i < endIndex; i++)
        {
            addRow(data, itemSet, rowNumToObjIdMap, displayedProps, i, false);
        }
        data.addEndTag(T_ITEMSET);

        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->toXDItemSetXML()", 5);
        }
    }

    /**
     * Method toXDFormXML(...). Used to genenrate XMl data for XDForm
     * 
     * @param data
     *            XMLData object.
     * @param xdForm
     *            XDForm object.
     * @param displayedProps
     *            displayedProps Vector object.
     */
    public void toXDFormXML(XMLData data, XDForm xdForm, Vector displayedProps)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->toXDFormXML()", 5);
        }
        // The header attributes describe the form, its query class and permissions. Its children
        // are the non-frozen column properties.
        long starttime = System.currentTimeMillis();
        // custom tab label, if any
        String label = xdForm.getCustomTabLabel();
        Hashtable fixedColumns = _model.getFixedColumns();

        Hashtable attributes = new Hashtable();
        if (label != null)
        {
            attributes.put("customlabel", label);
        }

        // formlabel and classlabel are URL-encoded for use in links, while formdisplaylabel and
        // originalclasslabel keep the raw text for display.
        attributes.put("formlabel", UIHelper.encodeURL(xdForm.getLabel()));
        attributes.put("formdisplaylabel", xdForm.getLabel());

        // lastappliedpattern holds the model's selected pattern. createPattern compares the same
        // value against pattern labels.
        if (_model.getSelectedPattern() != null)
        {
            attributes.put("lastappliedpattern", _model.getSelectedPattern());
        }

        XDClass queryXDCls = xdForm.getQueryXDClass();
        attributes.put("originalclasslabel", queryXDCls.getLabel());
        attributes.put("classlabel", UIHelper.encodeURL(queryXDCls.getLabel()));

        // XDClass help URL
        String HelpUrl = queryXDCls.getHelpURL();
        // A missing class help URL becomes an empty string, so the attribute is always present.
        if (HelpUrl == null)
        {
            HelpUrl = "";
        }

        attributes.put("classHelpUrl", HelpUrl);

        attributes.put("isbottomclass", queryXDCls.isBottomClass() + "");
        attributes.put("classdbname", queryXDCls.getDBName());
        attributes.put("owingclassname", xdForm.getOwningXDClass().getDBName());
        attributes.put("isClassChanged", _model.isClassChanged() + "");

        // When permission checks are off in config, all three permissions are reported as true
        // instead of being asked from the query class.
        if (_configData.checkPermissions())
        {
            attributes.put("hasCreatePermissions",
                    queryXDCls.hasCreatePermissions() + "");
            attributes.put("hasUpdatePermissions",
                    queryXDCls.hasUpdatePermissions() + "");
            attributes.put("hasDeletePermissions",
                    queryXDCls.hasDeletePermissions() + "");
        }
        else
        {
            attributes.put("hasCreatePermissions", "true");
            attributes.put("hasUpdatePermissions", "true");
            attributes.put("hasDeletePermissions", "true");
        }

        // hasAtleastOneUOM is added only when it is true; it is never written as false.
        if (hasAtleastOneUOM(displayedProps))
        {
            attributes.put("hasAtleastOneUOM", "true");
        }

        data.addStartTag(T_FORM, attributes);

        // The user agent is resolved the same way as in toXML and addRow, so the three freeze
        // tests agree.
        HttpServletRequest servletRequest = _request.getServletRequest();
        HttpSession session = servletRequest.getSession();
        String useragent = (String) session.getAttribute("User-Agent");
        if (useragent == null)
        {
            useragent = servletRequest.getHeader("User-Agent");
        }

        for (int i = 0; i < displayedProps.size(); i++)
        {
            XDFormProperty prop = (XDFormProperty) displayedProps.elementAt(i);

            // A property is left out of the main header only when every freeze condition holds and
            // its unique id is a key in the fixed columns. In all other cases it is written.
            // addRow uses the same test for the cells.
            if (!_configData.enableScrollableTable() || useragent == null
                    || useragent.indexOf("MSIE") == -1
                    || !_configData.enableFreezeColumns()
                    || !fixedColumns.containsKey(prop
                            .getUniqueIdentificationString()))
            {
                addProperty(data, prop);
            }
        }
        data.addEndTag(T_FORM);

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->toXDFormXML(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Method writeBatchSizes(...).
     * 
     * @param data
     *            XMLData object.
     * @param resultsModel
     *            ResultsModel object.
     */
    public void writeBatchSizes(XMLData data, ResultsModel resultsModel)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->writeBatchSizes()", 5);
        }
        long starttime = System.currentTimeMillis();
        // Writes five batch size options, each double the one before, starting from the configured
        // base. With a base of 25 they are 25, 50, 100, 200 and 400. The option equal to the
        // model's current batch size gets selected Yes; if the current size is not in the list,
        // none is selected.
        data.addStartTag(T_BATCHSIZES);
        int currBatchSize = resultsModel.getBatchSize();
        int batchSize = _configData.batchSize();
        String str = null;
        Hashtable ht = new Hashtable();

        for (int count = 1; count <= 5; count++)
        {
            // One attribute table is reused for every option and cleared before each one.
            ht.clear();
            if (batchSize == currBatchSize)
            {
                ht.put("selected", "Yes");
            }
            else
            {
                ht.put("selected", "No");
            }
            data.addStartTag(T_BATCHSIZE, ht);
            data.addString(new Integer(batchSize).toString());
            data.addEndTag(T_BATCHSIZE);
            batchSize = 2 * batchSize;
        }
        data.addEndTag(T_BATCHSIZES);
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->writeBatchSizes(): Total Time: "
                            + diff + " milliseconds", 5);
        }
    }

    /**
     * Method addRelatedInfos(...).
     * 
     * @param data
     *            XMLData object.
     * @param resultsModel
     *            ResultsModel object.
     */
    public void addRelatedInfos(XMLData data, ResultsModel resultsModel)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addRelatedInfos()", 5);
        }
        long starttime = System.currentTimeMillis();
        // Writes one RelatedInfo per model returned by getAllResultsModels, in vector order.
        data.addStartTag(T_RELATEDINFOS);
        Vector allResultsModels = resultsModel.getAllResultsModels();
        ResultsModel curResultsModels = null;
        for (int i = 0; i < allResultsModels.size(); i++)
        {
            curResultsModels = (ResultsModel) allResultsModels.elementAt(i);
            addRelatedInfo(data, curResultsModels);
        }
        data.addEndTag(T_RELATEDINFOS);
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addRelatedInfos(): Total Time: "
                            + diff + " milliseconds", 5);
        }
    }

/**
 * Adds the hidden properties.
 */
    public void addHiddenProperties(XMLData data, ResultsModel resultsModel)
            throws Exception
    {
        // The hidden columns are read from the field _model rather than from the resultsModel
        // argument.
        Hashtable hiddenProps = _model.getHiddenColumns();
        int numHiddenProps = hiddenProps.size();
        // When no columns are hidden, no HiddenProperties element is written at all.
        if (numHiddenProps > 0)
        {
            data.addStartTag(HIDDEN_PROPERTIES);
            Enumeration enumeration = hiddenProps.keys();
            String alias = null;
            XDFormProperty prop = null;
            String label = null;
            // One attribute table is reused for every hidden column and cleared after each tag is
            // written.
            Hashtable ht = new Hashtable();

            while (enumeration.hasMoreElements())
            {
                alias = (String) enumeration.nextElement();
                prop = (XDFormProperty) hiddenProps.get(alias);
                ht.put(ALIAS, alias);
                label = prop.getLabel();
                // For a property under a pointer, the label gets the pointer property's label in
                // front, for example Supplier->Name.
                if (((XDProperty) prop).isUnderPointer())
                {
                    label = ((XDProperty) prop).getPointerXDProperty()
                            .getLabel()
                            + "->" + label;
                }
                ht.put("label", label);
                data.addStartTag(HIDDEN_PROPERTY, ht);
                data.addEndTag(HIDDEN_PROPERTY);
                ht.clear();
            }
            data.addEndTag(HIDDEN_PROPERTIES);
        }

    }

    /**
     * Method addToolItems(...). Adds the tool bar items.
     * 
     * @param data
     *            XMLData object.
     * @param resultsModel
     *            ResultsModel object.
     */
    public void addToolItems(XMLData data, ResultsModel resultsModel)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addToolItems()", 5);
        }
        long starttime = System.currentTimeMillis();
        // A null list returns before anything is written. An empty list writes a ToolItems element
        // with isToolPresent false and no children.
        Vector toolItems = resultsModel.getToolItems();
        if (toolItems == null)
        {
            return;
        }

        Hashtable attributes = new Hashtable();

        // isToolPresent reflects the size of the list, not how many items pass the support check
        // below.
        if (toolItems != null && toolItems.size() > 0)
        {
            attributes.put("isToolPresent", "true");
        }
        else
        {
            attributes.put("isToolPresent", "false");
        }

        data.addStartTag("ToolItems", attributes);
        for (int i = 0; i < toolItems.size(); i++)
        {
            XDOrganizerItem toolItem = (XDOrganizerItem) toolItems.elementAt(i);
            // The read-only license flag counts as set only when the session attribute equals
            // true, ignoring case. A missing attribute counts as not set.
            String str = (String)_request.getSessionAttribute("ExploreJavaServer.IS_READONLY_LICENSE");
            boolean isReadOnlyLicense = str != null && str.toLowerCase().equals("true");
            // The model decides, item by item, which toolbar items are written for this license
            // state. Unsupported items are left out without any marker.
            if (_model.isToolItemSupported(toolItem, isReadOnlyLicense) )
            {
            	XDOrganizerActionTypeENC xdOrgAction = toolItem.getAction();

	            Hashtable ht = new Hashtable();
		        ht.put("label", toolItem.getLabel());
		        ht.put("name", toolItem.getName());
		        ht.put("action", xdOrgAction.toString());
		        ht.put("isReuseWindows", toolItem.isReuseWindows()+"");
	
		        if (Output.Debug)
		        {
		        	Output.writeWithSessionId(_request,"...............ResultsXMLData:addToolItems action = "+xdOrgAction.toString(),5);
		        }
		        data.addStartTag("ToolItem", ht);
	            data.addEndTag("ToolItem");
            }
        }
        data.addEndTag("ToolItems");
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addToolItems(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Method addRelatedInfo(...).
     * 
     * @param data
     *            XMLData object.
     * @param resultsModel
     *            ResultsModel object.
     */
    public void addRelatedInfo(XMLData data, ResultsModel resultsModel)
            throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addRelatedInfo()", 5);
        }
        long starttime = System.currentTimeMillis();
        // Each related tab is written as an empty RelatedInfo element with state, isroot and label
        // attributes.
        Hashtable attributes = new Hashtable();

        // state of the related tab
        attributes.put("state", resultsModel.getState());
        if (resultsModel.isRootResultsModel())
        {
            attributes.put("isroot", "true");
        }
        else
        {
            attributes.put("isroot", "false");
        }
        // The label is the form's custom tab label when one is set, and the base class label
        // otherwise.
        XDForm xdForm = resultsModel.getXDItemSet().getXDForm();
        String displayLabel = xdForm.getBaseXDClass().getLabel();
        if (xdForm.getCustomTabLabel() != null)
        {
            displayLabel = xdForm.getCustomTabLabel();
        }
        attributes.put("label", displayLabel);
        data.addStartTag(T_RELATEDINFO, attributes);
        data.addEndTag(T_RELATEDINFO);
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addRelatedInfo(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Method addProperty(...). Method is used for adding a property as XML
     * data.
     * 
     * @param data
     *            XMLData object.
     * @param prop
     *            XDFormProperty object.
     */
    public void addProperty(XMLData data, XDFormProperty prop) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addProperty()", 5);
        }
        long starttime = System.currentTimeMillis();
        // The attributes are built by getPropertyAttributes, so the main header and the
        // frozen-column header describe a property the same way.
        Hashtable atts = this.getPropertyAttributes(prop);
        data.addStartTag(T_PROP, atts);
        data.addEndTag(T_PROP);
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addProperty(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Method getPropertyAttributes(...). Gets the attributes of a property.
     * 
     * @param prop
     *            XDFormProperty object.
     */
    public Hashtable getPropertyAttributes(XDFormProperty prop)
            throws Exception
    {
        Hashtable attributes = new Hashtable();
        // The custom label is the column title. Its length decides below whether it is trimmed.
        String propLabel = prop.getCustomLabel();
        int propLabelLength = propLabel.length();
        String pointerPropLabel = null;

        attributes.put("label", propLabel);

        attributes.put(ALIAS, prop.getUniqueIdentificationString());

        // The + "" turns the description into a String; a null result would become the text null.
        attributes.put("description", UIHelper
                .getLiteralStringValue(((XDProperty) prop).getDescription())
                + "");

        attributes.put("dbname", ((XDProperty) prop).getDBName());
        XDDataTypeENC displayType = ((XDProperty) prop)
                .getDisplayType();
        attributes.put(DISPLAYTYPE, displayType.toString());

        int displayLength = ((XDProperty) prop).getDisplayLength();
        attributes.put("displayLength", displayLength + "");
        // The width of the visual search text field is the display length minus 4, clamped to the
        // range 2 to 15. For example, 10 gives 6, 4 gives 2 and 30 gives 15.
        int visualSearchTextFieldLength = displayLength - 4;
        if(visualSearchTextFieldLength <2)
        	visualSearchTextFieldLength = 2;
        else if(visualSearchTextFieldLength >15)
        	visualSearchTextFieldLength = 15;
        
        attributes.put("visualSearchTextFieldLength", visualSearchTextFieldLength + "");
        // The config value is compared ignoring case. left or right turns on trimming from that
        // side; any other value turns off label trimming.
        String trimPosition = _configData
                .getTrimPropertyLabelByDisplayWidth();
        boolean trimLeftPropLabel = false;
        boolean trimRightPropLabel = false;

        if (trimPosition.equalsIgnoreCase("left"))
        {
            trimLeftPropLabel = true;
        }
        else if (trimPosition.equalsIgnoreCase("right"))
        {
            trimRightPropLabel = true;
        }

        // Without trimming, only the pointer attributes are added, and no trimmed or actual-label
        // attributes appear.
        if (!trimLeftPropLabel && !trimRightPropLabel)
        {
            if (((XDProperty) prop).isUnderPointer())
            {
                attributes.put("isUnderPointer", "true");
                XDFormProperty pointerProp = (XDFormProperty) ((XDProperty) prop)
                        .getPointerXDProperty();
                attributes.put("PointerProperty", pointerProp.getLabel());
                attributes.put("PointerPropertyAlias", pointerProp
                        .getUniqueIdentificationString());

            }
        }
        else
        {
            // Trimming path. The trimmed and full-label attributes are added only for labels that
            // actually exceed their limit.
            String trimmedPropLabel = propLabel;
            String trimmedPointerPropLabel = null;
            String columnActualLabel = "";

            if (((XDProperty) prop).isUnderPointer())
            {
                attributes.put("isUnderPointer", "true");
                XDFormProperty pointerProp = (XDFormProperty) ((XDProperty) prop)
                        .getPointerXDProperty();
                pointerPropLabel = pointerProp.getLabel();
                attributes.put("PointerProperty", pointerPropLabel);
                attributes.put("PointerPropertyAlias", pointerProp
                        .getUniqueIdentificationString());

                int pointerDisplayLength = ((XDProperty) pointerProp)
                        .getDisplayLength();
                trimmedPointerPropLabel = pointerPropLabel;
                int pointerPropLabelLength = pointerPropLabel.length();
                // For boolean columns the pointer label is cut at 10 characters whatever the
                // pointer's display length; otherwise it is cut at the pointer's own display
                // length. Example with Manufacturer Name (17 characters) on a boolean column:
                // right gives Manufactur.. and left gives ..turer Name.
                if (displayType == XDDataTypeENC.BOOLEAN
                        && pointerPropLabelLength > 10)
                {
                    if (trimRightPropLabel)
                    {
                        trimmedPointerPropLabel = pointerPropLabel.substring(0,
                                10) + "..";
                    }
                    else if (trimLeftPropLabel)
                    {
                        trimmedPointerPropLabel = ".."
                                + pointerPropLabel.substring(
                                        pointerPropLabelLength - 10,
                                        pointerPropLabelLength);
                    }

                    attributes.put("trimmedPointerPropLabel",
                            trimmedPointerPropLabel);
                }

                else if (pointerPropLabelLength > pointerDisplayLength)
                {
                    if (trimRightPropLabel)
                    {
                        trimmedPointerPropLabel = pointerPropLabel.substring(0,
                                pointerDisplayLength)
                                + "..";
                    }
                    else if (trimLeftPropLabel)
                    {
                        trimmedPointerPropLabel = ".."
                                + pointerPropLabel.substring(
                                        pointerPropLabelLength
                                                - pointerDisplayLength,
                                        pointerPropLabelLength);
                    }

                    attributes.put("trimmedPointerPropLabel",
                            trimmedPointerPropLabel);
                }
            }

            // A boolean property under a pointer is cut at 10 characters. Any other boolean label
            // is cut only past 22 characters. A boolean under a pointer with an 8-character label
            // fails both tests and is left as it is.
            if (displayType == XDDataTypeENC.BOOLEAN)
            {
                if (((XDProperty) prop).isUnderPointer()
                        && propLabelLength > 10)
                {
                    if (trimRightPropLabel)
                    {
                        trimmedPropLabel = propLabel.substring(0, 10) + "..";
                    }
                    else if (trimLeftPropLabel)
                    {
                        trimmedPropLabel = ".."
                                + propLabel.substring(propLabelLength - 10,
                                        propLabelLength);
                    }

                    // columnActualLabel carries the untrimmed text, with pointer->label form for
                    // properties under a pointer, so that the page can show it next to the
                    // shortened title. pointerPropLabel was set in the pointer branch above.
                    attributes.put("trimmedPropLabel", trimmedPropLabel);
                    if (((XDProperty) prop).isUnderPointer())
                    {
                        columnActualLabel = pointerPropLabel + "->";
                    }
                    columnActualLabel += propLabel;
                    attributes.put("columnActualLabel", columnActualLabel);
                }
                else if (propLabelLength > 22)
                {
                    if (trimRightPropLabel)
                    {
                        trimmedPropLabel = propLabel.substring(0, 22) + "..";
                    }
                    else if (trimLeftPropLabel)
                    {
                        trimmedPropLabel = ".."
                                + propLabel.substring(propLabelLength - 22,
                                        propLabelLength);
                    }

                    attributes.put("trimmedPropLabel", trimmedPropLabel);
                    if (((XDProperty) prop).isUnderPointer())
                    {
                        columnActualLabel = pointerPropLabel + "->";
                    }
                    columnActualLabel += propLabel;
                    attributes.put("columnActualLabel", columnActualLabel);
                }

            }
            else if (propLabelLength > displayLength)
            {
                if (trimRightPropLabel)
                {
                    trimmedPropLabel = propLabel.substring(0, displayLength)
                            + "..";
                }
                else if (trimLeftPropLabel)
                {
                    trimmedPropLabel = ".."
                            + propLabel.substring(propLabelLength
                                    - displayLength, propLabelLength);
                }

                attributes.put("trimmedPropLabel", trimmedPropLabel);
                if (((XDProperty) prop).isUnderPointer())
                {
                    columnActualLabel = pointerPropLabel + "->";
                }
                columnActualLabel += propLabel;
                attributes.put("columnActualLabel", columnActualLabel);

            }
        }
        
        // These flags are added only when true, so their absence means false.
        if (((XDProperty) prop).isPrimaryKey())
            attributes.put("isPrimaryKey", "true");
        if (((XDProperty) prop).isRequired() || prop.isMandatory())
            attributes.put("isRequired", "true");
        if (((XDProperty) prop).isRecommended())
            attributes.put("isRecommended", "true");

        // When a display unit of measure exists, the value's own unit is preferred and the display
        // unit is used only when the value has none.
        if (((XDProperty) prop).getDisplayXDUOM() != null)
        {
            attributes.put("hasUOM", "true");
            // the value's own unit of measure wins over the display one
            XDUOM currentUom = prop.getXDValue().getXDUOM();
            if (currentUom == null)
            {
                currentUom = ((XDProperty) prop).getDisplayXDUOM();
            }
            attributes.put("UOMName", currentUom.getName());
            attributes.put("UOM", currentUom.getLabel());
        }

        // A set value with a null string is written as @, so that a set but empty value can be
        // told apart from no value.
        if (prop.isValueSet())
        {
            attributes.put("isValueSet", "true");

            if (prop.getStringValue() != null)
            {
                attributes.put("value", prop.getStringValue());
            }
            else
            {
                attributes.put("value", "@");
            }

        }

        // A null sort direction is written as NONE, so sortdir is always present.
        XDSortDirectionENC sortdir = prop.getSortDirection();
        String sortdirstr = null;
        if (sortdir == null)
            sortdirstr = "NONE";
        else
            sortdirstr = sortdir.toString();
        attributes.put("sortdir", sortdirstr);

        // The help URL is URL-encoded, and a missing one becomes an empty string.
        String helpUrl = ((XDProperty) prop).getHelpURL();
        if (helpUrl == null)
        {
            helpUrl = "";
        }
        else
        {
            helpUrl = UIHelper.encodeURL(helpUrl);
        }

        attributes.put("helpUrl", helpUrl);
        attributes.put("titleAlignment", prop.getTitleAlignment().toString());
        attributes.put("suggestedVisibleRows", ((XDProperty) prop).getSuggestedVisibleRows() + "");
        return attributes;
    }

    /**
     * Method addRow(...). Method is used for adding a row as XML data.
     * 
     * @param data
     *            XMLData object.
     * @param itemSet
     *            XDItemSet object.
     * @param rowNumToObjIdMap
     *            rowNumToObjIdMap Hashtable object.
     * @param displayedProps
     *            displayedProps Vector object.
     * @param row
     *            row
     * @param isFixedColumns
     *            whether the row is written for the fixed columns.
     */
    public void addRow(XMLData data, XDItemSet itemSet,
                       Hashtable rowNumToObjIdMap, Vector displayedProps,
                       int row, boolean isFixedColumns) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addRow()", 5);
        }
        long starttime = System.currentTimeMillis();
        Hashtable attributes = new Hashtable();
        // Row attributes are built first: object id, selection state, note and attachment
        // indicators, edit state and error state. Then one Col is written per displayed property.
        String objId = itemSet.getXDObject(row).getObjectID();
        int numNotes = 0;
        int numAttachments = 0;
        // Note and attachment counts are fetched only for rows whose object has an id and whose
        // class hierarchy is not rootless; otherwise both stay 0.
        if (objId != null && !isInRootlessClassHierarchy(itemSet))
        {
            numNotes = itemSet.getXDObject(row).getNumberOfNotes();
            numAttachments = itemSet.getXDObject(row).getNumberOfAttachments();
        }

        if (objId != null)
        {
            attributes.put(OBJ_ID, objId);
        }

        attributes.put(ROW_ID, row + "");
        // Selection key of the form page_row, the same form used when counting selections in
        // toXDItemSetXML. For example, page 2 row 30 gives 2_30.
        String itemId = _model.getCurrentPageNumber() + "_" + row;
        if (_model.getSelectedRowIdsAndItems().containsKey(itemId))
        {
            attributes.put("selected", "true");
        }

        if (numNotes > 0)
        {
            attributes.put("hasNotes", "true");
        }

        // hasAttachments carries the attachment count itself, and is 0 when none, unlike hasNotes,
        // which is present only when true.
        attributes.put("hasAttachments", "" + numAttachments);

        // edit state of the row
        Hashtable editedItems = _model.getEditedItems();
        // Edited rows are keyed by the Integer row index, and each value is the pending edit
        // operation.
        Integer rowInt = new Integer(row);
        if (editedItems.containsKey(rowInt))
        {
            attributes.put("edited", "true");
            XDEditOperationENC editoperation = (XDEditOperationENC) editedItems
                    .get(rowInt);
            attributes.put("editoperation", editoperation.toString());

            // INSERT, MODIFY and NOOP mark the row for edit, and DELETE marks it for delete. A row
            // with no entry gets false for both.
            if (editoperation == XDEditOperationENC.INSERT
                    || editoperation == XDEditOperationENC.MODIFY
                    || editoperation == XDEditOperationENC.NOOP)
            {
                attributes.put("markedforedit", "true");
            }
            else
            {
                attributes.put("markedforedit", "false");
            }
            if (editoperation == XDEditOperationENC.DELETE)
            {
                attributes.put("markedfordelete", "true");
            }
            else
            {
                attributes.put("markedfordelete", "false");
            }
        }
        else
        {
            attributes.put("markedforedit", "false");
            attributes.put("markedfordelete", "false");
        }

        String strErrorRow = _model.getErrorRowIndex();

        XDEditStatusENC editStatus = itemSet.getEditStatus(row);
        String rowAlert = _model.getRowAlert(row + "");
        // A failed edit status takes precedence and writes the exception's message in the
        // connection's locale. Otherwise a row alert writes iserror or isalert with the alert
        // text. The error row index below can add iserror in either case.
        if (editStatus == XDEditStatusENC.FAILED)
        {
            attributes.put("iserror", "true");
            XDException ex = itemSet.getEditXDException(row);
            String errMsg = ex.getLocalizedMessage(((XDBaseConnection) _model
                    .getXDConnection()).getXDLocaleInfo().getLocale());
            attributes.put("errmsg", errMsg);
        }
        else if (rowAlert != null)
        {
            boolean iserror = _model.getHasRowError(row + "");
            if (iserror)
            {
                attributes.put("iserror", "true");
            }
            else
            {
                attributes.put("isalert", "true");
            }

            attributes.put("errmsg", rowAlert);

        }
        if (strErrorRow != null)
        {
            // The model's error row index is a string. A value that is not a number throws
            // NumberFormatException out of addRow.
            int errindex = Integer.parseInt(strErrorRow);
            if (errindex == row)
            {
                attributes.put("iserror", "true");
            }
        }

        Hashtable fixedColumns = _model.getFixedColumns();

        data.addStartTag(T_ROW, attributes);

        HttpServletRequest servletRequest = _request.getServletRequest();
        HttpSession session = servletRequest.getSession();
        String useragent = (String) session.getAttribute("User-Agent");
        if (useragent == null)
        {
            useragent = servletRequest.getHeader("User-Agent");
        }

        // Frozen-column rows write every property they are given. Main rows skip frozen columns
        // under the same test as toXDFormXML, so cells stay aligned with the header.
        for (int i = 0; i < displayedProps.size(); i++)
        {
            XDFormProperty prop = (XDFormProperty) displayedProps.elementAt(i);
            if (isFixedColumns)
            {
                addColumn(data, itemSet, prop, row);
            }
            else if (!_configData.enableScrollableTable() || useragent == null
                    || useragent.indexOf("MSIE") == -1
                    || !_configData.enableFreezeColumns()
                    || !fixedColumns.containsKey(prop
                            .getUniqueIdentificationString()))
            {
                addColumn(data, itemSet, prop, row);
            }
        }
        data.addEndTag(T_ROW);

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addRow(): Total Time: " + diff
                            + " milliseconds", 5);
        }
    }

    /**
     * Method addColumn(...). Method is used for adding a column to XML file.
     * 
     * @param data
     *            XMLData object.
     * @param itemSet
     *            XDItemSet object.
     * @param prop
     *            XDFormProperty object.
     * @param row
     *            row
     */
    public void addColumn(XMLData data, XDItemSet itemSet,
                          XDFormProperty prop, int row) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addColumn()", 5);
        }
        // The cell's flags come from getColumnAttributes. This method then adds
        // suggestedVisibleRows, multiLineText and, when the text is trimmed, actualValue.
        Hashtable attributes = getColumnAttributes(data, itemSet, prop, row);

        XDDataTypeENC displayType = ((XDProperty) prop).getDisplayType();
        // multi-line text support
        int suggestedVisibleRows = ((XDProperty) prop).getSuggestedVisibleRows();
        attributes.put("suggestedVisibleRows", suggestedVisibleRows + "");
        String value = null;
        // Float and integer columns use the item set's formatted value; all other types use the
        // plain string value.
        if (displayType == XDDataTypeENC.FLOAT
                || displayType == XDDataTypeENC.INTEGER)
        {
            value = itemSet.getFormattedValue(row, prop);
        }
        else
        {
            value = itemSet.getStringValue(row, prop);
        }

        // A null value becomes an empty string, so the length checks and equals calls below always
        // have a string.
        if (value == null)
        {
            value = "";
        }
        // Picture values are run through UIHelper.parse with the request before their length is
        // measured.
        if (((XDProperty) prop).isPicture())
        {
            value = UIHelper.parse(_request, value);
        }
        
        // multiLineText is true only for properties suggesting more than one visible row that also
        // have a non-empty value.
        if(suggestedVisibleRows>1 && (!value.equals(""))){
        	attributes.put("multiLineText", "true");
        }else{
        	attributes.put("multiLineText", "false");
        }

        int displayLength = ((XDProperty) prop).getDisplayLength();
        int valueLength = value.length();

        // full value, kept before trimming
        String actualValue = value;

        // The trim setting is compared ignoring case, as for labels. Any value other than left or
        // right turns off cell trimming.
        String trimPosition = _configData.getTrimCellValueByDisplayWidth();
        boolean trimLeftCellValue = false;
        boolean trimRightCellValue = false;

        if (trimPosition.equalsIgnoreCase("left"))
        {
            trimLeftCellValue = true;
        }
        else if (trimPosition.equalsIgnoreCase("right"))
        {
            trimRightCellValue = true;
        }

        // Only non-boolean values longer than the display length are trimmed. For those,
        // actualValue keeps the full text even when the branches below leave the value unchanged.
        if (displayType != XDDataTypeENC.BOOLEAN
                && (trimLeftCellValue || trimRightCellValue)
                && valueLength > displayLength)
        {
            attributes.put("actualValue", actualValue);
            // Display lengths under 5 keep 3 extra characters. For example, display length 3 with
            // abcdefghij gives abcdef... from the right and ...efghij from the left.
            if (displayLength < 5
                    && value.length() > (displayLength + 3)) // Reduce the
                                                             // paddings for any
                                                             // size < 5
            {
                if (trimRightCellValue)
                {
                    value = value.substring(0, displayLength + 3) + "...";
                }
                else if (trimLeftCellValue)
                {
                    value = "..."
                            + value.substring(valueLength - displayLength - 3,
                                    valueLength);
                }

            }
            else if (displayLength >= 5 || value.length() > displayLength + 3)
            {
                if (trimRightCellValue)
                {
                    value = value.substring(0, displayLength) + "...";
                }
                else if (trimLeftCellValue)
                {
                    value = "..."
                            + value.substring(valueLength - displayLength,
                                    valueLength);
                }
            }
        }
        data.addStartTag(T_COL, attributes);
        
        // Multi-line cells also carry a ColumnValue child holding the escaped full text with line
        // breaks. The value, possibly trimmed, follows as the cell's text.
        if(suggestedVisibleRows>1 && (!actualValue.equals(""))){
        	data.addxmlString("ColumnValue", escapeNewLineCharacter(actualValue));
        }
        
        data.addString(value);
        data.addEndTag(T_COL);
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addColumn()", 5);
        }
    }

    /**
     * Method getColumnAttributes(...).
     * 
     * @param data
     *            XMLData object.
     * @param itemSet
     *            XDItemSet object.
     * @param prop
     *            XDFormProperty object.
     * @param row
     *            row
     */
    public Hashtable getColumnAttributes(XMLData data, XDItemSet itemSet,
                                         XDFormProperty prop, int row)
            throws Exception
    {
        // used to highlight hot-link columns
        Hashtable hyperLinkColumns = _model.getHyperLinkColumns();

        // Builds the per-cell flag attributes. isHyperLink, the pointer details and the key,
        // required and recommended flags appear only when they apply; the other flags are always
        // written as yes or no.
        Hashtable attributes = new Hashtable();
        String uniqueId = prop.getUniqueIdentificationString();

        // The hyperlink columns are keyed by unique id, the same alias written on the cell.
        if (hyperLinkColumns.containsKey(uniqueId))
        {
            attributes.put("isHyperLink", VALUE_YES);
        }

        attributes.put(ALIAS, uniqueId);
        attributes.put("dbname", ((XDProperty) prop).getDBName());

        ((XDProperty)prop).getDisplayType();
        attributes.put(DISPLAYTYPE, ((XDProperty)prop).getDisplayType().toString());

        if (((XDProperty)prop).isURL())
        {
            attributes.put("isUrl", VALUE_YES);
        }
        else
        {
            attributes.put("isUrl", VALUE_NO);
        }

        // for picture icon
        if (((XDProperty)prop).isPicture())
        {
            attributes.put("isPicture", VALUE_YES);
        }
        else
        {
            attributes.put("isPicture", VALUE_NO);
        }

        if (((XDProperty) prop).isSystem())
        {
            attributes.put("isSystem", VALUE_YES);
        }
        else
        {
            attributes.put("isSystem", VALUE_NO);
        }

        if (((XDProperty)prop).isDerivedExternally())
        {
            attributes.put("isDerivedExternally", VALUE_YES);
        }
        else
        {
            attributes.put("isDerivedExternally", VALUE_NO);
        }

        // controls icons for non-editable columns
        if (_configData.useIsEditable())
        {
            // With useIsEditable on, the property's own editable flag must also be true. With it
            // off, that flag is ignored. Both cases mark externally derived and cross-class
            // properties as not editable.
            if (prop.isEditable()
                    && !((XDProperty)prop).isDerivedExternally()
                    && !prop.isCrossClass())
            {
                attributes.put("isEditable", VALUE_YES);
            }
            else
            {
                attributes.put("isEditable", VALUE_NO);
            }
        }
        else
        {

            if (!((XDProperty)prop).isDerivedExternally()
                    && !prop.isCrossClass())
            {
                attributes.put("isEditable", VALUE_YES);
            }
            else
            {
                attributes.put("isEditable", VALUE_NO);
            }
        }

        if (((XDProperty) prop).isPointer())
        {
            attributes.put("isPointer", VALUE_YES);
        }
        else
        {
            attributes.put("isPointer", VALUE_NO);
        }

        if (((XDProperty) prop).isUnderPointer())
        {
            attributes.put("isUnderPointer", VALUE_YES);
        }
        else
        {
            attributes.put("isUnderPointer", VALUE_NO);
        }

        // top pointer of the property
        if (((XDProperty) prop).isUnderPointer())
        {
            // The attributes name the outermost pointer property, its value in this row and the
            // class it points at, so that the cell can link to the pointed object.
            XDFormProperty parent = (XDFormProperty) ((XDProperty) prop)
                    .getTopPointerXDProperty();

            attributes.put("topPointerAlias", parent
                    .getUniqueIdentificationString());

            // A missing top pointer value is written as 0.
            String topPointerValue = itemSet.getStringValue(row, parent);
            if (topPointerValue == null)
            {
                topPointerValue = "0";
            }
            attributes.put("topPointerValue", topPointerValue);

            XDClass pointedClass = ((XDProperty) parent)
                    .getPointedAtXDClass();
            attributes.put("pointedClass", pointedClass.getLabel());

            // The pointed class's DB name is written only when it is non-null, while its label is
            // always written.
            if (pointedClass.getDBName() != null)
            {
                attributes.put("pointedClassDBName", pointedClass.getDBName());
            }

        }

        if (((XDProperty) prop).isPrimaryKey())
            attributes.put("isPrimaryKey", "true");

        if (((XDProperty)prop).isRequired() || prop.isMandatory())
            attributes.put("isRequired", "true");

        if (((XDProperty) prop).isRecommended())
            attributes.put("isRecommended", "true");

        attributes.put("valueAlignment", prop.getValueAlignment().toString());
        return attributes;

    }

    // for multi-line text properties
    public String escapeNewLineCharacter(String source)
    {
        // Escaping must run before the '\r' to <BR/> substitution. Otherwise the inserted <BR/>
        // would itself be escaped to &lt;BR/&gt;. Only '\r' becomes a break; a bare '\n' passes
        // through unchanged.
        source = escapeString(source);
        StringBuffer sBuf = new StringBuffer();
        int len = source.length();

        // For example, a<b followed by a carriage return and a newline, then c, becomes
        // a&lt;b<BR/> followed by the newline and then c.
        for (int i = 0; i < len; i++)
        {
            if (source.charAt(i) == '\r')
            {
                sBuf.append("<BR/>");
            }
            else
            {
                sBuf.append(source.charAt(i));
            }
        }
        return sBuf.toString();
    }

    /**
     * Replaces >, < and & with their entity forms and copies every other character, quotes
     * included, unchanged. For example, x & y becomes x &amp; y.
     */
    public String escapeString(String source)
    {
        StringBuffer sBuf = new StringBuffer();
        for (int i = 0; i < source.length(); i++)
        {
            if (source.charAt(i) == '>')
            {
                sBuf.append("&gt;");
            }
            else if (source.charAt(i) == '<')
            {
                sBuf.append("&lt;");
            }
            else if (source.charAt(i) == '&')
            {
                sBuf.append("&amp;");
            }
            else
            {
                sBuf.append(source.charAt(i));
            }
        }
        return sBuf.toString();
    }

    /**
     * Method createViewSeletion(...).
     * 
     * @param data
     *            XMLData object.
     * @param model
     *            ResultsModel object.
     */
    public void createViewSeletion(XMLData data, ResultsModel model)
            throws XDException
    {
        // Configure the view selection list
        Vector currentViewTypes = model.getUniqueXDFormDescriptors();
        XDFormDescriptor formds;

        // When the model offers no form descriptors, no FormTypes element is written at all.
        if (currentViewTypes != null)
        {
            // A descriptor is marked selected when its label equals the current form's label, so
            // the match is by label, not by name.
            String browseViewName = model.getCurrentXDForm()
                    .getLabel();
            int numViewTypes = currentViewTypes.size();
            data.addStartTag(FORMTYPES);
            for (int v = 0; v < numViewTypes; v++)
            {
                formds = (XDFormDescriptor) currentViewTypes.elementAt(v);

                // compound forms are offered only in the root tab
                if (model.isRootResultsModel() || !formds.isCompound())
                {
                    Hashtable ht = new Hashtable();
                    ht.put("label", formds.getLabel());
                    ht.put("name", formds.getName());

                    if (formds.getLabel().equals(browseViewName))
                    {
                        ht.put("selected", "Yes");
                    }
                    else
                    {
                        ht.put("selected", "No");
                    }

                    data.addStartTag(FORMTYPE, ht);
                    data.addEndTag(FORMTYPE);
                }
            }

            data.addEndTag(FORMTYPES);
        }

    }

    /**
     * Method createPattern(...).
     * 
     * @param data
     *            XMLData object.
     * @param model
     *            ResultsModel object.
     */
    public void createPattern(XMLData data, ResultsModel model)
            throws XDException
    {
        // Configure the pattern list
        XDForm xdForm = model.getCurrentXDForm();
        // Patterns come from the current form's helper form. When there is no helper form or it
        // has no pattern array, nothing is written.
        XDForm helperForm = xdForm.getHelperXDForm();
        XDPatternDescriptor[] patternDescArray = null;

        if (helperForm != null)
        {
            patternDescArray = helperForm.getXDPatternDescriptors();
        }
        else
        {
            return;
        }

        if (patternDescArray == null)
        {
            return;
        }

        // A None entry is always written first, with no selected attribute. An empty pattern array
        // therefore yields a list holding only None.
        data.addStartTag(PATTERNS);
        // entry for no pattern selection
        String patterNone = "None";
        Hashtable ht = new Hashtable();
        ht.put("patternName", patterNone);
        ht.put("patternLabel", patterNone);
        data.addStartTag(PATTERN, ht);
        data.addEndTag(PATTERN);

        // The selected pattern is matched against each pattern's label, not its name.
        String currentPattern = model.getSelectedPattern();

        int numPatterns = patternDescArray.length;
        for (int v = 0; v < numPatterns; v++)
        {
            // One attribute table is reused for every pattern and cleared before each one.
            ht.clear();
            String patternName = patternDescArray[v].getName();
            String patternLabel = patternDescArray[v].getLabel();
            ht.put("patternName", patternName);
            ht.put("patternLabel", patternLabel);

            if (currentPattern != null && currentPattern.equals(patternLabel))
            {
                ht.put("selected", "Yes");
            }
            else
            {
                ht.put("selected", "No");
            }
            data.addStartTag(PATTERN, ht);
            data.addEndTag(PATTERN);
        }

        data.addEndTag(PATTERNS);
    }

    /**
     * Method getEndIndex(...). Method is used for getting the end index.
     * 
     * @param model
     *            ResultsModel Object.
     */
    public int getEndIndex(ResultsModel model) throws XDException

    {
        // Without auto-count, the end is the number of rows in the item set. With auto-count it is
        // the relative start plus the batch size, capped at the model's count. For example, start
        // 50 and batch 25 give 60 when the count is 60 and 75 when the count is 200.
        boolean enableAutoCount = _configData.enableAutoCount();
        int rowSize = model.getXDItemSet().getNumberOfRows();
        int endIndex = 0;

        if (!enableAutoCount)
        {
            endIndex = rowSize;
        }
        else
        {
            int batchSize = model.getBatchSize();
            int count = model.getCount();// totalcount
            int relStartIndex = model.getRelativeStartingIndex();
            endIndex = relStartIndex + batchSize;
            if (endIndex > count)
            {
                endIndex = count;
            }
        }
        return endIndex;
    }

    /**
     * Method getStartIndex(...). Method is used for getting the start index.
     * 
     * @param model
     *            ResultsModel object.
     */
    public int getStartIndex(ResultsModel model) throws XDException
    {
        // Row indexes passed to addRow run from 0 without auto-count and from the model's relative
        // start with it. This pairs with getEndIndex.
        boolean enableAutoCount = _configData.enableAutoCount();
        int startIndex = 0;

        if (!enableAutoCount)
        {
            startIndex = 0;
        }
        else
        {
            startIndex = model.getRelativeStartingIndex();
        }
        return startIndex;
    }

    /**
     * Method hasPrevious(...). Method is used for checking previous pages.
     * 
     * @param model
     *            ResultsModel object.
     */
    public boolean hasPrevious(ResultsModel model) throws XDException
    {
        // A previous page exists once the relative start has reached one batch. For example, start
        // 25 with batch 25 gives true, and start 0 gives false.
        boolean hasPrevious = false;

        int relStartIndex = model.getRelativeStartingIndex();
        int batchSize = model.getBatchSize();

        if (relStartIndex >= batchSize)
        {
            hasPrevious = true;
        }

        return hasPrevious;

    }

    /**
     * Method hasNext(...).
     * 
     * @param model
     *            ResultsModel Object.
     */
    public boolean hasNext(ResultsModel model) throws XDException
    {
        // Without auto-count and with an unknown count, a full batch means there may be more. With
        // a known count, the test is whether start plus rows is still below the count; for
        // example, start 25, 25 rows and count 60 give 50 < 60, so true. With auto-count the end
        // index is compared to the count.
        boolean enableAutoCount = _configData.enableAutoCount();

        boolean hasNext = false;

        int relStartIndex = model.getRelativeStartingIndex();
        int count = model.getCount();
        int batchSize = model.getBatchSize();
        int rowSize = model.getXDItemSet().getNumberOfRows();
        if (!enableAutoCount)
        {
            // a count of -1 means the total is unknown
            if (count == -1)
            {
                if (rowSize >= batchSize)
                {
                    hasNext = true;
                }
            }
            else if (relStartIndex + rowSize < count)
            {
                hasNext = true;
            }
        }
        else
        {
            int endIndex = getEndIndex(model);

            if (endIndex < count)
            {
                hasNext = true;
            }
        }

        return hasNext;
    }

    /**
     * Method hasNotesOrAttachments(...).
     * 
     * @param model
     *            ResultsModel Object.
     */
    public boolean hasNotesOrAttachments(ResultsModel model)
            throws XDException
    {
        // Scans the same range that the rows use. Rows without an object id, and every row of a
        // rootless hierarchy, are skipped. The scan stops at the first row with attachments or
        // notes.
        boolean retVal = false;
        int startIndex = getStartIndex(model);
        int endIndex = getEndIndex(model);
        int curRow = startIndex;
        XDItemSet itemSet = model.getXDItemSet();

        for (curRow = startIndex; curRow < endIndex; curRow++)
        {
            if (itemSet.getXDObject(curRow).getObjectID() != null
                    && !isInRootlessClassHierarchy(itemSet))
            {
                if ((itemSet.getXDObject(curRow).getNumberOfAttachments() > 0)
                        || itemSet.getXDObject(curRow).getNumberOfNotes() > 0)
                {
                    retVal = true;
                    break;
                }
            }

        }
        return retVal;
    }

    /**
     * Method isInRootlessClassHierarchy(...). Method is used for checking if it
     * is right Class hierachy or not.
     * 
     * @param itemset
     *            XDItemSet Object.
     */
    public boolean isInRootlessClassHierarchy(XDItemSet itemset)
            throws XDException
    {
        // get the base class
        XDClass baseXDClass = itemset.getXDForm().getBaseXDClass();
        // Walks from the form's base class up through its parents until the parent is null.
        // Returns true as soon as the class or any ancestor has either of the two
        // without-root-entries usages.
        XDClass cls = baseXDClass;

        // walk up hierarchy
        while (cls != null)
        {
            if (cls.getUsage() == XDClassUsageENC.NON_FACT_WITHOUT_ROOT_ENTRIES
                    || cls.getUsage() == XDClassUsageENC.FACT_WITHOUT_ROOT_ENTRIES)

            {
                return true;
            }
            cls = cls.getParent();
        }
        return false;
    }

    /**
     * Method addRXConfigEntry(...). Method is used for adding RXConfig Entries.
     * 
     * @param data
     *            XMLData object.
     * @param model
     *            ResultsModel Object.
     */

    public void addRXConfigEntry(XMLData data, ResultsModel model)
            throws Exception
    {

        // Without a remote search config entry, nothing is written. Otherwise a single entry
        // carrying the config label is written inside its wrapper.
        RXConfigEntry rxConfig = null;

        rxConfig = model.getRXConfigEntry();
        if (rxConfig == null)
        {
            return;
        }

        Hashtable attributes = new Hashtable();

        data.addStartTag(T_RX_CONFIG_ENTRIES);
        attributes.put("rxLabel", rxConfig.getLabel());
        data.addStartTag(T_RX_CONFIG_ENTRY, attributes);
        data.addEndTag(T_RX_CONFIG_ENTRY);
        data.addEndTag(T_RX_CONFIG_ENTRIES);
    }

    /**
     * Method addDynamicVisualSearchOption(...). Adds the hideVisualSearch
     * option taken from the request parameter.
     * 
     * @param data
     *            XMLData object.
     * @param model
     *            ResultsModel Object
     */
    public void addDynamicVisualSearchOption(XMLData data, ResultsModel model)
            throws Exception
    {

        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "Start ResultsXMLData->addDynamicVisualSearchOption()", 5);
        }
        long starttime = System.currentTimeMillis();

        Hashtable attributes = new Hashtable();

        // The parameter name is the component name plus _HIDE_VISUAL_SEARCH, for example
        // results_HIDE_VISUAL_SEARCH for a component named results. A present value is passed on
        // unchanged, and an absent one becomes NO.
        String hideVisualSearch = _request.getParameter(_handlerName
                + "_HIDE_VISUAL_SEARCH");
        if (hideVisualSearch == null)
        {
            hideVisualSearch = "NO";
        }

        attributes.put("hideVisualSearch", hideVisualSearch);
        data.addStartTag(T_OTHER_OPTIONS, attributes);
        data.addEndTag(T_OTHER_OPTIONS);

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(_request,
                    "End ResultsXMLData->addDynamicVisualSearchOption(): Total Time: "
                            + diff + " milliseconds", 5);
        }
    }

    /**
     * Returns true when any displayed property with a display unit of measure is not a key in the
     * fixed columns. Unlike the header filter, it leaves out fixed columns whatever the browser
     * and freeze settings are.
     */
    protected boolean hasAtleastOneUOM(Vector displayedProps) throws Exception
    {
        Hashtable fixedColumns = _model.getFixedColumns();
        for (int i = 0; i < displayedProps.size(); i++)
        {
            XDFormProperty prop = (XDFormProperty) displayedProps.elementAt(i);
            if (((XDProperty) prop).getDisplayXDUOM() != null
                    && !fixedColumns.containsKey(prop
                            .getUniqueIdentificationString()))
            {
                return true;
            }
        }
        return false;
    }

}
