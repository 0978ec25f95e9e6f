/*
 * Holds the browsing state of a category browser that shows XD classes in a tree, picture or index
 * view. It keeps the current class and its parent, a separate current class for the index view,
 * the prefix and find-pattern filters, the page number, and cached paged class sets. getXDClassSet
 * returns the cached set for the active view mode, or builds one on first use: getNewXDClassSet
 * filters the classes below the starting class, and getNewXDClassSetForPictureView pages through
 * the children of the current class or its parent. When no view mode is set, one is derived from
 * the config data, so setConfigData must come before the first getViewMode call.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDPageable;

import java.util.Hashtable;
import java.util.Vector;

public class CategoryBrowserModel extends ExcaliburComponentModel {
    private XDClass _currentXDClass = null; // current xd class for main view (tree / picture)
    /**
     * Updated only by the setCurrentXDClass* methods. The picture view uses it to list the
     * siblings of a bottom-level current class.
     */
    private XDClass _parentXDClass = null; // parent xd class

    private XDClass _currentXDClassInIndexView = null; // current index xd for index view only.
    private boolean _bShowCountOn = false;
    /**
     * "All" turns prefix filtering off in getNewXDClassSet. Any other value, including this
     * default "A", is passed to the prefixed query.
     */
    private String _strPrefix = "A";
    private String _strFindPattern = null;
    private boolean _bFindModeOn = false;
    private boolean _bTreeViewModeOn = true;
    /**
     * One-based. It is reset to 1 whenever a new set is built, and the picture view increments it
     * for each page it skips while looking for the current class.
     */
    private int _currentPageNumber = 1;
    /**
     * The two caches are never cleared here, so getXDClassSet keeps returning them until a getNew*
     * method is called directly and replaces them.
     */
    private XDClassSet _xdClassSet = null;
    private XDClassSet _xdpictureClassSet = null;
    private XDClass _startXDClass = null;
    private boolean _showDescription = false; // flag to show class descriptions
    private boolean _showSystemClasses = false; //flag to show system classes

    /**
     * Returned by reference from getUniqueLabelsInIndexView and never filled in this class, so
     * callers populate and read it.
     */
    private Hashtable _uniqueLabels = new Hashtable();
    private Vector _displayedClassesInIndexVeiw = new Vector();

    private String _viewMode = null;
    private CategoryBrowserConfigData _cbConfigData = null;

    /**
     * Constructs a new CategoryBrowserModel using the XDConnection, the initial state id and the page.
     */
    public CategoryBrowserModel(XDConnection conn, String state, String page) {
        super(conn, state, page);
    }

    public void setStartingXDClass(XDClass xdCls) {
        _startXDClass = xdCls;
    }

    /**
     * Priority is category browser, then picture browser, then category index, with "tree" when
     * all three are off. For example, with only the picture browser and the index enabled, the
     * result is "picture". It also overwrites _viewMode and throws NullPointerException if no
     * config data has been set.
     */
    public String getDefaultViewMode() {
        CategoryBrowserConfigData condata = getConfigData();
        boolean pb = condata.isShowPictureBrowser();
        boolean cb = condata.isShowCategoryBrowser();
        boolean ci = condata.isShowCategoryIndex();
        if (cb) {
            _viewMode = "tree";
        } else if (pb) {
            _viewMode = "picture";
        } else if (ci) {
            _viewMode = "index";
        } else {
            _viewMode = "tree";
        }
        return _viewMode;
    }

    public XDClass getStartingXDClass() throws XDException {
        return _startXDClass;
    }

    public void setShowDescription(boolean showDescription) {
        _showDescription = showDescription;
    }

    public boolean isShowDescription() {
        return _showDescription;
    }

    public void setShowSystemClasses(boolean value) {
        _showSystemClasses = value;
    }

    public boolean isShowSystemClasses() {
        return _showSystemClasses;
    }

    public void setShowCountOn(boolean bShowCountOn) {
        _bShowCountOn = bShowCountOn;
    }

    public boolean isShowCountOn() {
        return _bShowCountOn;
    }

    public void setFindModeOn(boolean bFindModeOn) {
        _bFindModeOn = bFindModeOn;
    }

    public boolean isFindModeOn() {
        return _bFindModeOn;
    }

    public void setTreeViewModeOn(boolean bTreeViewModeOn) {
        _bTreeViewModeOn = bTreeViewModeOn;
    }

    public boolean isTreeViewModeOn() {
        return _bTreeViewModeOn;
    }

    /**
     * A null argument clears the current class but leaves _parentXDClass at its previous value.
     */
    public void setCurrentXDClass(XDClass currentCls) throws XDException {
        _currentXDClass = currentCls;
        if (_currentXDClass != null) {
            _parentXDClass = _currentXDClass.getParent();
        }
    }

    /**
     * The looked-up class is dereferenced without a null check, so the label must resolve to a
     * class.
     */
    public void setCurrentXDClassByLabel(String clsLabel) throws XDException {
        _currentXDClass = ((XDBaseConnection) getXDConnection()).getXDClassByLabel(clsLabel);
        _parentXDClass = _currentXDClass.getParent();
    }

    /**
     * Like the by-label setter, this also refreshes _parentXDClass.
     */
    public void setCurrentXDClassByName(String clsName) throws XDException {
        _currentXDClass = ((XDBaseConnection) getXDConnection()).getXDClassByName(clsName);
        _parentXDClass = _currentXDClass.getParent();
    }

    public XDClass getCurrentXDClass() {
        return _currentXDClass;
    }

    public void setCurrentXDClassInIndexView(XDClass currentCls) {
        _currentXDClassInIndexView = currentCls;
    }

    public void setCurrentXDClassInIndexViewByLabel(String clsLabel) throws XDException {
        _currentXDClassInIndexView = ((XDBaseConnection) getXDConnection()).getXDClassByLabel(clsLabel);
    }

    public void setCurrentXDClassInIndexViewByName(String clsName) throws XDException {
        _currentXDClassInIndexView = ((XDBaseConnection) getXDConnection()).getXDClassByName(clsName);
    }

    public XDClass getCurrentXDClassInIndexView() {
        return _currentXDClassInIndexView;
    }

    /**
     * Find mode takes precedence over the prefix, and prefix "All" lists every sorted class below
     * the starting class. The first page is fetched before returning, so callers get a set that
     * already has rows loaded.
     */
    public XDClassSet getNewXDClassSet() throws XDException {
        _currentPageNumber = 1;
        if (isFindModeOn()) {
            _xdClassSet = ((XDBaseConnection) getXDConnection()).getMatchingPagedXDClassesContaining(getStartingXDClass(), _strFindPattern);
        } else if (_strPrefix.equals("All")) {
            _xdClassSet = ((XDBaseConnection) getXDConnection()).getSortedPagedXDClasses(getStartingXDClass());
        } else {
            _xdClassSet = ((XDBaseConnection) getXDConnection()).getSortedPrefixedPagedXDClasses(getStartingXDClass(), _strPrefix);
        }
        ((XDPageable) _xdClassSet).getNextPage();
        return _xdClassSet;
    }


    public XDClassSet getNewXDClassSetForPictureView() throws XDException {
        _currentPageNumber = 1;
        boolean classNotExists = true;
        // A bottom class that has a parent is shown among its siblings by paging the parent's
        // children. Otherwise the current class's own children are shown.
        if (_currentXDClass.isBottomClass()) {
            if (_parentXDClass != null) {
                _xdpictureClassSet = _parentXDClass.getPagedChildren();
            } else {
                _xdpictureClassSet = _currentXDClass.getPagedChildren();
            }
        } else {
            _xdpictureClassSet = _currentXDClass.getPagedChildren();
        }

        // Set before the first getNextPage so that every fetched page holds up to 10 rows.
        _xdpictureClassSet.setBatchSize(10);
  
        ((XDPageable) _xdpictureClassSet).getNextPage();

        // Pages forward until the current class is among the loaded rows. Assuming each
        // getNextPage exposes the next 10 rows, a class in position 23 is found after two extra
        // fetches, which leaves _currentPageNumber at 3.
        if (_currentXDClass.isBottomClass() && _parentXDClass != null) {
            while (classNotExists) {
                for (int i=0; i<((XDPageable) _xdpictureClassSet).getNumberOfRows(); i++) {
                    XDClass cls = _xdpictureClassSet.getXDClass(i);
                    // The match uses reference identity, so it depends on the paged set returning
                    // the same XDClass instance as _currentXDClass.
                    if (cls == _currentXDClass) {
                        classNotExists = false; // ensure current child class is on the page.
                        break;
                    }
                }
                if (classNotExists) {
                    ((XDPageable) _xdpictureClassSet).getNextPage();
                    _currentPageNumber++;
                } else {
                    break;
                }
            }
        }

        return _xdpictureClassSet;
    }
 
    public XDClassSet getXDClassSet() throws XDException {
        XDClassSet tmpXDClassSet;
        
        // getViewMode may derive the mode from the config data here. Every mode other than
        // "picture" shares the filtered set.
        if (getViewMode().equals("picture")) {
            if (_xdpictureClassSet != null) {
                tmpXDClassSet = _xdpictureClassSet;
            } else {
                tmpXDClassSet = getNewXDClassSetForPictureView();
            }
        } else {
            if (_xdClassSet != null) {
                tmpXDClassSet = _xdClassSet;
            } else {
                tmpXDClassSet = getNewXDClassSet();
            }
        }
        return tmpXDClassSet;
    }

    public void setPrefix(String strPrefix) {
        _strPrefix = strPrefix;
    }

    public String getPrefix() {
        return _strPrefix;
    }

    public void setFindPattern(String pattern) {
        _strFindPattern = pattern;
    }

    public String getFindPattern() {
        return _strFindPattern;
    }

    public int getCurrentPageNumber() {
        return _currentPageNumber;
    }

    public void setCurrentPageNumber(int number) {
        _currentPageNumber = number;
    }

    public Hashtable getUniqueLabelsInIndexView() {
        return _uniqueLabels;
    }

    public void setDisplayedClassesInIndexVew(Vector displayedClassesInIndexVeiw) {
        _displayedClassesInIndexVeiw = displayedClassesInIndexVeiw;
    }

    public Vector getDisplayedClassesInIndexVew() {
        return _displayedClassesInIndexVeiw;
    }

    public void setViewMode(String viewMode) {
        _viewMode = viewMode;
    }

    /**
     * Resolved lazily and then stored, so later changes to the config data do not affect the mode
     * until setViewMode is called.
     */
    public String getViewMode() {
        if (_viewMode == null) {
            _viewMode = getDefaultViewMode();
        }
        return _viewMode;
    }

    public CategoryBrowserConfigData getConfigData() {
        return _cbConfigData;
    }

    public void setConfigData(CategoryBrowserConfigData cbConfigData) {
        _cbConfigData = cbConfigData;
    }
}
