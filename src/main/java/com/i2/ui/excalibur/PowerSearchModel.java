/*
 * Keeps the search-entry state for a root search page and a tree of related-page models that all
 * point at one shared root. Only the root holds the two Hashtables that map state ids and
 * relation-path strings to models, and the private accessors throw when called on any other model.
 * Each model wraps the expanded properties of a helper form and a table of SearchCriteria keyed by
 * property unique identification string. setSearchCriteria copies that table onto the form
 * properties, while onPatternChanged and populateFields read a pattern form's values back into it.
 * setSearchForm must run before any method that walks _props.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDContextSearchTypeENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDTokenizeOptionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PowerSearchModel extends ExcaliburComponentModel {
    /**
     * Entries that getSelectedRXConfigEntry indexes into; when null, that method returns null.
     */
    protected RXConfigEntry[] m_oRXConfigs;
    /**
     * Index into m_oRXConfigs, defaulting to 0; nothing checks it against the array length.
     */
    protected int m_nRXConfigIndex;

    /**
     * Builds a root model: it is its own _root and owns both maps, and it is registered under
     * stateId and under the string form of the class's initial relation path. _props stays null
     * until setSearchForm is called.
     */
    public PowerSearchModel(XDConnection xdConn, String stateId, String page, XDClass xdClass, String viewName)
            throws XDException {
        super(xdConn, stateId, page);

        _xdClass = xdClass;
        _viewName = viewName;

        // Both maps must exist before the put calls below write into them.
        _stateMapping = new Hashtable();
        _relationMapping = new Hashtable();

        // _root must be set before putStateMapping, whose guard compares this with _root.
        _root = this;
        _root.putStateMapping(stateId, this);

        XDRelationPath relPath = xdClass.getInitialXDRelationPath();
        _root.putRelationMapping(relPath.toString(), this);
    }

    /**
     * Same as the root constructor, but it also stores the return handler and cancel URL that
     * related models later copy from the root.
     */
    public PowerSearchModel(XDConnection xdConn, String stateId, String page, XDClass xdClass, String viewName,
            String returnHandler, String cancelURL) throws XDException {
        super(xdConn, stateId, page);

        _xdClass = xdClass;
        _viewName = viewName;
        setReturnHandler(returnHandler);
        setCancelURL(cancelURL);

        _stateMapping = new Hashtable();
        _relationMapping = new Hashtable();

        _root = this;
        _root.putStateMapping(stateId, this);

        XDRelationPath relPath = xdClass.getInitialXDRelationPath();
        _root.putRelationMapping(relPath.toString(), this);
    }

    /**
     * Builds a related-page model that shares the root's connection, page, return handler and
     * cancel URL. It takes its view name from the form label and loads _props through
     * setSearchForm. It registers itself in the root's maps and appends itself to the ancestor's
     * children.
     */
    public PowerSearchModel(PowerSearchModel rootPowerSearchModel, PowerSearchModel ancestorPowerSearchModel,
            XDClass xdClass, XDForm xdForm, String stateId) throws XDException {
        super(rootPowerSearchModel.getXDConnection(), stateId, rootPowerSearchModel.getPage());

        _xdClass = xdClass;
        _viewName = xdForm.getLabel();
        setReturnHandler(rootPowerSearchModel.getReturnHandler());
        setCancelURL(rootPowerSearchModel.getCancelURL());
        setSearchForm(xdForm);
        clear();

        _root = rootPowerSearchModel;
        _root.putStateMapping(stateId, this);

        _ancestor = ancestorPowerSearchModel;
        _ancestor._children.addElement(this);

        // Non-root models keep no maps; the root-only guards throw before these null fields could
        // be used.
        _stateMapping = null;
        _relationMapping = null;

        // _relPath is kept so that removeRelationMapping can later remove the same key that is
        // registered on the next line.
        _relPath = xdForm.getXDRelationPath();

        _root.putRelationMapping(_relPath.toString(), this);
    }

    /**
     * Detaches model from the tree and moves its children up to its ancestor, adding them at the
     * end of the ancestor's list. Example: R has children [A, X] and A has [B, C]; removing A
     * leaves R with [X, B, C], and B and C point at R. The root must not be passed here, since its
     * _ancestor is null.
     */
    public void removeRelated(PowerSearchModel model) throws Exception {
        PowerSearchModel ancestor = model._ancestor;
        ancestor._children.remove(model);

        {
            // NOTE: This implicitly removes only if the xdForm instance passed is the
            //       same as that stored internally with the helperForm.
            _root.getXDForm().getHelperXDForm().removeRelatedXDForm(model.getXDForm());
        }

        // These calls go through _root, so the root-only guards pass whichever model invokes
        // removeRelated.
        _root.removeStateMapping(model);
        _root.removeRelationMapping(model);

        Vector children = model._children;

        if (children != null) {
            ancestor._children.addAll(children);

            for (int i = 0; i < children.size(); i++) {
                PowerSearchModel child = (PowerSearchModel) children.elementAt(i);

                child._ancestor = ancestor;
            }
        }
    }

    // --- given a state, find the model
    public PowerSearchModel getPowerSearchModelGivenState(String state) throws ExcaliburException {
        // Delegates to the root so that any model in the tree can resolve a state; an unknown
        // state gives null.
        return _root.getStateMapping(state);
    }

    public PowerSearchModel getPowerSearchModelGivenRelationPath(String relationPathToRoot) throws XDException {
        return _root.getRelationMapping(relationPathToRoot);
    }

    // --- helper functions for each model to share a common root
    public PowerSearchModel getRootPowerSearchModel() {
        return _root;
    }

    // --- is the current one the root?
    public boolean isRootPowerSearchModel() {
        // Identity comparison, so only the model built by a root constructor answers true.
        if (this == _root) {
            return (true);
        } else {
            return (false);
        }
    }

    public PowerSearchModel getAncestorPowerSearchModel() {
        return _ancestor;
    }

    /**
     * Always walks from the root, whichever model is asked, so every model in the tree gets the
     * same list.
     */
    public Vector getAllPowerSearchModels() {
        Vector allChildren = new Vector();
        addChildren(allChildren, _root);
        return (allChildren);
    }

    /**
     * Depth-first pre-order: the parent is added before its children, in insertion order. Example:
     * R with children [A, B], where A has child C, yields [R, A, C, B].
     */
    private void addChildren(Vector allChildren, PowerSearchModel powerSearchModel) {
        allChildren.addElement(powerSearchModel);

        for (int i = 0; i < powerSearchModel._children.size(); i++) {
            PowerSearchModel child = (PowerSearchModel) powerSearchModel._children.elementAt(i);
            addChildren(allChildren, child);
        }
    }

    // --- give a state, find the model
    private PowerSearchModel getStateMapping(String state) throws ExcaliburException {
        // Guard shared by all six map accessors, since non-root models have null maps.
        if (this != _root) {
            throw new ExcaliburException("This method call not valid for related pages");
        }

        return (PowerSearchModel) (_stateMapping.get(state));
    }

    /**
     * Removes by model.getState(), so that value must match the state id the model was registered
     * under.
     */
    private void removeStateMapping(PowerSearchModel model) throws ExcaliburException {
        if (this != _root) {
            throw new ExcaliburException("This method call not valid for related pages");
        }

        _stateMapping.remove(model.getState());
    }

    private void putStateMapping(String state, PowerSearchModel powerSearchModel) throws XDException {
        if (this != _root) {
            throw new XDException("This method call not valid for related pages");
        }

        _stateMapping.put(state, powerSearchModel);
    }

    // --- give a relationPath, find the model
    private PowerSearchModel getRelationMapping(String relationPath) throws XDException {
        if (this != _root) {
            throw new XDException("This method call not valid for related pages");
        }

        return (PowerSearchModel) (_relationMapping.get(relationPath));
    }

    private void putRelationMapping(String relationPath, PowerSearchModel powerSearchModel) throws XDException {
        if (this != _root) {
            throw new XDException("This method call not valid for related pages");
        }

        _relationMapping.put(relationPath, powerSearchModel);
    }

    private void removeRelationMapping(PowerSearchModel model) throws ExcaliburException {
        if (this != _root) {
            throw new ExcaliburException("This method call not valid for related pages");
        }

        // Keyed by _relPath, which only the related-page constructor sets, so only related models
        // can be removed this way.
        _relationMapping.remove(model._relPath.toString());
    }

    // --- class information
    public XDClass getXDClass() {
        return _xdClass;
    }

    public void setXDItemSet(XDItemSet xdItemSet) {
        _xdItemSet = xdItemSet;
    }

    public XDItemSet getXDItemSet() {
        return _xdItemSet;
    }

    // --- view name (as defined in the helper's type definition file)
    public String getViewName() {
        return (_viewName);
    }

    // Do not call setViewName() from outside the model.
    public void setViewName(String viewName) {
        _viewName = viewName;
    }

    // --- displaySubordinates
    public boolean isDisplaySubordinates() {
        return (_displaySubordinates);
    }

    public void setDisplaySubordinates(boolean value) {
        _displaySubordinates = value;
    }

    // --- Subclass DEFAULT property information
    public boolean isIncludeSubclassDEFAULTProperties() {
        return (_includeSubclassDEFAULTProperties);
    }

    public void setIncludeSubclassDEFAULTProperties(boolean value) {
        _includeSubclassDEFAULTProperties = value;
    }

    // --- search type support
    public Vector getUniqueXDFormDescriptors() {
        return _currentViewTypes;
    }

    public void setUniqueXDFormDescriptors(Vector currentViewTypes) {
        _currentViewTypes = currentViewTypes;
    }

    // --- get the current locale
    public XDLocaleInfo getLocaleInfo() throws XDException {
        /* this method should probably be lifted into xdconnection */
        return (((XDBaseConnection) getXDConnection()).getXDLocaleInfo());
    }

    // --- given an alias, return the form property
    public XDProperty getXDProperty(String alias) throws XDException {
        // Resolves the alias only against this model's own _props, not against other models in the
        // tree.
        return getMatchingFormProperty(alias);
    }

    /*
     * these methods deal with the form properties that are associated with the helper
     */
    public void setSearchForm(XDForm xdForm) throws XDException {
        // _xdForm is assigned before the helper form and property checks. If one of those checks
        // throws, the model keeps the new form with the old _props.
        if (xdForm == null) {
            throw new XDException("SearchForm constructor - xdForm is null");
        }

        _xdForm = xdForm;

        /*
         * construct the searchForm from the xdForm passed in
         */
        XDForm hForm = _xdForm.getHelperXDForm();

        if (hForm == null) {
            throw new XDException("SearchForm constructor - helper form is null");
        }

        // Expansion uses _displaySubordinates as it stands now. A later setDisplaySubordinates has
        // no effect on _props until setSearchForm runs again.
        _props = hForm.getExpandedXDFormProperties(true, _displaySubordinates);

        if (_props == null) {
            throw new XDException("SearchForm constructor - properties is null");
        }
    }

    public XDForm getXDForm() {
        return (_xdForm);
    }

    public XDFormProperty[] getXDFormProperties() {
        return _props;
    }

    /*
     * for this method, the alias can either be the search pattern name or the alias
     * of the field
     */
    public XDFormProperty getMatchingFormProperty(String alias) throws XDException {
        // Linear scan on the unique identification string; the first match wins, and a null alias
        // or no match returns null.
        if (alias != null) {
            for (int ct = 0; ct < _props.length; ct++) {
                if (_props[ct].getUniqueIdentificationString().equals(alias)) {
                    return (_props[ct]);
                }
            }

            return (null);
        } else {
            return (null);
        }
    }

    /**
     * spValue is used without a null check, so alias must already have criteria stored.
     */
    public XDUOM getSelectedXDUom(XDFormProperty prop, String alias) throws XDException {
        SearchCriteria spValue = getParametricPropertyValues(alias);

        return (spValue.getXDUOM(prop));
    }

    /**
     * Scans every model from the root down and stops at the first non-root model whose criteria
     * hold a non-empty value.
     */
    public boolean hasSearchCriteriaInRelatedTabs() throws XDException {
        boolean retVal = false;
        Vector models = getAllPowerSearchModels();
        int nummodels = models.size();
        PowerSearchModel model;

        for (int i = 0; i < nummodels; i++) {
            model = (PowerSearchModel) models.elementAt(i);

            // The non-short-circuit & evaluates hasSearchCriteria on the root as well, though its
            // result is then ignored.
            if (!model.isRootPowerSearchModel() & model.hasSearchCriteria()) {
                retVal = true;

                break;
            }
        }

        return (retVal);
    }

    /**
     * Only a non-null, non-empty value counts; a stored UOM or sort direction alone does not. The
     * empty-operator marker "@" counts.
     */
    public boolean hasSearchCriteria() throws XDException {
        boolean retval = false;
        SearchCriteria spValue;

        for (int i = 0; i < _props.length; i++) {
            spValue = getParametricPropertyValues(_props[i].getUniqueIdentificationString());

            if ((spValue != null) &&
                    ((spValue._value != null) &&
                    (!spValue._value.equals("")))) {
                retval = true;

                break;
            }
        }

        return (retval);
    }

    /**
     * Applies stored criteria to each visible property. Properties that are hidden, hidden from
     * display, or pointed primary keys whose top pointer is hidden are skipped. A null value
     * leaves the property's current value untouched, but a sort direction is still applied.
     */
    public void setSearchCriteria() throws XDException, Exception {
        XDContextSearchTypeENC[] option = new XDContextSearchTypeENC[1];
        option[0] = XDContextSearchTypeENC.BASIC;

        String propAlias = null;
        XDFormProperty mainFormProp = null;
        SearchCriteria spValue;
        XDValue xdVal;

        for (int i = 0; i < _props.length; i++) {
            if (!_props[i].isHidden() && !_props[i].isHiddenFromDisplay()) {
                if (_props[i].isPointedPrimaryKey()) {
                    XDFormProperty parent = (XDFormProperty) _props[i].getTopPointerXDProperty();

                    if ((parent != null) &&
                            (parent.isHidden() || parent.isHiddenFromDisplay())) {
                        continue;
                    }
                }

                spValue = getParametricPropertyValues(_props[i].getUniqueIdentificationString());

                if (spValue == null) {
                    continue;
                }

                if (spValue._value != null) {
                    xdVal = null;

                    if (!spValue._value.equals("")) {
                        // "@" marks the IS EMPTY operator. Non-date properties get a null XDValue;
                        // DATE and TIMESTAMP properties receive the literal "@" string instead.
                        if (spValue._value.equals("@")) {
                            // --- this is for the "IS EMPTY" operator
                            XDValue xdValue = new XDValue();
                            xdValue.setNull();

                            if ((_props[i].getDisplayType() != XDDataTypeENC.DATE) &&
                                    (_props[i].getDisplayType() != XDDataTypeENC.TIMESTAMP)) {
                                _props[i].setXDValue(xdValue);
                            } else {
                                _props[i].setStringValue(spValue._value);
                            }
                        } else {
                            XDUOM currentUom = _props[i].getXDValue().getXDUOM();

                            if (currentUom == null) {
                                currentUom = _props[i].getDisplayXDUOM();
                            }

                            if ((_props[i].getDisplayType() != XDDataTypeENC.DATE) &&
                                    (_props[i].getDisplayType() != XDDataTypeENC.TIMESTAMP)) {
                                // The UOM is found by matching the stored UOM name against the
                                // property's available UOMs, and is null when there is no match.
                                xdVal = new XDValue(spValue._value, spValue.getXDUOM(_props[i]));
                                _props[i].setXDValue(xdVal);
                            } else {
                                _props[i].setStringValue(spValue._value, spValue.getXDUOM(_props[i]));
                            }
                        }
                    } else {
                        /*
                         * this is to indicate only the query syntax, we should not clear out
                         */
                        if (spValue.getXDUOM(_props[i]) != null) {
                            // An empty value with a UOM sets only the query UOM. An empty value
                            // without one clears the property.
                            _props[i].setQueryXDUOM(spValue.getXDUOM(_props[i]), true);
                        } else {
                            _props[i].clearValue();
                        }
                    }
                }

                // --- sort direction
                if (spValue._sortDirection != null) {
                    _props[i].setSort(1, spValue._sortDirection);
                }
            }
        }
    }

    /**
     * Puts a backslash before each '|' and '&', for example "a|b&c" becomes "a\|b\&c". Existing
     * backslashes are not escaped, and a null input throws NullPointerException.
     */
    public String splEncode(String inputText) {
        StringBuffer outputText = new StringBuffer();

        for (int x = 0; x < inputText.length(); x++) {
            if ((inputText.charAt(x) == '|') || (inputText.charAt(x) == '&')) {
                outputText.append('\\');
            }

            outputText.append(inputText.charAt(x));
        }

        return (outputText.toString());
    }

    /**
     * Replaces both tables with new ones rather than emptying them, so a reference taken earlier
     * keeps its old contents.
     */
    public void clearSearchParams() {
        _parametricValues = null;
        _refineValues = null;
        _parametricValues = new Hashtable();
        _refineValues = new Hashtable();
    }

    public void clear() {
        clearSearchParams();
    }

    /**
     * Overwrites any criteria already stored under keyName. uom is a UOM name that
     * SearchCriteria.getXDUOM later matches against getName.
     */
    public void addParametricSearchValue(String keyName, String keyValue, String uom, XDSortDirectionENC sortDirection)
            throws XDException {
        SearchCriteria srchCrit = new SearchCriteria(keyValue, uom, sortDirection);
        _parametricValues.put(keyName, srchCrit);
    }

    /**
     * A null key throws XDException; an absent key returns null.
     */
    public SearchCriteria getParametricPropertyValues(String keyName) throws XDException {
        if (keyName == null) {
            throw new XDException("SearchParams::getParametricSearchValue - key name provided is null");
        }

        return (SearchCriteria) _parametricValues.get(keyName);
    }

    /**
     * Clears only the UOM name of each stored criteria; the values and sort directions stay.
     */
    public void clearUOMs() {
        Enumeration enumeration = _parametricValues.keys();
        String key = null;
        SearchCriteria sc = null;

        while (enumeration.hasMoreElements()) {
            key = (String) enumeration.nextElement();
            sc = (SearchCriteria) _parametricValues.get(key);
            sc._xdUOM = null;
        }
    }

    // --- this function should be merged with param values or replace it
    public void setParametricPropertyValues(String keyName, SearchCriteria sc) throws XDException {
        // Same as addParametricSearchValue, except that the caller supplies an already-built
        // SearchCriteria.
        if (keyName == null) {
            throw new XDException("SearchParams::getParametricSearchValue -\tkey name provided is null");
        }

        _parametricValues.put(keyName, sc);
    }

    // --- method to clear all parametricValues when pattern changes
    void onPatternChanged(XDForm helperForm, String patternName, String nullValue) throws XDException {
        // Rebuilds the criteria table from helperForm's current values. A null patternName only
        // clears it. The pattern name is recorded either way, so getCurrentPattern can return
        // null.
        clear();

        if (patternName != null) {
            // --- get the form properties in the pattern
            XDFormProperty[] properties = helperForm.getExpandedXDFormProperties(true, _displaySubordinates);

            for (int i = 0; i < properties.length; i++) {
                populateFields(properties[i], nullValue, 1);
            }
        }

        // --- set the current pattern
        _currentPatter = patternName;
    }

    /**
     * Records a property's value in the criteria table: unset properties are skipped and a null
     * XDValue stores nullValue. A plain property stores its string, or nullValue, together with
     * its UOM label. A pointer recurses into its primary keys while level <= 2. So for a level-1
     * pointer whose key is itself a pointer, that key is expanded at level 2, and a pointer key
     * reached at level 3 is skipped.
     */
    protected void populateFields(XDFormProperty property, String nullValue, int level) throws XDException {
        if (!property.isValueSet()) {
            return;
        }

        /* determine if value is on */
        XDValue xdValue = property.getXDValue();

        if (xdValue == null) {
            SearchCriteria sc = new SearchCriteria(nullValue, null, // xdUOM
                    null); /* sort direction */
            setParametricPropertyValues(property.getUniqueIdentificationString(), sc);
        } else if (!property.isPointer()) {
            XDUOM xdUom = null;

            if (property.getStringValue() != null) {
                xdUom = xdValue.getXDUOM();

                SearchCriteria sc = new SearchCriteria(property.getStringValue(),
                        (xdUom == null) ? null : xdUom.getLabel(), null); /* sort direction */
                setParametricPropertyValues(property.getUniqueIdentificationString(), sc);
            } else {
                xdUom = xdValue.getXDUOM();

                SearchCriteria sc = new SearchCriteria(nullValue, (xdUom == null) ? null : xdUom.getLabel(), null);
                setParametricPropertyValues(property.getUniqueIdentificationString(), sc);
            }
        } else {
            if (level <= 2) {
                // -- now we need to set values for primary keys of the pointed to item
                populatePrimaryKeys(property, nullValue, level);
            }
        }
    }

    /**
     * Loads the pointed object by the pointer's string value and fetches it into row 0 of the
     * pointed class's "Detail" form item set, inserting a new row each call. Each primary key is
     * then copied by DB name from that row onto the pointer's key properties.
     */
    protected void populatePrimaryKeys(XDFormProperty property, String nullValue, int level) throws XDException {
        property.getXDValue();

        // -- get the pointed item and then the corresponding pointer primary keys
        XDObject pointedItem = ((XDBaseConnection) getXDConnection()).getXDObject(property.getStringValue());
        XDClass pointedClass = property.getPointedAtXDClass();
        XDForm pointedDetailForm = pointedClass.getXDForm("Detail");

        // --- now fetch the pointed prop values
        XDItemSet pointedItemSet = pointedDetailForm.getXDItemSet();

        pointedItemSet.insertRowAtBeginning();
        pointedItemSet.setXDObject(0, pointedItem);
        pointedItemSet.fetchValues(0);

        // --- go after each primary key
        XDProperty[] pkeys = property.getPointedPrimaryKeys();

        if (pkeys != null) {
            for (int i = 0; i < pkeys.length; i++) {
                XDFormProperty pkey = (XDFormProperty) pkeys[i];
                String pkeyDBName = pkey.getDBName();
                XDFormProperty pointedPKey = pointedDetailForm.getXDFormPropertyByDBName(pkeyDBName,
                        _displaySubordinates);

                String pointedPKeyValue = pointedItemSet.getStringValue(0, pointedPKey);
                pkey.setStringValue(pointedPKeyValue);
            }

            // All key values are copied in the loop above before any is recorded, so recursion
            // sees each key already set.
            for (int i = 0; i < pkeys.length; i++) {
                populateFields((XDFormProperty) pkeys[i], nullValue, level + 1);
            }
        }
    }

    public String getCurrentPattern() {
        return (_currentPatter);
    }

    // --- type for search params
    class SearchCriteria {
        /**
         * The UOM is kept as a name string and resolved per property through getXDUOM.
         */
        public String _value = null;
        public String _xdUOM = null;
        public XDSortDirectionENC _sortDirection;

        public SearchCriteria(String value, String xdUOM, XDSortDirectionENC sortDirection) throws XDException {
            _value = value;
            _xdUOM = xdUOM;
            _sortDirection = sortDirection;
        }

        /**
         * Returns null when the property has no UOMs, no name is stored, or no UOM's getName
         * equals the stored name.
         */
        public XDUOM getXDUOM(XDFormProperty property) throws XDException {
            XDUOM[] xdUOM = property.getXDUOMs();

            if ((xdUOM == null) || (_xdUOM == null)) {
                return (null);
            }

            for (int i = 0; i < xdUOM.length; i++) {
                if (_xdUOM.equals(xdUOM[i].getName())) {
                    return (xdUOM[i]);
                }
            }

            return (null);
        }
    }

    /**
     * Holds three final fields and is not used elsewhere in this class.
     */
    private class SearchOption {
        public final XDContextSearchTypeENC _nOption;
        public final XDTokenizeOptionENC _matchCond;
        public final int _cntWords; // --- count of words in de keyword

        public SearchOption(XDContextSearchTypeENC nOption, XDTokenizeOptionENC matchCond, int cntWords) {
            _nOption = nOption;
            _matchCond = matchCond;
            _cntWords = cntWords;
        }
    }

    /**
     * Overwrites any earlier initial criteria stored under propAlias.
     */
    public void setInitialSearchCriteriaForAProperty(String propAlias, String searchValue, XDUOM uom)
            throws XDException {
        InitialSearchCriteria srchCrit = new InitialSearchCriteria(searchValue, uom);

        _initialSearchValues.put(propAlias, srchCrit);
    }

    /**
     * Takes a snapshot of the property's current string value and query UOM, keyed by its unique
     * identification string.
     */
    public void saveSearchCriteriaForProperty(XDFormProperty prop) throws XDException {
        String propAlias = prop.getUniqueIdentificationString();
        String searchValue = prop.getStringValue();
        XDUOM uom = prop.getQueryXDUOM();

        setInitialSearchCriteriaForAProperty(propAlias, searchValue, uom);
    }

    public InitialSearchCriteria getInitialSearchCriteriaForAProperty(String propAlias) {
        return (InitialSearchCriteria) _initialSearchValues.get(propAlias);
    }

    /**
     * Returns the live table rather than a copy, so changes through it affect this model directly.
     */
    public Hashtable getInitialSearchValues() {
        return _initialSearchValues;
    }

    public void setInitialSearchValues(Hashtable ht) {
        _initialSearchValues = ht;
    }

    /**
     * Unlike SearchCriteria, this holds the XDUOM object itself instead of a name.
     */
    class InitialSearchCriteria {
        public String _value = null;
        public XDUOM _xdUOM = null;

        public InitialSearchCriteria(String value, XDUOM xdUOM) throws XDException {
            _value = value;
            _xdUOM = xdUOM;
        }
    }

    public void setRXConfigEntries(RXConfigEntry[] rxConfigs) {
        m_oRXConfigs = rxConfigs;
    }

    public RXConfigEntry[] getRXConfigEntries() {
        return m_oRXConfigs;
    }

    public void setSelectedRXConfigEntryIndex(int index) {
        m_nRXConfigIndex = index;
    }

    public int getSelectedRXConfigEntryIndex() {
        return m_nRXConfigIndex;
    }

    /**
     * Returns null when no entries are set. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public RXConfigEntry getSelectedRXConfigEntry() {
        if (null == this.m_oRXConfigs) {
            return null;
        }

        return this.m_oRXConfigs[this.m_nRXConfigIndex];
    }

    protected String _viewName = null;
    /**
     * Criteria keyed by property unique identification string, filled by the add/set methods and
     * populateFields and read by setSearchCriteria.
     */
    protected Hashtable _parametricValues = new Hashtable();
    protected Hashtable _refineValues = new Hashtable();
    /**
     * Last pattern name given to onPatternChanged, possibly null.
     */
    protected String _currentPatter = null;

    /* data from the helper */
    protected XDClass _xdClass;
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    protected XDItemSet _xdItemSet;
    protected XDForm _xdForm = null;
    /**
     * Expanded helper-form properties, set only by setSearchForm; null before that.
     */
    protected XDFormProperty[] _props = null;
    protected Vector _currentViewTypes = null;

    public static final int SINGLE_WORD = 1;
    public static final int MULT_WORD = 2;
    public static final String MODEL = "MODEL_KEY";

    // --- related pages management for a state. The root is for the tab which follows on the
    // --- criteria entry page. _ancestor is the ancestor in the related pages pagination
    private PowerSearchModel _root;
    /**
     * Parent in the related-pages tree; it is null for the root, and removeRelated reassigns it.
     */
    private PowerSearchModel _ancestor;
    /**
     * Direct children in insertion order, which getAllPowerSearchModels and removeRelated walk.
     */
    private Vector _children = new Vector();

    /*
     * for storing itself for each related page, this will only be valid for the _root
     */
    private Hashtable _stateMapping;

    /*
     * for storing itself for each related page, this will only be valid for the _root
     */
    private Hashtable _relationMapping;

    /*
     * for the path from this model to the root, this is only valid for related pages
     */
    private XDRelationPath _relPath;

    /**
     * Read each time form properties are expanded or looked up by DB name.
     */
    private boolean _displaySubordinates = false;
    private boolean _includeSubclassDEFAULTProperties = false;
    private Hashtable _initialSearchValues = new Hashtable();
}
