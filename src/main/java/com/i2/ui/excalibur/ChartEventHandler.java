/*
 * Handles the events of a chart component. handleEvent dispatches each event name to a do* method,
 * and those methods fetch the ChartModel stored in the session under the component's name and
 * change it. "load" and "init" require a ChartObject that is already initialized for the invoker
 * page. They create and store a new model, seed the chart parameters from ChartConfigData once,
 * and then configure the model. "update" copies submitted form values into the chart data, the
 * parameters and the model, and then flags the chart for drawing. Null or unknown events, and
 * events for other components, return the saved model unchanged, and every exception is rethrown
 * as ExcaliburException.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ChartEventHandler
 * Event Handler for chart components
 * Defines the default events and the behaviour/business logic
 * for processing the events
 */
public class ChartEventHandler extends ExcaliburEventHandler {
    /**
     * Constructs a new Event handler
     */
    public ChartEventHandler(ExcaliburComponent handler) {
        super(handler);
    }

    /**
     * Both hooks are empty here, and afterHandleEvent returns the model it was given unchanged.
     */
    public void beforeHandleEvent(String event, String curStateId, PageRequest request, ChartModel model)
            throws ExcaliburException {
    }

    public ChartModel afterHandleEvent(String event, String curStateId, PageRequest request, ChartModel model,
                                       boolean isRedirected) throws ExcaliburException {
        return model;
    }

    /**
     * Default implemention of the handleEvent method from ExcaliburEventHandler
     * Responsible for handling the each event. Internally calls the doxxx methods
     * that define the behaviour for each event
     */
    public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
            throws ExcaliburException {
        try {
            if (Output.Debug) Output.writeWithSessionId(request, "Start ChartEventHandler->handleEvent()", 5);
            long starttime = System.currentTimeMillis();

            // Events aimed at another component return this component's saved model untouched, so
            // components sharing a page do not react to each other's requests.
            if (!eventTargetedForThisComponent(request)) {
                return getSavedModel(curStateId, request);
            }

            if (Output.Debug) Output.writeWithSessionId(request, "Handling Event in ChartEventHandler:: " + event + " for State:: " + curStateId, 1);

            // A null event becomes "noop", which falls through to the final branch and returns the
            // saved model.
            if (event == null) event = "noop";

            ChartModel chartModel = null;
            // Only this branch creates a model. Every other branch needs one already saved in the
            // session, and getSavedModel throws when it is missing.
            if (event.equals("load") || event.equals("init")) {
                chartModel = (ChartModel)doInitModel(curStateId, request);
            } else if (event.equals("showParameters"))  {
                chartModel = doShowParameters(curStateId, request);
            } else if (event.equals("hideParameters"))  {
                chartModel = doHideParameters(curStateId, request);
            } else if (event.equals("update"))  {
                chartModel = doUpdate(curStateId, request);
            } else if (event.equals("drawChart"))  {
                chartModel = doDrawChart(curStateId, request);
            } else {
                chartModel = getSavedModel(curStateId, request);
            }

            long diff = System.currentTimeMillis() - starttime;
            if (Output.Debug) Output.writeWithSessionId(request, "End ChartEventHandler->handleEvent(): Total Time: " + diff + " milliseconds", 5);
            return chartModel;
        }
        catch (Exception e) {
            // Everything is wrapped, including an ExcaliburException, with "eXcalibur: " prefixed
            // to the message.
            throw new ExcaliburException(e, ("eXcalibur: " + e.getMessage()));
        }
    }

