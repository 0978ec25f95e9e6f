package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;

import java.util.Hashtable;
import java.util.Vector;

/**
 * @component AggregateModel
 * @componentName Defs.STATE_AGGREGATE: Aggregate Model
 */
public class AggregateModel extends ExcaliburComponentModel {

	/**
	 * -1 marks that the item count is not known.
	 */
	public final static int COUNT_NOT_AVAILABLE = -1;

	/**
	 * -1 marks that the page count is not known.
	 */
	public final static int PAGE_COUNT_NOT_AVAILABLE = -1;

	private XDProperty _property = null;

	private XDItemSet _itemSet;

	private Vector _selectedItems;

	private Vector _itemsToaggregate;

	private Vector _selectedRowNums;

	private Vector _displayedProperties = null;

	private Hashtable _columnstoAggregate;

	private Hashtable _aggregateColumnValue;  //Contains the mapping of column to its initial value ; Key = Column unique identification string ; Value = "None"

	private Hashtable _aggregateColumnSumValue;  //Contains the mapping of column to its Sum Value ; Key = Column unique identification string ; Value = SumValue (calculated)

	private Hashtable _aggregateColumnAverageValue;

	private Hashtable _aggregateColumnMaxValue;

	private Hashtable _aggregateColumnMinValue;

	private boolean _isIgnoreNullValues = false;

	private String _viewtype;

	private AggregateConfigData _configData;

	private int _batchSize = 15;

	private int _startIndex;

	private int _count = COUNT_NOT_AVAILABLE;

	private int _pagecount = PAGE_COUNT_NOT_AVAILABLE;




	/**
 * Constructor
 * @component AggregateModel
 */
	public AggregateModel( XDItemSet itemSet, XDConnection conn, String curStateId, String handler, String returnhandler) {
		// This constructor leaves the config data unset, and setColumnstoAggregate reads it.
		// Models that set columns need the other constructor.
		super( conn, curStateId, handler);
		_itemSet = itemSet;
		setReturnHandler(returnhandler);
	}

	public AggregateModel( XDItemSet itemSet, XDConnection conn, String curStateId, String handler, String returnhandler, AggregateConfigData configData  ) {
		super( conn, curStateId, handler );
		_itemSet = itemSet;
		_configData = configData;
		setReturnHandler(returnhandler);
	}


	/**
 * Gets the associated xDItemSet.
 * @component AggregateModel
 * @return xDItemSet
 */
	public XDItemSet getXDItemSet() {
		return _itemSet;
	}


	/**
 * Sets the associated xDItemSet.
 * @component AggregateModel
 * @param itemSet
 */
	public void setXDItemSet( XDItemSet itemSet ) {
		_itemSet = itemSet;
	}


	/**
 * Gets the associated selected XDItems.
 * @component AggregateModel
 * @return selectedItems
 */
	public Vector getSelectedXDItems() {
		return _selectedItems;
	}


	/**
 * Sets the associated selected XDItems.
 * @component AggregateModel
 * @param selecteditems
 */
	public void setSelectedXDItems( Vector selecteditems ) {
		_selectedItems = selecteditems;
	}


	/**
 * Gets the XDItems to aggregate.
 * @component AggregateModel
 * @return itemsToaggregate
 */
	public Vector getXDItemstoAggregate() {
		return _itemsToaggregate;
	}


	/**
 * Sets the XDItems to aggregate.
 * @component AggregateModel
 * @param itemstoaggregate
 */
	public void setXDItemstoAggregate( Vector itemstoaggregate ) {
		_itemsToaggregate = itemstoaggregate;
	}


	/**
 * Get the selected row numbers.
 * @component AggregateModel
 */
	public Vector getSelectedRowNums() {
		return _selectedRowNums;
	}

	/**
 * Set the selected row numbers.
 * @component AggregateModel
 * @param selectedRowNums
 */

	public void setSelectedRowNums( Vector selectedRowNums ) {
		_selectedRowNums = selectedRowNums;
	}


	/**
 * Get the displayed properties for the columns displayed in this view. 
 * @component AggregateModel
 */
	public Vector getDisplayedProperties() {
		return _displayedProperties;
	}

	/**
 * Set the displayed properties for the columns displayed in this view. 
 * @component AggregateModel
 * @param displayedProperties
 */


	public void setDisplayedProperties( Vector displayedProperties ) {
		_displayedProperties = displayedProperties;
	}

	public Hashtable getColumnstoAggregate() {
		return _columnstoAggregate;
	}

