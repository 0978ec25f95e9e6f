/*
 * Holds the state of a paged search-result view over an XDItemSet and links related result views
 * into a tree under one root model. The root constructor creates two lookup tables: one keyed by
 * state string and one keyed by relation-path string. Each child constructor registers the new
 * model in the root's tables and in its ancestor's child list, and removeRelated or
 * removeRelatedMappings later undo that. executeQuery runs the item set's query and derives the
 * row count and page count from the configuration flags. The selection helpers merge the
 * comma-separated SELECTED_ROWS request parameter with the object-id table kept across pages. The
 * remaining members are per-view display settings, edit and error flags, and saved search criteria
 * that resetTheModel returns to their defaults.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A model is either the root, where _root == this, _ancestor is null and both lookup tables exist,
 * or a related child, whose tables are null and which delegates every lookup to _root.
 */
public class ResultsModel extends ExcaliburComponentModel
                          implements DashBoardSource
{
   /**
    * Builds a root model with no return handler and the default results configuration, and does
    * not register it with the dashboard.
    */
   public
   ResultsModel( XDConnection  xdConnection, XDItemSet xdItemSet, String state, String page )
   throws XDException
   {
      this( xdConnection, xdItemSet, state, page, null, null, false );
   }
   
   /**
    * Root constructor: the given item set becomes the root view, and it is registered under its
    * own state and under the initial relation path of its form's base class.
    */
   public
   ResultsModel( XDConnection  xdConnection, XDItemSet xdItemSet, String state, String page,
                 String invokerUI, ResultsConfigData configData, boolean addToDashboard )
   throws XDException
   {
      super( xdConnection, state, page );

      // The tables must exist before the put calls below, and only the root ever allocates them.
      _stateMapping = new Hashtable();
      _relationMapping = new Hashtable();

      _itemSet = xdItemSet;

      // _root must be set before putStateMapping, because the put and get helpers throw whenever
      // this != _root.
      _root = this;
      _root.putStateMapping( state, this );

      // The root's relation key comes from the base class's initial relation path, while a child's
      // key comes from its own form's relation path.
      XDRelationPath relPath = xdItemSet.getXDForm().getBaseXDClass().getInitialXDRelationPath();
      _root.putRelationMapping( relPath.toString(), this );
      if (invokerUI != null)
         this.setReturnHandler(invokerUI);

      if ( addToDashboard )
         DashBoardModel.setSource( this );

      // When the caller passes no configuration, it is read from a new ResultsComponent; any
      // failure there is printed and rethrown wrapped in an XDException, so no model is built
      // without configuration data.
      try
      {
         if ( configData == null )
            configData = (ResultsConfigData) (new ResultsComponent()).getConfigDataSource();
      }
      catch (Exception x)
      {
          x.printStackTrace();
          throw new XDException(x);
      }

      _configData = configData;
      // The root's current tab starts at its own state; each child constructor later moves it to
      // the child's state.
      setCurrentTabStateId(state);
   }

   /**
    * Child constructor: it shares the root's connection and page, registers itself in the root's
    * state and relation tables, and appends itself to the ancestor's child list.
    */
   public
   ResultsModel( ResultsModel  rootResultsModel,
                 ResultsModel  ancestorResultsModel, XDItemSet xdItemSet,
                 String        state )
   throws XDException
   {
      super( rootResultsModel.getXDConnection(), state, rootResultsModel.getPage() );

      _itemSet = xdItemSet;

      _root = rootResultsModel;
      _root.putStateMapping( state, this );

      _ancestor = ancestorResultsModel;
      _ancestor._children.addElement( this );

      // A child keeps no tables of its own, so all lookups go through _root.
      _stateMapping = null;
      _relationMapping = null;

      // The relation path is kept in _relPath because removeRelationMapping rebuilds the same key
      // from it when the child is removed.
      _relPath = xdItemSet.getXDForm().getXDRelationPath();
      _root.putRelationMapping( _relPath.toString(), this );
      // Children take the root's configuration object, not a copy of it.
      setConfigData(rootResultsModel._configData);
      setCurrentTabStateId(state);
      // Opening a child makes it the current tab for the root as well.
      _root.setCurrentTabStateId(state);
   }

   public void setConfigData(ResultsConfigData value)
   {
      _configData = value;
   }
   
   /**
    * Runs the query, sets the current page to 1 when rows came back and to 0 otherwise, then fills
    * the count and page count. Both counts stay at -1 unless auto count or
    * display-count-with-search is enabled.
    */
   public void executeQuery()
   throws Exception
   {
      UITimer ut = new UITimer();

      // A fresh query discards the selections made on earlier results.
      this.getSelectedObjIdsAndItems().clear();
      this.getSelectedRowIdsAndItems().clear();
      
      XDItemSet xdItemSet =  this.getXDItemSet();

      // The item set is asked for note counts only when the attachment or note icon is shown.
      if ( _configData.showAttachmentsIcon() || _configData.showNotesIcon() )
         xdItemSet.setReturnNoteCountMode( true );

      // With auto count, -1 is passed as the batch size, and the count below is then taken from
      // the rows the item set holds; otherwise one page of getBatchSize rows is requested.
      if ( _configData.enableAutoCount() )
         xdItemSet.setBatchSize( -1 );
      else
         xdItemSet.setBatchSize( this.getBatchSize() );

      // The distinct flag switched by toggleDistinctSearch is applied to the form just before each
      // run.
      xdItemSet.getXDForm().setUnique(this.getIsDistinctSearch());
      try
      {
         int numrowsreturned = xdItemSet.executeQuery();
         if (numrowsreturned > 0)
            _currentpagenumber = 1;
         else
            _currentpagenumber = 0;
      }
      catch (XDException x)
      {
         // A failed query does not propagate: the localized message becomes the alert, the error
         // flag is set, the rows are cleared, and the code still falls through to the count step
         // with zero rows.
         x.printStackTrace();
         XDConnection con = this.getXDConnection();
         this.setAlert(x.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale()));
         this.setHasError(true);
         xdItemSet.removeAllRows();
      }

      // The counts are reset to -1 first, so they stay unavailable when neither branch below
      // applies.
      this.setCount(COUNT_NOT_AVAILABLE);
      this.setPageCount(PAGE_COUNT_NOT_AVAILABLE);

      // Page count is the ceiling of count divided by batch size; for example, 31 rows with a
      // batch of 15 give 31/15 = 2 plus one for the remainder 1, so 3 pages, while 30 rows give
      // exactly 2.
      if ( _configData.enableAutoCount() )
      {
         int count = xdItemSet.getNumberOfRows();
         this.setCount( count );

         int batchsize = this.getBatchSize();
         int numpages = (count / batchsize);
         int remainder = count % batchsize;
         if ( remainder > 0 )
            ++numpages;
         this.setPageCount( numpages );
      }

      // This branch is exclusive with the one above and uses the item set's total item count
      // instead of the fetched rows, with the same ceiling arithmetic.
      if ( ! _configData.enableAutoCount() && _configData.displayCountWithSearch() )
      {
         int totalcount = xdItemSet.getTotalItemCount();
         this.setCount(totalcount);

         int batchsize = this.getBatchSize();
         int numpages = (totalcount / batchsize);
         int remainder = totalcount % batchsize;
         if ( remainder > 0 )
            ++numpages;
         this.setPageCount(numpages);
      }
      // Paging restarts at the first row of the new result.
      this.setRelativeStartingIndex(0);

      if ( Output.Access )
      {
         Output.write( ut.getElapsedTime("ResultsModel:executeQuery"), 10 );
      }
   }

   /**
    * Extracts XDItems on selected rows in the current page
    */
   public Vector getSelectedXDItems( PageRequest request )
   throws XDException, Exception
   {
      // Row numbers come from the comma-separated SELECTED_ROWS parameter and index the rows of
      // the item set as it is now loaded; a missing parameter gives an empty vector.
      String selectedRowsStr = request.getParameter("SELECTED_ROWS");
      Vector selectedRows = extractRows(selectedRowsStr);

      Vector selectedItems = new Vector();
      for(int i = 0; i< selectedRows.size(); ++i)
      {
         // Each row number is looked up directly in the item set, so the returned vector follows
         // the order, and any repeats, of the parameter.
         selectedItems.addElement((XDItem)(getXDItemSet().getXDItem(((Integer)selectedRows.elementAt(i)).intValue())));
      }
      return selectedItems;
   }

   /**
    * Removes unselected objects from parameter. Unselected objects given by request
    * It is possible that an unselected object may not exist in the current page
    * In which case it is not deleted
    */
   public Hashtable removeUnSelectedXDItems( PageRequest request, Hashtable selectedItemsHt )
   throws XDException, Exception
   {
      Vector selectedItems = new Vector();
      Vector unselectedItems = new Vector();

      Hashtable currentPageHt = new Hashtable();
      Hashtable otherPageHt = new Hashtable();

      // The tables built below are new, and the passed table is only read.
      String selectedRowsStr = request.getParameter("SELECTED_ROWS");
      Vector selectedRows = extractRows(selectedRowsStr);

      /**
       * If the selected object is not in this page, then we can't know the status
       * so don't delete it
       */
      for ( Enumeration enumeration = selectedItemsHt.keys();
            enumeration.hasMoreElements(); )
      {
         String key = (String) enumeration.nextElement();
         boolean isFound = false;

         // Every row of the current page is scanned for the key, so an id present on the page goes
         // to currentPageHt and an id absent from it goes to otherPageHt unchanged.
         for ( int i=0 ; i < getXDItemSet().getNumberOfRows(); ++i )
         {
            XDItem item = getXDItemSet().getXDItem(i);

            if ( item.getObjectID().equals(key) )
            {
               currentPageHt.put(key, item);
               isFound = true;
            }
         }

         if (!isFound)
            otherPageHt.put( key, selectedItemsHt.get(key) );
      }

      /**
       * newHt is a list of selected items in the current page
       */
      Hashtable newHt = new Hashtable();
      // Keeps a current-page id only when its row appears in SELECTED_ROWS and it was already in
      // the passed table; for example, ids A and B stored, A on the page and checked, B on another
      // page, gives {A, B}, while an unchecked A on the page is dropped.
      for(int i = 0; i< selectedRows.size(); ++i)
      {
         int row = ((Integer)selectedRows.elementAt(i)).intValue();
         XDItem item = (XDItem)(getXDItemSet().getXDItem(row));

         if (currentPageHt.get( item.getObjectID() ) != null)
            newHt.put( item.getObjectID(), item );
      }

      // Entries from other pages are kept as they were, because this request says nothing about
      // them.
      newHt.putAll(otherPageHt);

      return newHt;
   }
   /**
    * Gets all the selected XDItems in this XDItemSet
    */
   public Vector getAllSelectedXDItems( PageRequest request )
   throws XDException, Exception
   {
      // Starts from the rows checked on this page, then adds remembered items from other pages
      // that are not already present.
      Vector selectedItems = getSelectedXDItems( request );

      /**
       * Get objects from selectedObjIds
       * If the object already exists in selectedItems, make sure that you dont
       * add it again
       */
      Hashtable selectedObjIds = getSelectedObjIdsAndItems();
      // Only the local variable is reassigned; the stored selection table itself is left as it
      // was.
      selectedObjIds = removeUnSelectedXDItems( request, selectedObjIds );

      for (Enumeration e = selectedObjIds.keys(); e.hasMoreElements(); )
      {
         String objId = (String) e.nextElement();
         XDItem xdItem = (XDItem)(selectedObjIds.get( objId ));
         boolean isFound = false;
         // Items are matched by object id, not by reference, so the same object loaded twice is
         // added once.
         for ( int i=0; i < selectedItems.size(); ++i )
         {
            XDItem item = (XDItem) selectedItems.elementAt(i);

            if ( item.getObjectID().equals( xdItem.getObjectID() ) )
            {
               isFound = true;
               break;
            }
         }
         if ( ! isFound && ! selectedItems.contains(xdItem) )
            selectedItems.add(xdItem);
      }
      // The final pass also removes repeats that came from SELECTED_ROWS itself, such as "3,3".
      selectedItems = removeDuplicateItems(selectedItems);

      return selectedItems;
   }

   /**
    * Removes duplicate XDItems from the vector
    */
   protected Vector removeDuplicateItems( Vector items )
   throws XDException
   {
      // The first item seen for each object id is kept, so the input order is preserved; the
      // contains check makes this quadratic in the number of items.
      Vector newItems = new Vector();
      Vector objIds = new Vector();

      for ( int i = 0; i < items.size() ; ++i )
      {
         XDItem item = (XDItem)items.elementAt(i);
         if ( ! objIds.contains( item.getObjectID() ) )
         {
            objIds.addElement( item.getObjectID() );
            newItems.addElement( item );
         }
      }
      return newItems;
   }

   /**
    * Extracts rows from string, separated by ,
    */
   protected Vector extractRows( String selectedRowsStr )
   throws Exception
   {
      Vector retVector = new Vector();
      StringTokenizer tokenizer;
      String selectedRow;

      // A null parameter yields an empty vector, so callers can loop without checking.
      if (selectedRowsStr == null)
         return retVector;

      // StringTokenizer skips empty tokens, so "1,,4" yields 1 and 4.
      tokenizer= new StringTokenizer(selectedRowsStr,",");
      while(tokenizer.hasMoreElements())
      {
         selectedRow= (String)tokenizer.nextElement();
         try
         {
            // Tokens that do not parse, including ones with spaces such as " 2", are dropped;
            // "1,x,4" yields [1, 4].
            retVector.addElement(new Integer(selectedRow));
         }
         catch( NumberFormatException e )
         {
            //ignore non-numeric entries
         }
      }

      return retVector;
   }

   /**
    * Detaches a related model: it leaves its parent's child list, its form is removed from the
    * root's helper form and root form, its table entries are dropped, and its children are
    * re-parented to its parent. Irm is expected to be a child, since its ancestor's list is
    * edited.
    */
   public void
   removeRelated( ResultsModel Irm )
   throws Exception
   {
      ResultsModel parent = Irm._ancestor;
      parent._children.remove(Irm);

      XDForm currentForm = Irm.getXDItemSet().getXDForm();
      String formName = currentForm.getName();
      XDRelationPath relPathToRoot = currentForm.getXDRelationPath();
      // The helper form is addressed by form name and relation path, while the root form is given
      // the form object itself.
      _root.getXDItemSet().getXDForm().getHelperXDForm().removeRelatedXDForm( formName, relPathToRoot );
      _root.getXDItemSet().getXDForm().removeRelatedXDForm( Irm.getXDItemSet().getXDForm() );

      _root.removeStateMapping(Irm);
      _root.removeRelationMapping(Irm);

      // Grandchildren move up one level rather than being removed, so the tree stays connected and
      // getAllResultsModels still reaches them.
      Vector childVector = Irm._children;
      if (childVector != null)
      {
         parent._children.addAll(childVector);
         for (int i = 0; i < childVector.size(); ++i)
         {
            ResultsModel r = (ResultsModel) childVector.elementAt(i);
            r._ancestor = parent;
         }
      }
   }

   /**
    * Same tree and table update as removeRelated, but the root's forms are left unchanged.
    */
   public void
   removeRelatedMappings( ResultsModel Irm )
   throws Exception
   {
      ResultsModel parent = Irm._ancestor;
      parent._children.remove(Irm);

      _root.removeStateMapping(Irm);
      _root.removeRelationMapping(Irm);

      Vector childVector = Irm._children;
      if (childVector != null)
      {
         parent._children.addAll(childVector);
         for (int i = 0; i < childVector.size(); ++i)
         {
            ResultsModel r = (ResultsModel) childVector.elementAt(i);
            r._ancestor = parent;
         }
      }
   }

   /**
    * Both lookups go through _root, so they work from any model in the tree; they return null when
    * the key is unknown.
    */
   public ResultsModel
   getResultsModelGivenState( String state )
   throws ExcaliburException
   {
      return _root.getStateMapping( state );
   }
            
   public ResultsModel
   getResultsModelGivenRelationPath( String relationPathToRoot )
   throws XDException
   {
      return _root.getRelationMapping( relationPathToRoot );
   }
            
   /**
    * Returns the cached column list when present, so the argument is used only on the first call
    * after setXDItemSet or resetDisplayedProperties clears the cache.
    */
   public Vector
   getDisplayedProperties( XDItemSet xdItemSet )
   throws XDException
   {
      if ( _displayedProperties != null ) return _displayedProperties;

      XDForm form = xdItemSet.getXDForm();
      // Subordinate expansion follows the root's setting, so every view in the tree expands
      // columns the same way.
      XDFormProperty[] columns  = form.getExpandedXDFormProperties( true,
                                                                   this._root.isDisplaySubordinates() );

      Vector displayedColumns = new Vector();
      XDFormProperty column;

      XDFormProperty parent;

      for ( int i = 0; i< columns.length ; ++i )
      {
         column = columns[i];
         // Pointer columns that carry primary keys are skipped outright.
         if ( column.isPointer() && column.getPrimaryKeys() != null )
            continue;
         if ( ! column.isHidden() && ! column.isHiddenFromDisplay() )
         {
            // A visible pointed primary key is still dropped when its top pointer property is
            // hidden, so key columns only appear under a visible pointer.
            if ( column.isPointedPrimaryKey() )
            {
               parent = (XDFormProperty)column.getTopPointerXDProperty();
               if (parent != null)
               {
                  if ( parent.isHidden() || parent.isHiddenFromDisplay() )
                     continue;
               }
            }
         }
         else
            continue;

         displayedColumns.addElement( column );
      }

      // The vector is cached and returned as is, so a caller that changes it changes later
      // results.
      _displayedProperties = displayedColumns;

      return displayedColumns;
   }

   public void resetDisplayedProperties()
   {
      _displayedProperties = null;
   }

   public boolean isCountAvailable()
   {
      return _isCountAvailable;
   }

   public void setIsCountAvailable( boolean value )
   {
      _isCountAvailable = value;
   }

   public int getCount()
   {
      return _count;
   }

   public void setCount(int count)
   {
      _count = count;
   }

   public int getPageCount()
   {
      return _pagecount;
   }

   public void setPageCount(int count)
   {
      _pagecount = count;
   }

   public int getCurrentPageNumber()
   {
      return _currentpagenumber;
   }

   public void setCurrentPageNumber(int count)
   {
      _currentpagenumber = count;
   }

   public int getRelativeStartingIndex()
   {
      return _startIndex;
   }

   public void setRelativeStartingIndex( int startIndex )
   {
      _startIndex = startIndex;
   }

   public Vector getSelectedRowNums()
   {
      return _selectedRowNums;
   }

   public void setSelectedRowNums( Vector selectedRowNums )
   {
      _selectedRowNums = selectedRowNums;
   }

   /**
    * Edits mapped by index
    */
   public void
   addEditedItem( Integer itemindex, XDEditOperationENC editop )
   {
      _editedItems.put(itemindex, editop);
   }
   public void
   removeEditedItem( Integer itemindex )
   {
      _editedItems.remove(itemindex);
   }
   public Hashtable
   getEditedItems()
   {
      return _editedItems;
   }
   public void
   setEditedItems( Hashtable editedItems )
   {
      _editedItems = editedItems;
   }
   public void
   clearEditedItems()
   {
      _editedItems.clear();
   }

   public String getSelectedPointerAlias()
   {
      return _selectedPointerAlias;
   }

   public void setSelectedPointerAlias( String alias )
   {
      _selectedPointerAlias = alias;
   }

   public int getSelectedItemSelectorRow()
   {
      return _selectedItemSelectorRow;
   }

   public void setSelectedItemSelectorRow( int row )
   {
      _selectedItemSelectorRow = row;
   }

   public Hashtable getSelectedObjIds()
   {
      return _selectedObjIds;
   }

   /**
    * Resolves every selected row number through _selectedObjIds to an object-id string, loads each
    * object from the connection, and returns the first one, or null when no row numbers are set or
    * the list is empty.
    */
   public XDObject getSelectedXDObject() throws XDException
   {
      XDObject retVal = null;
      XDObject[] selectedObjIds = null;
      Hashtable selectedObjIdRowNumMap;
      XDObject xdObj;
      Vector selectedRowNums = this.getSelectedRowNums();

      XDConnection conn = this.getXDConnection();

      if (selectedRowNums != null)
      {
         selectedObjIdRowNumMap = this.getSelectedObjIds();
         selectedObjIds = new XDObject[selectedRowNums.size()];
         for( int i = 0; i < selectedRowNums.size(); ++i )
         {
            xdObj = ((XDBaseConnection)conn).getXDObject((String)(selectedObjIdRowNumMap.get(selectedRowNums.elementAt(i))));
            selectedObjIds[i] = xdObj;
         }
      }

      if (selectedObjIds != null && selectedObjIds.length > 0)
      {
         retVal = selectedObjIds[0];
      }
      return retVal;
   }

   public void setSelectedObjIds( Hashtable selectedObjIds )
   {
      _selectedObjIds = selectedObjIds;
   }

   public Hashtable getSelectedObjIdsAndItems()
   {
      return _selectedObjectIdsAndItems;
   }
   public Hashtable getSelectedRowIdsAndItems()
   {
      return _selectedRowIdsAndItems;
   }

   public void setAreToolItemsAvailable( boolean flag )
   {
      _toolItemsAvailable = flag;
   }

   public boolean areToolItemsAvailable()
   {
      return _toolItemsAvailable;
   }

   public void setToolItems( Vector toolItems )
   {
      _toolItems = toolItems;
   }

   public Vector getToolItems()
   {
      return _toolItems;
   }

   /**
    * Walks up from the parent, so the model itself is never checked; when no ancestor has row
    * numbers set, or this is the root, the root is returned anyway.
    */
   public ResultsModel getNearestAncestorWithSelectedRowNums()
   {
      for ( ResultsModel r = _ancestor; r != null; r = r._ancestor )
      {
         if ( r._selectedRowNums != null )
            return r;
      }
      return _root;
   }

   /**
    * Same walk as above but tests for a non-empty selected-object table; the root is the fallback
    * even when its own table is empty.
    */
   public ResultsModel getNearestAncestorWithSelectedItems()
   {
      for ( ResultsModel r = _ancestor; r != null; r = r._ancestor )
      {
         if ( r._selectedObjectIdsAndItems.size() != 0 )
            return r;
      }
      return _root;
   }

   public void setBatchSize( int batchSize )
   throws XDException
   {
      _batchSize = batchSize;
   }

   public int getBatchSize()
   throws XDException
   {
      return _batchSize;
   }

   public XDItemSet getXDItemSet()
   {
      return _itemSet;
   }

   public void setXDItemSet( XDItemSet itemSet )
   {
      _itemSet = itemSet;
      // The column cache depends on the form, so it is cleared whenever the item set changes.
      _displayedProperties = null;
   }

   public XDForm
   getCurrentXDForm()
   throws XDException
   {
      return _itemSet.getXDForm();
   }

   public String getSelectedPattern()
   {
      return _selectedPattern;
   }

   public void setSelectedPattern( String pattern )
   {
      _selectedPattern = pattern;
   }

   public String getCurrentState()
   {
      return this._currentState;
   }

   public void setCurrentState( String state )
   {
      _currentState = state;
   }

   public boolean
   getIsDistinctSearch()
   {
      return _isDistinctSearch;
   }

   public void
   toggleDistinctSearch()
   {
      // The flag takes effect only on the next executeQuery, which passes it to the form's
      // setUnique.
      _isDistinctSearch = !_isDistinctSearch;
   }

   public boolean
   isToolItemSupported( XDOrganizerItem toolItem, boolean isReadOnlyLicense )
   throws XDException
   {
      XDOrganizerActionTypeENC toolAction = toolItem.getAction();
      
      // always unsupported
      if (toolAction == null)
         return false;
      
      // supported conditionally
      if (isReadOnlyLicense && (toolAction == XDOrganizerActionTypeENC.OA_EDIT))
         return false;
      
      // Apart from the null and read-only edit cases above, only the listed action types are
      // supported and every other action returns false.
      return toolAction == XDOrganizerActionTypeENC.OA_NS_RESULTS ||
             toolAction == XDOrganizerActionTypeENC.OA_EDIT       ||
         	 toolAction == XDOrganizerActionTypeENC.OA_EXPORT     ||
             toolAction == XDOrganizerActionTypeENC.OA_RUN_TOOL	  ||
             toolAction == XDOrganizerActionTypeENC.OA_RUN_XNET_SCRIPT||
             toolAction == XDOrganizerActionTypeENC.OA_NS_RESULTS;
   }

   public ResultsModel
   getRootResultsModel()
   {
      return _root;
   }

   /**
    * Identity comparison: only the model built by the root constructor points _root at itself.
    */
   public boolean isRootResultsModel()
   {
      if ( this == _root )
         return true;
      else
         return false;
   }

   public ResultsModel
   getAncestorResultsModel()
   {
      return _ancestor;
   }

   /**
    * Always lists the whole tree from the root, in depth-first pre-order, whichever model it is
    * called on.
    */
   public Vector
   getAllResultsModels()
   {
      Vector allChildren = new Vector();
      addChildren( allChildren, _root );
      return allChildren;
   }

   public boolean isDisplaySubordinates()
   {
      return _displaySubordinates;
   }

   public void setDisplaySubordinates(boolean displaySubordinates)
   {
      this._displaySubordinates = displaySubordinates;
   }

   public boolean isIncludeSubclassDEFAULTProperties()
   {
      return _includeSubclassDEFAULTProperties;
   }

   public void setIncludeSubclassDEFAULTProperties(boolean includeSubclassDEFAULTProperties)
   {
      this._includeSubclassDEFAULTProperties = includeSubclassDEFAULTProperties;
   }

   public Vector getUniqueXDFormDescriptors()
   {
      return _currentViewTypes;
   }

   public void setUniqueXDFormDescriptors(Vector value)
   {
      _currentViewTypes = value;
   }

   /**
    * Adds Irm before recursing into each child in list order, so parents always come before their
    * descendants.
    */
   private void
   addChildren( Vector allChildren, ResultsModel Irm )
   {
      allChildren.addElement( Irm );
      for( int i=0 ; i < Irm._children.size(); ++i )
      {
         ResultsModel r = (ResultsModel)Irm._children.elementAt(i);
         addChildren( allChildren, r );
      }
   }

   /**
    * The table accessors below enforce the root-only rule; the removers throw ExcaliburException,
    * while put and the relation lookup throw XDException.
    */
   private ResultsModel
   getStateMapping( String state )
   throws ExcaliburException
   {
      if ( this != _root )
         throw new ExcaliburException("This method call not valid for related pages");

      return (ResultsModel) _stateMapping.get( state );
   }
   private void
   removeStateMapping( ResultsModel r )
   throws ExcaliburException
   {
      if ( this != _root )
         throw new ExcaliburException("This method call not valid for related pages");

      // The entry is keyed by r.getState(), so it must still equal the state the model was
      // registered under.
      _stateMapping.remove( r.getState() );
   }

   private void
   putStateMapping( String state, ResultsModel Irm )
   throws XDException
   {
      if (this != _root)
         throw new XDException ("This method call not valid for related pages");

      _stateMapping.put( state, Irm );
   }

   private ResultsModel
   getRelationMapping( String relationPath )
   throws XDException
   {
      if ( this != _root )
         throw new XDException("This method call not valid for related pages");

      return (ResultsModel) _relationMapping.get( relationPath );
   }

   private void
   putRelationMapping( String relationPath, ResultsModel Irm )
   throws XDException
   {
      if ( this != _root )
         throw new XDException("This method call not valid for related pages");

      _relationMapping.put( relationPath, Irm );
   }
   private void
   removeRelationMapping( ResultsModel r )
   throws ExcaliburException
   {
      if ( this != _root )
         throw new ExcaliburException("This method call not valid for related pages");

      // Uses the child's _relPath, the same key its constructor registered.
      _relationMapping.remove( r._relPath.toString() );
   }

   public void
   setRXConfigEntry( RXConfigEntry rxConfig )
   {
      m_oRXConfig = rxConfig;
   }

   public RXConfigEntry
   getRXConfigEntry( )
   {
      return m_oRXConfig;
   }

   // HashTable of Fixed(Frozen) Columns in View GUI
   public void setFixedColumns(Hashtable ht)
   {
      _fixedColumns = ht;
   }

   public Hashtable getFixedColumns()
   {
      return _fixedColumns;
   }

   // HashTable of Hyper Linked Columns.
   public void setHyperLinkColumns(Hashtable ht)
   {
      _hyperLinkColumns = ht;
   }

   public Hashtable getHyperLinkColumns()
   {
      return _hyperLinkColumns;
   }

   public boolean getIsFreezeViewColumn()
   {
      return _isFreezeViewColumn;
   }

   public void setFreezeViewColumn(boolean value)
   {
      _isFreezeViewColumn = value;
   }

   public Hashtable getHiddenColumns()
   {
      return _hiddenColumns;
   }

   /**
    * Sets a row in the result set in error. This applies to canbatchedit
    * case where a row in the current page is in error, in which case,
    * it is brought into edit mode
    */
   public void
   setErrorRowIndex(String row)
   {
      _errorRowIndex = row;
   }
   /**
    * Returns the index of the row in the current page that is in error
    */
   public String
   getErrorRowIndex()
   {
      return _errorRowIndex;
   }

   /**
    * Sets an alert message on this row.
    * @param row rownumber on which to associate the alert message
    * @param alertMsg the message that need to be displayed on hover
    */
   public void
   setRowAlert (String row, String alertMsg)
   {
      _rowAlertMsgs.put(row, alertMsg);
   }

   /**
    * Returns the message on a row.
    */
    public String
    getRowAlert (String row)
    {
       return (String)_rowAlertMsgs.get(row);
    }

   /**
    * Sets an error state on a row
    */
   public void
   setHasRowError (String index, boolean flag)
   {
      _rowAlerts.put (index, new Boolean(flag));
   }

   /**
    * Returns true if an error state exists in the corresponding row, else false
    */
   public boolean
   getHasRowError (String index)
   {
      // A row with no recorded flag counts as having no error.
      boolean retFlag = false;

      Boolean flag = (Boolean)_rowAlerts.get(index);
      if (flag != null)
         retFlag = flag.booleanValue();

      return retFlag;
   }

   /**
    * Resets the alert and clears all row alerts
    */
   public void
   resetAlert()
   {
      // Replaces both row tables with new ones, so callers holding the old tables keep stale
      // contents.
      super.resetAlert();
      _rowAlertMsgs = new Hashtable();
      _rowAlerts = new Hashtable();
   }

   /**
    * Record the edit state of a row
    * @param item the object that was edited
    * @param isEdited indicates if the object is in edit state
    */
   public void
   setEditStatus( XDItem item, boolean isEdited )
   {
      // Keyed by the XDItem object itself, so a different XDItem for the same row is a separate
      // entry; a missing entry reads as false.
      _editStatus.put( item, new Boolean(isEdited) );
   }
   /**
    * Return the edit state of a row - if object in edit mode
    * @param item object to check edit state against
    * @return indicates if the object is in edit state
    */
   public boolean
   getEditStatus( XDItem item )
   {
      boolean isEdited = false;

      Boolean b = (Boolean)_editStatus.get( item );
      if ( b != null )
         isEdited = b.booleanValue();

      return isEdited;
   }

   public void setCurrentTabStateId(String value)
   {
      _currentTabStateId = value;
   }

   public String getCurrentTabStateId()
   {
      return _currentTabStateId;
   }
   
   public void setStartingXDClass(XDClass xdCls)
   {
      _startXDClass = xdCls;
   }
   
   public XDClass getStartingXDClass()
   {
      return _startXDClass;
   }

   public void setStartingXDForm(XDForm xdForm)
   {
      _startXDForm = xdForm;
   }
   
   public XDForm getStartingXDForm()
   {
      return _startXDForm;
   }
  
   public boolean isClassChanged()
   {
      return this._isClassChanged;
   }
   
   public void setIsClassChanged(boolean value)
   {
      this._isClassChanged = value;
   }
   
   /**
    * Stores one criteria record per property alias, and a later call for the same alias replaces
    * the earlier one.
    */
   public void setInitialSearchCriteriaForAProperty(String propAlias, String searchValue, XDUOM uom, XDSortDirectionENC sortDirection, int sortOrder)
   throws XDException
   {
      InitialSearchCriteria srchCrit = new InitialSearchCriteria(searchValue, uom, sortDirection, sortOrder);
      _initialSearchValues.put(propAlias, srchCrit);
   }
   
   public void saveSearchCriteriaForProperty(XDFormProperty prop)
   throws XDException
   {
      String propAlias              = prop.getUniqueIdentificationString();
      String searchValue            = prop.getStringValue();
      XDUOM uom                     = prop.getQueryXDUOM();
      // Properties of a helper form keep no sort settings: direction is null and order is 0.
      if(prop.getXDForm().isHelperXDForm())
        setInitialSearchCriteriaForAProperty(propAlias, searchValue, uom, null, 0);
      else
      {
        XDSortDirectionENC sortDirection = prop.getSortDirection();
        int sortOrder                    = prop.getSortOrder();
        setInitialSearchCriteriaForAProperty(propAlias, searchValue, uom, sortDirection, sortOrder);
      }    
   }
   
   public InitialSearchCriteria getInitialSearchCriteriaForAProperty(String propAlias)
   {
      return (InitialSearchCriteria)_initialSearchValues.get(propAlias);
   }
   
   public Hashtable getInitialSearchValues()
   {
      return this._initialSearchValues;
   }
   
   public void setInitialSearchValues(Hashtable ht)
   {
      this._initialSearchValues = ht;
   }
   
   /**
    * Plain value holder for the saved search value, unit of measure and sort settings of one
    * property.
    */
   class InitialSearchCriteria
   {
     public String _value                                 = null;
     public XDUOM  _xdUOM                                 = null;
     public XDSortDirectionENC _sortDirection;
     public int _sortOrder;
     
     public 
     InitialSearchCriteria(String value, XDUOM xdUOM, XDSortDirectionENC sortDirection, int sortOrder)
     throws XDException
     {
       _value      = value;
       _xdUOM      = xdUOM; 
       _sortDirection = sortDirection;
       _sortOrder = sortOrder;
     }
   }

   /*
    * This method resets the ResultsModel to new search criteria
    */
   public void resetTheModel() 
   {
      // Restores each field to its declared default. The item set, tree links, lookup tables,
      // configuration, RX config entry and current state are left as they are.
      this._startXDClass = null;
      this._startXDForm = null;
      this._isClassChanged = false;
      this._initialSearchValues.clear();
      this._isCountAvailable = false;
      this._toolItemsAvailable = true;
      this._isItemSelector = false;
      // Vectors and tables passed in through setters are cleared in place, so the caller's
      // references become empty too.
      if(this._selectedRowNums != null)
         this._selectedRowNums.clear();
      if(this._selectedObjIds != null)
         this._selectedObjIds.clear();
      this._count = -1;
      this._pagecount = -1;
      this._currentpagenumber = 0;
      this._selectedItemSelectorRow = -1;
      this._startIndex = 0;
      // The batch size goes back to 15, the same value as the field's initial value.
      this._batchSize = 15;
      this._toolItems = null;
      this._currentViewTypes = null;
      this._displayedProperties = null;
      this._relPath = null;
      this._isDistinctSearch = false;
      this._selectedPattern = null; 
      _editedItems.clear();
      this._selectedPointerAlias = null;
      _fixedColumns.clear();
      _hyperLinkColumns.clear();
      this._isFreezeViewColumn = false;
      this._hiddenColumns.clear();
      _selectedObjectIdsAndItems.clear();
      _selectedRowIdsAndItems.clear();
      _editStatus.clear();
      this._rowAlertMsgs.clear();
      _rowAlerts.clear();
      this._errorRowIndex = null;
      this._currentTabStateId = null;
      _displaySubordinates = false;
      _includeSubclassDEFAULTProperties = false;
   }

   /**
    * executeQuery resets the counts to these values and leaves them there unless a counting mode
    * is enabled.
    */
   public static final int COUNT_NOT_AVAILABLE = -1;
   public static final int PAGE_COUNT_NOT_AVAILABLE = -1;

   private XDClass         _startXDClass =  null;
   private XDForm          _startXDForm = null;
   private boolean         _isClassChanged = false;
   /**
    * Keyed by property alias from getUniqueIdentificationString, with InitialSearchCriteria
    * values.
    */
   private Hashtable       _initialSearchValues = new Hashtable();
   private XDItemSet       _itemSet;
   /**
    * Points to this object on the root and to the shared root on every child.
    */
   private ResultsModel    _root;
   /**
    * Null on the root, which ends the ancestor walks.
    */
   private ResultsModel    _ancestor;
   private Vector          _children = new Vector();
   /**
    * Maps state strings to models; non-null only on the root.
    */
   private Hashtable       _stateMapping;
   /**
    * Maps relation-path strings to models; non-null only on the root.
    */
   private Hashtable       _relationMapping;
   private boolean         _isCountAvailable;
   private boolean         _toolItemsAvailable = true;
   private boolean         _isItemSelector;
   /**
    * Row numbers that getSelectedXDObject resolves through _selectedObjIds.
    */
   private Vector          _selectedRowNums;
   /**
    * Maps row number to object-id string, as read by getSelectedXDObject.
    */
   private Hashtable       _selectedObjIds;
   private int             _count = -1;
   private int             _pagecount = -1;
   private int             _currentpagenumber=0;
   private int             _selectedItemSelectorRow = -1;
   private int             _startIndex;   
   private int             _batchSize = 15;
   private Vector          _toolItems = null;

   private String          _currentState;
   private Vector          _currentViewTypes = null;
   /**
    * Cached result of getDisplayedProperties; null means it is rebuilt on the next call.
    */
   private Vector          _displayedProperties = null;
   /**
    * Set only by the child constructor and used as the relation-table key when the child is
    * removed.
    */
   private XDRelationPath  _relPath;

   private boolean         _isDistinctSearch = false;
   private String          _selectedPattern = null;
   /**
    * Maps an Integer row index to the XDEditOperationENC pending for that row.
    */
   private Hashtable       _editedItems = new Hashtable();
   private String          _selectedPointerAlias;
   private Hashtable       _fixedColumns = new Hashtable();

   private Hashtable       _hyperLinkColumns = new Hashtable();
   private boolean         _isFreezeViewColumn = false;	
   private Hashtable       _hiddenColumns = new Hashtable();

   private ResultsConfigData _configData;

   protected RXConfigEntry 	 m_oRXConfig;

   /*
    * Holds the bag of objects selected, keyed by object id
    */
   private Hashtable        _selectedObjectIdsAndItems = new Hashtable();
   /*
    * Holds the bag of rows selected
    */   
   private Hashtable        _selectedRowIdsAndItems = new Hashtable();
   /**
    * Maps XDItem to Boolean edit state.
    */
   private Hashtable       _editStatus = new Hashtable();
   private Hashtable       _rowAlertMsgs = new Hashtable();
   /**
    * Maps a row string to a Boolean error flag, kept separate from the message table above.
    */
   private Hashtable       _rowAlerts = new Hashtable();
   private String          _errorRowIndex = null;

   private String _currentTabStateId = null;
   private boolean _displaySubordinates = false;
   private boolean _includeSubclassDEFAULTProperties = false;
}
