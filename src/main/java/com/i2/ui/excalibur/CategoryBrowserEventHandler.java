/*
 * Handles category browser events by reading a model saved under this component's name, changing
 * it for the requested event and returning it. handleEvent is the entry point. It returns early
 * for events aimed at another component, builds a fresh model for init-type events, then re-reads
 * the saved model and passes it to one do* method. Those methods share the same saved model
 * object, so each one changes what later requests see. The index view selection is chosen by
 * scanning the model's class set; classes that are excluded are skipped, and so are SYSTEM and
 * SUPPLEMENTAL classes while system classes are hidden. Paging goes through XDPageable and a page
 * counter kept on the model.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDPageable;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class CategoryBrowserEventHandler extends ExcaliburEventHandler
{

	/**
	 * Event names are matched with case-sensitive equals in handleEvent. "login" and "init" both
	 * start model initialisation, as does the literal "fromdashboard", which has no constant of
	 * its own.
	 */
	public static final String EVENT_PARAM_LOGIN = "login";
	public static final String EVENT_PARAM_INIT = "init";
	/**
	 * Paging events move the class set one page forward or back and reset the index view selection
	 * to the first visible class.
	 */
	public static final String EVENT_PARAM_NEXT = "next";
	public static final String EVENT_PARAM_PREV = "previous";
	public static final String EVENT_SELECT_CLASS_IN_TREE_VIEW = "selectclassintreeview";
	public static final String EVENT_SELECT_CLASS_IN_INDEX_VIEW = "selectclassinindexview";
	public static final String EVENT_SELECT_CLASS_IN_PICTURE_VIEW = "selectclassinpictureview";
	/**
	 * Leaves find mode and reloads the class set for the prefix given in the PREFIX parameter.
	 */
	public static final String EVENT_CHANGE_PREFIX = "changeprefix";
	public static final String EVENT_FIND = "find";
	public static final String EVENT_SHOW_DESCRIPTION = "showdescription";
	public static final String EVENT_HIDE_DESCRIPTION = "hidedescription";
	public static final String EVENT_SHOW_SYSTEM_CLASSES = "showsystemclasses";
	public static final String EVENT_HIDE_SYSTEM_CLASSES = "hidesystemclasses";
	public static final String EVENT_SHOW_COUNT = "showcount";
	public static final String EVENT_HIDE_COUNT = "hidecount";
	public static final String EVENT_CHANGE_VIEW_MODE = "changeviewmode"; // tree, index, or picture
	public static final String EVENT_VIEW_HIERARCHY = "viewhierarchy";

	/**
	 * Values stored by setViewMode and compared with the model's default view mode; the index mode
	 * is only ever used as the literal "index".
	 */
	public static final String PARAM_TREE_VIEW = "tree";
	public static final String PARAM_PICTURE_VIEW = "picture";

	public CategoryBrowserEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * 
	 * @param event
	 *            event name
	 * @param curStateId
	 *            current state id
	 * @param request
	 *            page request
	 * @return category browser model
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException
	{
		// Any exception thrown while handling an event is printed and rethrown as an
		// ExcaliburException carrying the same message, so callers only deal with that one type.
		try
		{
			long starttime = 0;
			if (Output.Debug)
			{
				Output.writeWithSessionId(request, "Start CategoryBrowserEventHandler->handleEvent()",
						5);
				starttime = System.currentTimeMillis();
			}

			// An event aimed at another component leaves this model unchanged; the returned model
			// is null if this component was never initialised.
			if (!eventTargetedForThisComponent(request))
				return getSavedModel(curStateId, request);
			CategoryBrowserModel model = null;
			// A null event is treated as initialisation, so a request that names no event still
			// builds a model.
			if (event == null || event.equals(EVENT_PARAM_INIT) || event.equals(EVENT_PARAM_LOGIN)
					|| event.equals("fromdashboard"))
			{
				model = (CategoryBrowserModel) doInitModel(curStateId, request);
			}
			// The model returned by doInitModel is discarded and read again from storage; this
			// works because doInitModel saves any model it creates. A non-init event with nothing
			// saved ends up at the exception below.
			model = (CategoryBrowserModel) getSavedModel(curStateId, request);
			if (model == null)
				throw new ExcaliburException("CategoryBrowserModel - Model not initialized.");

			// Event names that match no branch fall through, and the saved model is returned
			// unchanged.
			if (event == null)
			{
				// no further action after initialisation
			}
			else if (event.equals(EVENT_PARAM_NEXT))
			{
				model = (CategoryBrowserModel) doNext(curStateId, request);
			}
			else if (event.equals(EVENT_PARAM_PREV))
			{
				model = (CategoryBrowserModel) doPrevious(curStateId, request);
			}
			else if (event.equals(EVENT_SELECT_CLASS_IN_TREE_VIEW))
			{
				model = (CategoryBrowserModel) doSelectClassInTreeView(curStateId, request);
			}
			else if (event.equals(EVENT_SELECT_CLASS_IN_INDEX_VIEW))
			{
				model = (CategoryBrowserModel) doSelectClassInIndexView(curStateId, request);
			}
			else if (event.equals(EVENT_SELECT_CLASS_IN_PICTURE_VIEW))
			{
				model = (CategoryBrowserModel) doSelectClassInPictureView(curStateId, request);
			}
			else if (event.equals(EVENT_SHOW_DESCRIPTION))
			{
				model = (CategoryBrowserModel) doShowDescription(curStateId, request);
			}
			else if (event.equals(EVENT_HIDE_DESCRIPTION))
			{
				model = (CategoryBrowserModel) doHideDescription(curStateId, request);
			}
			else if (event.equals(EVENT_SHOW_SYSTEM_CLASSES))
			{
				model = (CategoryBrowserModel) doShowSystemClasses(curStateId, request);
			}
			else if (event.equals(EVENT_HIDE_SYSTEM_CLASSES))
			{
				model = (CategoryBrowserModel) doHideSystemClasses(curStateId, request);
			}
			else if (event.equals(EVENT_SHOW_COUNT))
			{
				model = (CategoryBrowserModel) doShowCount(curStateId, request);
			}
			else if (event.equals(EVENT_HIDE_COUNT))
			{
				model = (CategoryBrowserModel) doHideCount(curStateId, request);
			}
			else if (event.equals(EVENT_CHANGE_VIEW_MODE))
			{
				model = (CategoryBrowserModel) doChangeViewMode(curStateId, request);
			}
			else if (event.equals(EVENT_FIND))
			{
				model = (CategoryBrowserModel) doFind(curStateId, request);
			}
			else if (event.equals(EVENT_CHANGE_PREFIX))
			{
				model = (CategoryBrowserModel) doChangePrefix(curStateId, request);
			}
			else if (event.equals(EVENT_VIEW_HIERARCHY))
			{
				model = (CategoryBrowserModel) doViewHierarchy(curStateId, request);
			}

			// starttime is only set when debugging is on, so the elapsed time is logged only in
			// that case.
			if (Output.Debug)
			{
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(request,
						"End CategoryBrowserEventHandler->handleEvent(): Total Time: " + diff
								+ " milliseconds", 5);
			}
			return model;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, e.getMessage());
		}
	}


	/**
	 * handlRedirectEvents
	 * 
	 * @param event
	 * @param curStateId
	 * @param request
	 *            PageRequest
	 * @return boolean
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request)
			throws Exception
	{
		// Returns true only when the event is aimed at another component and this component has no
		// saved model; an event aimed at this component never asks for a redirect.
		boolean redirect = false;
		if (!eventTargetedForThisComponent(request))
		{
			CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
			if (model == null)
				redirect = true;
		}
		return redirect;
	}


	/**
	 * Initialises the model from the component configuration and the request parameters.
	 * 
	 * @param curStateId
	 *            State ID
	 * @param request
	 *            Page Request
	 * @return the initialised model
	 * @exception Exception
	 *                If an exception is encountered
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start CategoryBrowserEventHandler->doInitModel()",
					5);
			starttime = System.currentTimeMillis();
		}

		XDConnection conn = UIHelper.getSavedXDConnection(request);
		CategoryBrowserModel model = null;
		// The saved model is reused only for events that are not init-type. Because handleEvent
		// calls this method only for a null or init-type event, each call from there builds a new
		// model and replaces the old one.
		String event = _handler.getEvent(request);
		if (event != null && !event.equals(EVENT_PARAM_INIT) && !event.equals(EVENT_PARAM_LOGIN)
				&& !event.equals("fromdashboard"))
		{
			model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		}

		if (model == null)
		{
			// The new model takes its description, system-class and count flags from the
			// component's config data before any request parameter is applied.
			model = (CategoryBrowserModel) ((CategoryBrowserComponent) _handler).createModel(conn, curStateId,
					_handler.getInvokedPage(request));
			CategoryBrowserConfigData configData = (CategoryBrowserConfigData) ((CategoryBrowserComponent) _handler)
					.getConfigDataSource();
			boolean showDescription = configData.isShowDescription();
			boolean showSystemClasses = configData.isShowSystemClasses();
			boolean showCount = configData.isShowCount();
			model.setShowDescription(showDescription);
			model.setShowSystemClasses(showSystemClasses);
			model.setShowCountOn(showCount);
			model.setConfigData(configData);
			XDClass startClass = null;
			/*
			 * Use the parameters passed to the component...
			 */
			String clsLabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");

			// The start class is the configured class name unless that is null or "notspecified"
			// (in any case); otherwise it is the connection's starting class, or the root class
			// when there is none.
			if (configData.startClass() != null
					&& (!configData.startClass().equalsIgnoreCase("notspecified")))
			{
				startClass = ((XDBaseConnection) conn).getXDClassByName((configData.startClass()));
			}
			else
			{
				startClass = ((XDBaseConnection) conn).getStartingXDClass();
				if (startClass == null)
				{
					startClass = ((XDBaseConnection) conn).getRootXDClass();
				}
			}
			model.setStartingXDClass(startClass);
			// A non-empty CLS_LABEL parameter selects the current class by name; otherwise
			// browsing begins at the start class.
			if (clsLabel != null && !clsLabel.equals(""))
			{
				model.setCurrentXDClass(((XDBaseConnection) conn).getXDClassByName(clsLabel));
			}
			else
			{

				model.setCurrentXDClass(startClass);
			}
			ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		}

		// CLS_LABEL is applied again outside the creation branch, so a reused saved model also
		// picks it up; for a new model this repeats the same lookup.
		String clsLabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");

		if (clsLabel != null && !clsLabel.equals(""))
		{
			model.setCurrentXDClass(((XDBaseConnection) conn).getXDClassByName(clsLabel));
		}

		// START_CLASS replaces the start class only when its name resolves to a class, and
		// CLS_LABEL still decides the current class. Example: START_CLASS=X with no CLS_LABEL
		// makes X both the start and the current class; adding CLS_LABEL=Y makes Y current
		// instead.
		String startingCls = ExcaliburUtil.getParameter(request, _handler, "START_CLASS");
		if (startingCls != null)
		{
			XDClass startXDClass = ((XDBaseConnection) conn).getXDClassByName(startingCls);
			if (startXDClass != null)
			{
				model.setStartingXDClass(startXDClass);
				if (clsLabel != null && !clsLabel.equals(""))
				{
					model.setCurrentXDClass(((XDBaseConnection) conn).getXDClassByName(clsLabel));
				}
				else
				{
					model.setCurrentXDClass(startXDClass);
				}
			}
		}

		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			Output.writeWithSessionId(request,
					"End CategoryBrowserEventHandler->doInitModel(): Total Time: " + diff + " milliseconds",
					5);
		}

		// In index mode, highlightClass searches for the current class's label so that it becomes
		// the index selection, and the pattern it stored is then cleared.
		model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		if (model.getViewMode().equalsIgnoreCase("index"))
		{
			highlightClass(curStateId, request, model.getCurrentXDClass().getLabel());
			model.setFindPattern("");
		}

		// The page id of the session's most recent history entry becomes the model's return
		// handler; the handler is left as it is when there is no history or no page id.
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory history = manager.getMostRecent();
		if (history != null)
		{
			String cancelPage = history.getPageId();
			if (cancelPage != null)
			{
				model.setReturnHandler(cancelPage);
			}
		}
		
		return model;

	}

	/**
	 * Selects the tree view class by name. A missing or empty CLS_LABEL leaves the current class
	 * unchanged.
	 */
	public CategoryBrowserModel doSelectClassInTreeView(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);

		String clsLabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");
		if (clsLabel != null && !clsLabel.equals(""))
			model.setCurrentXDClassByName(clsLabel);
		return model;
	}

	/**
	 * The current class is set by name, while the index view selection comes from a separate
	 * lookup by label on the connection.
	 */
	public CategoryBrowserModel doSelectClassInIndexView(String curStateId, PageRequest request)
			throws Exception
	{
			CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
			String clsLabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");
			if (clsLabel != null && !clsLabel.equals(""))
			{
				model.setCurrentXDClassByName(clsLabel);
				XDConnection conn = UIHelper.getSavedXDConnection(request);
				XDClass xdClass = ((XDBaseConnection)conn).getXDClassByLabel(clsLabel);
				model.setCurrentXDClassInIndexView(xdClass);
			}
			return model;
	}

	/**
	 * Selects the class by label, then rebuilds the picture view's class set around it.
	 */
	public CategoryBrowserModel doSelectClassInPictureView(String curStateId, PageRequest request)
			throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		String clsLabel = ExcaliburUtil.getParameter(request, _handler, "CLS_LABEL");
		if (clsLabel != null && !clsLabel.equals(""))
		{
			model.setCurrentXDClassByLabel(clsLabel);
			model.getNewXDClassSetForPictureView();
		}
		return model;
	}

	/**
	 * The count and display toggles below only flip a flag on the saved model and reload nothing.
	 */
	public CategoryBrowserModel doShowCount(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowCountOn(true);
		return model;
	}

	public CategoryBrowserModel doHideCount(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowCountOn(false);
		return model;
	}

	public CategoryBrowserModel doShowDescription(String curStateId, PageRequest request)
			throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowDescription(true);
		return model;
	}

	public CategoryBrowserModel doHideDescription(String curStateId, PageRequest request)
			throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowDescription(false);
		return model;
	}

	public CategoryBrowserModel doShowSystemClasses(String curStateId, PageRequest request)
			throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowSystemClasses(true);
		return model;
	}

	public CategoryBrowserModel doHideSystemClasses(String curStateId, PageRequest request)
			throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setShowSystemClasses(false);
		return model;
	}

	public CategoryBrowserModel doFind(String curStateId, PageRequest request) throws Exception
	{
		/*
		 * Set the find pattern, then highlight the class whose label matches it
		 */
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		// FIND_PATTERN may be null; highlightClass then finds no exact match and falls back to the
		// first visible class.
		String findPattern = ExcaliburUtil.getParameter(request, _handler, "FIND_PATTERN");
		model.setFindPattern(findPattern);
		highlightClass(curStateId, request, findPattern);

		return model;
	}
	
	

	/**
	 * Puts the model into find mode and index view, then picks as index selection the first
	 * visible, non-excluded class whose label equals the pattern, ignoring case.
	 */
	public void highlightClass(String curStateId, PageRequest request, String findPattern)
			throws Exception
	{
		/*
		 * Switch to the index view in find mode and make the visible class whose label equals the find
		 * pattern (ignoring case) current; otherwise fall back to the first visible class
		 */
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		model.setFindPattern(findPattern);
		model.setFindModeOn(true);
		model.setPrefix(null);
		model.setCurrentXDClassInIndexView(null);
		// The class set is reloaded only after find mode is on and the prefix is cleared, and the
		// loop reads the set produced by this call.
		model.getNewXDClassSet();
		model.setViewMode("index");
		XDClassSet xdClassSet = model.getXDClassSet();
		int rows = ((XDPageable) model.getXDClassSet()).getNumberOfRows();
		model.setCurrentXDClassInIndexView(null);
		XDClass xdClass = null;
		// Zero rows or a null pattern skips the scan. Example: with labels "Account" and "Person"
		// on the page, the pattern "person" selects "Person"; if that class were SYSTEM and system
		// classes were hidden, it would be skipped and the fallback below would apply.
		if (rows > 0 && findPattern != null)
		{
			for (int i = 0; i < rows; i++)
			{
				xdClass = (XDClass) xdClassSet.getXDClass(i);
				if (!model.isShowSystemClasses())
				{
					if (xdClass.getFamily() == XDClassFamilyENC.SYSTEM || xdClass.getFamily() == XDClassFamilyENC.SUPPLEMENTAL)
						continue;
				}
				if (!xdClass.isExcluded() && xdClass.getLabel().equalsIgnoreCase(findPattern))
				{
					model.setCurrentXDClassInIndexView(xdClass);
					break;
				}
			}
		}
		// The fallback may still leave the selection null when no row is visible.
		if (model.getCurrentXDClassInIndexView() == null)
		{
			setFirstXDClassAsCurrent(model);
		}
	}
	
	public CategoryBrowserModel doChangePrefix(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		// Changing the prefix always leaves find mode and drops any find pattern.
		model.setFindModeOn(false);
		model.setFindPattern(null);
		String prefix = ExcaliburUtil.getParameter(request, _handler, "PREFIX");
		// A non-empty PREFIX clears the index selection before the reload. A missing or empty
		// prefix defaults to "A" and keeps the old selection, which survives if no class on the
		// reloaded page qualifies.
		if (prefix != null && !(prefix.equals("")))
		{
			model.setPrefix(prefix);
			model.setCurrentXDClassInIndexView(null);
		}
		else
		{
			model.setPrefix("A");
		}
		model.getNewXDClassSet();
		setFirstXDClassAsCurrent(model);
		return model;
	}

	/**
	 * Moves the index view selection into the current class and clears it, switching to the
	 * model's default view mode. Any default other than tree or picture is handled as tree. If
	 * there is no index selection, the current class becomes null.
	 */
	public CategoryBrowserModel doViewHierarchy(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		String defViewMode = model.getDefaultViewMode();
		if (defViewMode.equals(PARAM_TREE_VIEW))
		{
			model.setViewMode(PARAM_TREE_VIEW);
			model.setCurrentXDClass(model.getCurrentXDClassInIndexView());
			model.setCurrentXDClassInIndexView(null);
		}
		else if (defViewMode.equals(PARAM_PICTURE_VIEW))
		{
			model.setViewMode(PARAM_PICTURE_VIEW);
			model.setCurrentXDClass(model.getCurrentXDClassInIndexView());
			model.setCurrentXDClassInIndexView(null);
			// Only picture mode rebuilds a class set, because that view draws from its own set
			// centred on the current class.
			model.getNewXDClassSetForPictureView();
		}
    else
		{
			model.setViewMode(PARAM_TREE_VIEW);
			model.setCurrentXDClass(model.getCurrentXDClassInIndexView());
			model.setCurrentXDClassInIndexView(null);
		}
		return model;
	}

	public CategoryBrowserModel doChangeViewMode(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		// A BROWSER_MODE of "tree" or "picture" selects that mode; any other value, including
		// null, selects the index view.
		String browserMode = ExcaliburUtil.getParameter(request, _handler, "BROWSER_MODE");
		if (browserMode != null && browserMode.equals("tree"))
		{
			model.setViewMode(PARAM_TREE_VIEW);
			XDClass currClassIndex = model.getCurrentXDClassInIndexView();
			if (currClassIndex != null)
			{
				// doViewHierarchy re-applies the model's default view mode, so tree is set again
				// afterwards to keep the requested mode.
				doViewHierarchy(curStateId, request);
				model.setViewMode(PARAM_TREE_VIEW);
			} 
			else
			{
				model.setCurrentXDClassInIndexView(null);
			}
		}
		else if (browserMode != null && browserMode.equals("picture"))
		{
			model.setViewMode(PARAM_PICTURE_VIEW);
			if (model.getCurrentXDClass() != null)
			{
				model.setCurrentXDClass(model.getCurrentXDClass());
				model.getNewXDClassSetForPictureView();
			}
			if (model.getCurrentXDClassInIndexView() != null)
			{
				model.setCurrentXDClass(model.getCurrentXDClassInIndexView());
				model.getNewXDClassSetForPictureView();
			}
		}
		else
		{
			// The set is reloaded and a first visible class is picked before highlightClass runs.
			// highlightClass then reloads again in find mode, using the current class's label as
			// the pattern, and that pattern is cleared afterwards.
			model.setViewMode("index");
			model.getNewXDClassSet();
			setFirstXDClassAsCurrent(model);
			
			highlightClass(curStateId, request, model.getCurrentXDClass().getLabel());
			model.setFindPattern("");
		}
		return model;
	}

	/**
	 * handle next
	 * 
	 * @param curStateId
	 *            String
	 * @param request
	 *            PageRequest
	 * @return CategoryBrowserModel
	 * @throws Exception
	 */
	public CategoryBrowserModel doNext(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start CategoryBrowserEventHandler->handleNext()",
					5);
			starttime = System.currentTimeMillis();
		}

		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);

		// The pageable set is advanced before the counter is incremented. The counter has no upper
		// bound here, so it depends on the set refusing to go past its last page.
		XDClassSet xdClassSet = model.getXDClassSet();
		((XDPageable) xdClassSet).getNextPage();
		
		
		model.setCurrentPageNumber(model.getCurrentPageNumber() + 1);
		// After a page change, the first visible class on the new page becomes the index
		// selection.
		setFirstXDClassAsCurrent(model);
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			Output.writeWithSessionId(request,
					"End CategoryBrowserEventHandler->handleNext(): Total Time: " + diff + " milliseconds",
					5);
		}
		return model;
	}

	/**
	 * handlePrevious
	 * 
	 * @param curStateId
	 *            String
	 * @param request
	 *            PageRequest
	 * @return CategoryBrowserModel
	 * @throws Exception
	 */
	public CategoryBrowserModel doPrevious(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start CategoryBrowserEventHandler->handlePrevious()",
					5);
			starttime = System.currentTimeMillis();
		}

		CategoryBrowserModel model = (CategoryBrowserModel) getSavedModel(curStateId, request);
		XDClassSet xdClassSet = model.getXDClassSet();
		((XDPageable) xdClassSet).getPreviousPage();
		
		// The counter is clamped at zero. Example: on page 0 a previous event computes -1 and
		// stores 0.
		int currentPageNumber = model.getCurrentPageNumber() - 1;
		if (currentPageNumber < 0)
			currentPageNumber = 0;
		model.setCurrentPageNumber(currentPageNumber);
		setFirstXDClassAsCurrent(model);
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			Output.writeWithSessionId(request,
					"End CategoryBrowserEventHandler->handlePrevious(): Total Time: " + diff
							+ " milliseconds", 5);
		}

		return model;
	}

	/**
	 * Looks the model up by component name only; curStateId is not used, so every state of one
	 * component shares the same model.
	 */
	protected CategoryBrowserModel getSavedModel(String curStateId, PageRequest request) throws Exception
	{
		CategoryBrowserModel model = (CategoryBrowserModel) ExcaliburUtil.getModel(_handler.getComponentName(),
				request);
		return model;
	}

	/**
	 * Scans rows in order and makes the first class that is neither excluded nor, while system
	 * classes are hidden, of the SYSTEM or SUPPLEMENTAL family the index selection. If none
	 * qualifies, the existing selection is left untouched. Example: rows [SYSTEM class, excluded
	 * class, "Person"] with system classes hidden select "Person".
	 */
	private void setFirstXDClassAsCurrent(CategoryBrowserModel model) throws Exception
	{
		XDClassSet xdClassSet = model.getXDClassSet();
		XDClass xdClass = null;
		int rows = ((XDPageable) model.getXDClassSet()).getNumberOfRows();
		for (int j = 0; j < rows; j++)
		{
			xdClass = xdClassSet.getXDClass(j);
			if (!model.isShowSystemClasses())
			{
				if (xdClass.getFamily() == XDClassFamilyENC.SYSTEM
						|| xdClass.getFamily() == XDClassFamilyENC.SUPPLEMENTAL)
					continue;
			}
			if (!xdClass.isExcluded())
			{
				model.setCurrentXDClassInIndexView(xdClass);
				break;
			}
		}
	}

}