	/**
 * Set the columns to aggregate from the numeric displayed properties.
 * @component AggregateModel
 * @param displayedProperties
 */
	public void setColumnstoAggregate( Vector displayedProperties ) throws Exception {

		// Needs non-null config data; the flag decides whether the attachment and note count
		// columns are aggregated.
		boolean isIncludeNotesAttachments = _configData.isIncludeNotesAttachments();

		// Replaces both the column table and the displayed property list, so earlier entries are
		// dropped. A duplicate unique identification string keeps one table key but appears twice
		// in the list.
		_columnstoAggregate = new Hashtable();
		_displayedProperties = new Vector();


		int numDisplayProps = displayedProperties.size();
		for ( int i = 0; i < numDisplayProps; ++i ) {
			XDFormProperty prop = (XDFormProperty)displayedProperties.elementAt( i );

			String displayType = ( (XDProperty)prop ).getDisplayType().toString();
			// Only INTEGER and FLOAT columns, compared by their type names, are kept. Each kept
			// column starts with the value "None".
			if ( ( displayType.equals( "INTEGER" ) || displayType.equals( "FLOAT" ) ) ) {

				// attachment and note counts are only aggregated when configured
				if ( ( (XDProperty)prop ).getDBName().equals( "S_ROT_ATT_COUNT" ) ) {
					if ( isIncludeNotesAttachments ) {
						_columnstoAggregate.put( prop.getUniqueIdentificationString(), "None" );
						_displayedProperties.addElement( prop );
					}
				}
				else
					if ( ( (XDProperty)prop ).getDBName().equals( "S_ROT_NOTE_COUNT" ) ) {
						if ( isIncludeNotesAttachments ) {
							_columnstoAggregate.put( prop.getUniqueIdentificationString(), "None" );
							_displayedProperties.addElement( prop );
						}
					}
					else {
						_columnstoAggregate.put( prop.getUniqueIdentificationString(), "None" );
						_displayedProperties.addElement( prop );
					}

			}
		}
	}


	/**
	 * Built once, on first use, from the displayed properties, so setColumnstoAggregate must run
	 * first. Later changes to that list do not rebuild this table.
	 */
	public Hashtable getAggregateColumnValue() throws Exception {
		if ( _aggregateColumnValue == null ) {
			_aggregateColumnValue = new Hashtable();

			int numDisplayProps = _displayedProperties.size();
			for ( int i = 0; i < numDisplayProps; ++i ) {
				XDFormProperty prop = (XDFormProperty)_displayedProperties.elementAt( i );

				String displayType = ( (XDProperty)prop ).getDisplayType().toString();
				if ( ( displayType.equals( "INTEGER" ) || displayType.equals( "FLOAT" ) ) ) {
					_aggregateColumnValue.put( prop.getUniqueIdentificationString(), "None" );
				}
			}

		}
		return _aggregateColumnValue;
	}


	public Hashtable getAggregateColumnSumValue() throws Exception {
		if ( _aggregateColumnSumValue == null ) {
			_aggregateColumnSumValue = new Hashtable();
			// Each of the four value tables is its own copy seeded with "None" per numeric column,
			// so writing one does not change the others.
			_aggregateColumnSumValue.putAll( getAggregateColumnValue() );
		}
		return _aggregateColumnSumValue;
	}


	public Hashtable getAggregateColumnAverageValue() throws Exception {
		if ( _aggregateColumnAverageValue == null ) {
			_aggregateColumnAverageValue = new Hashtable();
			_aggregateColumnAverageValue.putAll( getAggregateColumnValue() );
		}
		return _aggregateColumnAverageValue;
	}


	public Hashtable getAggregateColumnMaxValue() throws Exception {
		if ( _aggregateColumnMaxValue == null ) {
			_aggregateColumnMaxValue = new Hashtable();
			_aggregateColumnMaxValue.putAll( getAggregateColumnValue() );
		}
		return _aggregateColumnMaxValue;
	}


	public Hashtable getAggregateColumnMinValue() throws Exception {
		if ( _aggregateColumnMinValue == null ) {
			_aggregateColumnMinValue = new Hashtable();
			_aggregateColumnMinValue.putAll( getAggregateColumnValue() );
		}
		return _aggregateColumnMinValue;
	}

	public String getViewType() {
		return _viewtype;
	}

	/**
 * Set the aggregate type of the view.
 * @component AggregateModel
 * @param viewtype
 */
	public void setViewType( String viewtype ) {
		_viewtype = viewtype;
	}

	public boolean isIgnoreNullValues() {
		return _isIgnoreNullValues;
	}

	/**
 * Set whether null values are ignored when aggregating.
 * @component AggregateModel
 * @param value
 */
	public void setIsIgnoreNullValues( boolean value ) {
		_isIgnoreNullValues = value;
	}


}