    /**
     * No redirect is handled. The method only logs its timing and always returns false.
     */
    public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception {
        if (Output.Debug) Output.writeWithSessionId(request, "Start ChartEventHandler->handlRedirectEvents()", 5);
        long starttime = System.currentTimeMillis();

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug) Output.writeWithSessionId(request, "End ChartEventHandler->handlRedirectEvents(): Total Time: " + diff + " milliseconds", 5);
        return false;
    }

    public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception {
        UITimer timer = new UITimer();
        if (Output.Debug) Output.writeWithSessionId(request, "Start ChartEventHandler->doInitModel()", 5);
        long starttime = System.currentTimeMillis();

        ChartModel chartModel = null;

        // check whether the chartObject is added to the invoker page session
        ChartObject chartObject = ChartUtil.getInvokerPageChartObject(request);
        // The invoker page must have stored an initialized ChartData. Otherwise initialization
        // fails before any model is created.
        if (null == chartObject || !chartObject.getData().isInitialized()) {
            throw new ExcaliburException("ChartData is not Initialized for the Invoker Client");
        } else {
            // create model
            chartModel = createModel(curStateId, request, chartObject);
            // only in first call create chart parameters
            if (!chartObject.getParameters().isInitialized()) {
                // addConfigDataToChart marks the parameters initialized, so a later "load" or
                // "init" on the same ChartObject keeps the values the user edited.
                addConfigDataToChart(curStateId, request, chartObject);
            }

            // initialize model with configuration data
            initializeModel(curStateId, request);
        }

        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug) Output.writeWithSessionId(request, "End ChartEventHandler->doInitModel(): Total Time: " + diff + " milliseconds", 5);
        return chartModel;
    }

    public ChartModel doShowParameters(String curStateId, PageRequest request) throws Exception {
        ChartModel chartModel = getSavedModel(curStateId, request);
        chartModel.setShowParameters(true);
        return chartModel;
    }

    public ChartModel doHideParameters(String curStateId, PageRequest request) throws Exception {
        ChartModel chartModel = getSavedModel(curStateId, request);
        chartModel.setShowParameters(false);
        return chartModel;
    }

    public ChartModel doUpdate(String curStateId, PageRequest request) throws Exception {
        ChartModel chartModel = getSavedModel(curStateId, request);
        // Request values are applied to the ChartObject held by the saved model. Setting the draw
        // flag afterwards tells the view to render the updated chart.
        updateChartObject(curStateId, request, chartModel.getChartObject());
        chartModel.setDrawChart(true);
        return chartModel;
    }

    public ChartModel doDrawChart(String curStateId, PageRequest request) throws Exception {
        ChartModel chartModel = getSavedModel(curStateId, request);
        return chartModel;
    }

    protected void updateChartObject(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        updateChartData(curStateId, request, chartObject);
        updateChartParameters(curStateId, request, chartObject);
        updateAdditionalInfo(curStateId, request, chartObject);
    }

    protected void updateChartData(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        Output.write("In ChartEventHandler.updateChartData(): ");
        // Chart parameters are read through ExcaliburUtil with _handler. The "page" parameter in
        // createModel is read without it.
        String selectedXAxis = ExcaliburUtil.getParameter(request, _handler, "selectedXAxis");
        String[] selectedYAxis = ExcaliburUtil.getParameterValues(request, _handler, "selectedYAxis");
        String selectedRange = ExcaliburUtil.getParameter(request, _handler, "selectedRange");
        Output.write("In ChartEventHandler.updateChartData(): selectedXAxis:selectedYAxis:selectedRange :: " + selectedXAxis + ":" + selectedYAxis + ":" + selectedRange);

        ChartData chartData = chartObject.getData();
        chartData.setSelectedXAxis(selectedXAxis);
        // A missing selectedYAxis becomes an empty list rather than null. The copy into a new
        // ArrayList gives a resizable list, because Arrays.asList returns a fixed-size one.
        chartData.setSelectedYAxis(new ArrayList(Arrays.asList(null == selectedYAxis ? new String[0] : selectedYAxis)));
        // The range is matched by its type string. When no type matches, the previously selected
        // range stays. When no ranges are available, the method returns with the axes already
        // updated.
        ChartDataRangeENC[] ranges = chartData.getAvailableRanges();
        if (null != ranges) {
            for (int i=0; i<ranges.length; i++) {
                if (ranges[i].getType().equals(selectedRange)) {
                    chartData.setSelectedRange(ranges[i]);
                    break;
                }
            }
        } else {
            return;
        }
    }

    protected void updateChartParameters(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        Output.write("In ChartEventHandler.updateChartParameters(): ");
        String title = ExcaliburUtil.getParameter(request, _handler, "title");
        String showLegend = ExcaliburUtil.getParameter(request, _handler, "showLegend");
        String enableZoom = ExcaliburUtil.getParameter(request, _handler, "enableZoom");
        String enableSVGMenu = ExcaliburUtil.getParameter(request, _handler, "enableSVGMenu");
        // Integer.parseInt throws on a missing or non-numeric value, and the exception is
        // swallowed, so "abc" or an absent field stores 0 as the height or width.
        int height = 0; try {height = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "height"));} catch (Exception ex) {};
        int width = 0; try {width = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "width"));} catch (Exception ex) {};

        ChartParams chartParams = chartObject.getParameters();

        chartParams.setTitle(title);
        // These flags follow checkbox semantics: any submitted value, even an empty string, turns
        // the feature on, and an absent parameter turns it off.
        if (null == showLegend) {
            chartParams.showLegend(false);
        } else {
            chartParams.showLegend(true);
        }
        if (null == enableZoom) {
            chartParams.enableZoom(false);
        } else {
            chartParams.enableZoom(true);
        }
        if (null == enableSVGMenu) {
            chartParams.enableSVGMenu(false);
        } else {
            chartParams.enableSVGMenu(true);
        }
        chartParams.setHeight(height);
        chartParams.setWidth(width);

        Output.write("In ChartEventHandler.updateChartParameters(): title:: " + title);
        Output.write("In ChartEventHandler.updateChartParameters(): showLegend:: " + showLegend);
        Output.write("In ChartEventHandler.updateChartParameters(): enableZoom:: " + enableZoom);
        Output.write("In ChartEventHandler.updateChartParameters(): enableSVGMenu:: " + enableSVGMenu);
        Output.write("In ChartEventHandler.updateChartParameters(): height:: " + height);
        Output.write("In ChartEventHandler.updateChartParameters(): width:: " + width);
    }

    protected void updateAdditionalInfo(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        Output.write("In ChartEventHandler.updateAdditionalInfo(): ");
        // The model is fetched again from the session rather than passed in. In doUpdate it is the
        // same saved model that owns chartObject.
        ChartModel chartModel = getSavedModel(curStateId, request);
        String showParameters = ExcaliburUtil.getParameter(request, _handler, "showParameters");
        // A missing showParameters parameter sets the model's flag to true, and any submitted
        // value sets it to false.
        if (null == showParameters) {
            chartModel.setShowParameters(true);
        } else {
            chartModel.setShowParameters(false);
        }
        String chartType = ExcaliburUtil.getParameter(request, _handler, "chartType");
        // The chart type is matched by its type string against every known type. When chartType is
        // null or matches nothing, the current selection is kept.
        ChartTypeENC[] types = ChartUtil.getAllChartTypes();
        for (int i=0; i<types.length; i++) {
            if (types[i].getType().equals(chartType)) {
                chartObject.setSelectedChartType(types[i]);
                break;
            }
        }
        Output.write("In ChartEventHandler.updateAdditionalInfo(): chartType:: " + chartType);
        Output.write("In ChartEventHandler.updateAdditionalInfo(): showParameters:: " + showParameters);
    }

    /**
     * The ChartObject has to be initialized with ChartConfigData
     **/
    protected void addConfigDataToChart(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        Output.write("In ChartEventHandler.addConfigDataToChart(): Initializing ChartObject with ChartConfigData");
        // The cast assumes the component's config source is a ChartConfigData. Any other type
        // throws ClassCastException.
        ChartConfigData chartConfigData = (ChartConfigData)getHandler().getConfigDataSource();

        ChartParams params = chartObject.getParameters();
        params.showLegend(chartConfigData.showLegends());
        params.enableZoom(chartConfigData.showZooming());
        params.enableSVGMenu(chartConfigData.showSVGMenu());
        params.setHeight(chartConfigData.getHeight());
        params.setWidth(chartConfigData.getWidth());
        // Setting this flag is what stops doInitModel from reapplying the config defaults on later
        // initializations.
        params.setInitialized();
    }

    /**
     * Model is initialized with ChartConfigData
    **/
    protected void initializeModel(String curStateId, PageRequest request) throws Exception {
        Output.write("In ChartEventHandler.initializeModel(): Initializing Model with ChartConfigData");
        ChartModel chartModel = getSavedModel(curStateId, request);
        ChartConfigData chartConfigData = (ChartConfigData)getHandler().getConfigDataSource();

        // initialize the model with configuration data
        chartModel.setChartDrawPage(chartConfigData.getChartDrawPage());
        chartModel.setMaxChartItems(chartConfigData.getMaxChartItems());
        chartModel.setDataBatchSize(chartConfigData.getDataBatchSize());
        // Every "load" or "init" shows the parameters panel again, whatever the earlier setting
        // was.
        chartModel.setShowParameters(true);

        String returnURL = ExcaliburUtil.getParameter(request, _handler, "returnURL");
        // The return URL comes from the first of these that is available: a non-empty returnURL
        // parameter, then the most recent history entry for this state, then a URL built from
        // invokerPage. For example, invokerPage "report" gives "xslt?page=report&EVENT=noop", and
        // a missing invokerPage gives "page=null".
        if (null != returnURL && !returnURL.equals("")) {
            chartModel.setReturnURL(returnURL);
        } else {
            HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession(), curStateId);
            HttpHistory history = manager.getMostRecent();
            if (history !=null) {
                chartModel.setReturnURL(history.getURL());
            } else {
                 String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
                 chartModel.setReturnURL("xslt?page=" + invokerPage + "&EVENT=noop");
            }
        }
        String chartDrawPage = ExcaliburUtil.getParameter(request, _handler, "chartDrawPage");
        // A non-empty chartDrawPage request parameter overrides the value taken from the config
        // data above.
        if (null != chartDrawPage && !chartDrawPage.equals("")) {
            chartModel.setChartDrawPage(chartDrawPage);
        }
    }

    protected ChartComponent getHandler() {
        return ((ChartComponent)_handler);
    }

    /**
     * The model is looked up by component name. A missing model is treated as an expired session
     * and raises XDException.
     */
    protected ChartModel getSavedModel(String curStateId, PageRequest request) throws Exception {
        if (Output.Debug) Output.writeWithSessionId(request, "Start ChartEventHandler->getSavedModel()", 5);

        String handlerName = getHandler().getComponentName();
        ChartModel model = (ChartModel) ExcaliburUtil.getModel(handlerName, request);
        if (model == null) {
            throw new XDException("ChartModel not available. Session has probably expired");
        }
        if (Output.Debug) Output.writeWithSessionId(request, "End ChartEventHandler->getSavedModel() ", 5);
        return model;
    }

    /**
     * The new model replaces any model stored under the same component name, and it uses the saved
     * XD connection of the request's session.
     */
    protected ChartModel createModel(String curStateId, PageRequest request, ChartObject chartObject) throws Exception {
        Output.write("In ChartEventHandler.createModel(): Creating ChartModel");
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        String handlerName = getHandler().getComponentName();
        String page = ExcaliburUtil.getParameter(request, "page");
        ChartModel chartModel = new ChartModel(conn, curStateId, page, chartObject);
        ExcaliburUtil.setModel(handlerName, request, chartModel);
        return chartModel;
    }
}
