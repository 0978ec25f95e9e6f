package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAggregateFunctionTypeENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @component <nowiki>ComponentEventHandler</nowiki>
 * @componentName Defs.STATE_AGGREGATE : "Aggregate "
 */
public class AggregateEventHandler extends ExcaliburEventHandler {
	/**
  * The constructor for the aggregate event handler.<br>
  * @component <nowiki>ComponentEventHandler</nowiki>
  * @argument handler The component this event handler belongs to.
  */
	public AggregateEventHandler( ExcaliburComponent handler ) {
		// The handler component is kept by the superclass; later methods read it as _handler and
		// cast it to AggregateComponent for its config data.
		super( handler );
	}


	/**
   * This function is called exactly before the handleEvent().
   * No pre-processing is done for the aggregate component.
   * @component <nowiki>ComponentEventHandler</nowiki>
   * @callingcomponent ComponentManager
   * @throws ExcaliburException
   */
	public void beforeHandleEvent( String event, String curStateId, PageRequest request, AggregateModel model )
		throws ExcaliburException {

	}


	/**
   * This method is called exactly after the handleEvent()
   * and returns the given model unchanged.
   * @component <nowiki>ComponentEventHandler</nowiki>
   * @callingcomponent ComponentManager
   * @throws ExcaliburException
   */
	public AggregateModel afterHandleEvent( String event, String curStateId, PageRequest request, AggregateModel model, boolean isRedirected )
		throws ExcaliburException {
		return model;
	}

	/**
   * This method is invoked by the Component Manager for handling the events.
   * It (re)computes the aggregate values of the model.
   * @component <nowiki>ComponentEventHandler</nowiki>
   * @callingcomponent ComponentManager
   * @argument event The event generated for the aggregate component. If it is null,
   * 			the default event "noop" is used.
   * @argument curStateId Id of the opened state where the component has been clicked.
   * @argument request is the page request.
   * @return AggregateModel which might have been changed if any event has been processed.
   * @throws ExcaliburException In case of internal errors.
   */
	public ExcaliburComponentModel handleEvent(
		String event,
		String curStateId,
		PageRequest request )
		throws ExcaliburException {

		AggregateModel model = null;

		try {
			if ( !eventTargetedForThisComponent( request ) ) {
				// A request aimed at another component changes nothing here: the model stored as a
				// state attribute under this component's name is returned, with no aggregation.
				return (AggregateModel)_handler.getStateAttribute( curStateId, request, _handler.getComponentName() );
			}

			if ( event == null ) {
				// A missing event is treated as "noop", which falls into the last branch below.
				event = "noop";
			}

			model = null;

			// "load" always rebuilds the model from the invoking results component and drops any
			// saved one. doAggregate then reads the model back from the session, so doInitModel
			// must store it there first.
			if ( event.equalsIgnoreCase( "load" ) ) {
				model = (AggregateModel)doInitModel( curStateId, request );
				model = doAggregate( curStateId, request, event );
			}
			else
				if ( event.equals( "change" ) ) {
					// "change" is matched case-sensitively and needs a model saved by an earlier
					// load, because doAggregate works only on the session model.
					model = doAggregate( curStateId, request, event );
				}
				else {
					// Any other event reuses the saved model and builds one only when the session
					// has none.
					model = getSavedModel( curStateId, request );
					if ( model == null ) {
						model = (AggregateModel)doInitModel( curStateId, request );
					}
					model = doAggregate( curStateId, request, event );
				}

		}
		catch ( Exception e ) {
			// Every failure, including cast and null errors, reaches the caller as an
			// ExcaliburException whose message starts with "eXcalibur: ".
			throw new ExcaliburException( e, "eXcalibur: " + e.getMessage() );
		}

		return model;
	}

	/**
	 * Returns false on both paths, so this component never asks for a redirect.
	 */
	public boolean handlRedirectEvents( String event, String curStateId, PageRequest request ) throws Exception {
		if ( !eventTargetedForThisComponent( request ) ) {
			return false;
		}

		return false;
	}

	public ExcaliburComponentModel doInitModel( String curStateId, PageRequest request )
		throws Exception {
		AggregateModel model = doInitModelFromResultsComponent( curStateId, request );
		return model;
	}


	/**
   * This method creates the aggregate model from the model of the invoking results component
   * and stores it in the session.
   * @param curStateId
   * @param request
   * @return the new aggregate model
   * @throws Exception
   */
	public AggregateModel doInitModelFromResultsComponent( String curStateId,
		PageRequest request )
		throws Exception {

		// invokerComponent names the results component whose model supplies the item set and the
		// selection. Its model must be a ResultsModel.
		String invokerComponent = ExcaliburUtil.getParameter( request, _handler, "invokerComponent" );

		ResultsModel resultsModel =(ResultsModel) ExcaliburUtil.getModel(curStateId, invokerComponent, request);

		XDItemSet xdItemSet = resultsModel.getXDItemSet();

		// The connection saved in the session supplies the locale that getAggregateValue formats
		// with.
		XDConnection conn = UIHelper.getSavedXDConnection( request );
		String page = ExcaliburUtil.getParameter( request, _handler, "page" );
		String invokerPage = ExcaliburUtil.getParameter( request, _handler, "invokerPage" );
		AggregateConfigData configData = (AggregateConfigData)( (AggregateComponent)_handler ).getConfigDataSource();
		AggregateModel model = new AggregateModel( xdItemSet, conn, curStateId, page, invokerPage, configData );

		Vector displayedProperties = resultsModel.getDisplayedProperties( xdItemSet );

		// Keeps only numeric columns. It needs the config data, so the model must be built with
		// the constructor that takes it.
		model.setColumnstoAggregate( displayedProperties );

		Vector items = new Vector();
		// The selection is collected in Hashtable key order, not display order. Sum, average, max
		// and min do not depend on order.
		Hashtable selectedItems = resultsModel.getSelectedObjIdsAndItems();
		Enumeration enumeration = selectedItems.keys();
		while ( enumeration.hasMoreElements() ) {
			items.addElement( selectedItems.get( enumeration.nextElement() ) );
		}

		if ( items != null ) {
			model.setSelectedXDItems( items );
		}

		// The key is "<component name>_MODEL". getSavedModel reads the same key, so the two must
		// stay in step.
		request.setSessionAttribute( _handler.getComponentName() + "_MODEL", model );
		return model;
	}


	/**
   * This method computes the sum, average, max and min values of the aggregated columns
   * for the requested aggregate type and stores them in the saved model.
   * @param curStateId
   * @param request
   * @return the saved model with the aggregate values
   * @throws Exception
   */
	protected AggregateModel doAggregate( String curStateId, PageRequest request, String event )
		throws Exception {
		AggregateModel model = getSavedModel( curStateId, request );

		XDItemSet itemSet = model.getXDItemSet();

		// A missing parameter resets the flag to false. A value other than "true" or "false" keeps
		// the previous setting.
		String isIgnoreNullValues = ExcaliburUtil.getParameter( request, _handler, "ignorenullvalues" );
		if ( isIgnoreNullValues == null ) {
			model.setIsIgnoreNullValues( false );
		}
		else
			if ( isIgnoreNullValues.equals( "true" ) ) {
				model.setIsIgnoreNullValues( true );
			}
			else
				if ( isIgnoreNullValues.equals( "false" ) ) {
					model.setIsIgnoreNullValues( false );
				}


		String viewtype = ExcaliburUtil.getParameter( request, _handler, "aggregatetype" );
		// A missing or empty type defaults to "selitems", the same default that
		// AggregateXMLData.toXML writes.
		if ( viewtype == null || viewtype.equals( "" ) ) {
			viewtype = "selitems";
		}

		model.setViewType( viewtype );

		Vector xdprops = model.getDisplayedProperties();

		int numofProps = xdprops.size();
		// With no numeric columns, nothing is marked or computed and the value tables keep their
		// contents.
		if ( numofProps == 0 ) {
			return model;
		}

		// mark every displayed property for aggregation before computing the values
		for ( int i = 0; i < numofProps; i++ ) {
			( (XDFormProperty)xdprops.elementAt( i ) ).markForAggregate( true );
		}


		if ( viewtype.equals( "currentpage" ) ) {

			itemSet.computeAggregateValues( true, model.isIgnoreNullValues() );
		}
		else
			if ( viewtype.equals( "selitems" ) ) {

				Vector items = new Vector();
				items = model.getSelectedXDItems();


				// A null selection leaves the item set's earlier aggregate values in place. An
				// empty one clears them.
				if ( items != null ) {

					XDObject[] selecteditems = new XDObject[items.size()];
					for ( int i = 0; i < items.size(); i++ ) {
						selecteditems[i] = (XDItem)items.elementAt( i );
					}

					if ( selecteditems.length > 0 ) {
						itemSet.computeAggregateValues( selecteditems, model.isIgnoreNullValues() );
					}
					else {
						itemSet.clearAggregateValues();
					}
				}
			}
			else
				if ( viewtype.equals( "allpages" ) ) {
					model.setXDItemstoAggregate( null );
					itemSet.computeAggregateValues( false, model.isIgnoreNullValues() );
				}


		XDForm xdForm = itemSet.getXDForm();

		XDFormProperty prop = null;
		String alias = null;

		Hashtable columnstoAggregate = model.getColumnstoAggregate();
		Hashtable aggregateColumnSumValue = model.getAggregateColumnSumValue();
		Hashtable aggregateColumnAverageValue = model.getAggregateColumnAverageValue();
		Hashtable aggregateColumnMaxValue = model.getAggregateColumnMaxValue();
		Hashtable aggregateColumnMinValue = model.getAggregateColumnMinValue();

		// Every column key gets all four values. A key the form no longer resolves gets "none" in
		// each table instead.
		Enumeration enumeration = columnstoAggregate.keys();
		while ( enumeration.hasMoreElements() ) {
			alias = (String)enumeration.nextElement();
			String action = (String)columnstoAggregate.get( alias );
			prop = xdForm.getXDFormPropertyByUniqueIdentificationString( alias );

			if ( prop != null ) {
				aggregateColumnSumValue.put( alias, getAggregateValue( itemSet, prop, model, XDAggregateFunctionTypeENC.SUM ) );
				aggregateColumnAverageValue.put( alias, getAggregateValue( itemSet, prop, model, XDAggregateFunctionTypeENC.AVG ) );
				aggregateColumnMaxValue.put( alias, getAggregateValue( itemSet, prop, model, XDAggregateFunctionTypeENC.MAX ) );
				aggregateColumnMinValue.put( alias, getAggregateValue( itemSet, prop, model, XDAggregateFunctionTypeENC.MIN ) );
			}
			else {
				aggregateColumnSumValue.put( alias, "none" );
				aggregateColumnAverageValue.put( alias, "none" );
				aggregateColumnMaxValue.put( alias, "none" );
				aggregateColumnMinValue.put( alias, "none" );
			}
		}

		return model;
	}


	protected AggregateModel getSavedModel( String curStateId, PageRequest request )
		throws Exception {
		AggregateModel model = (AggregateModel)request.getSessionAttribute( _handler.getComponentName() + "_MODEL" );
		return model;
	}

	/**
	 * Formats one aggregate with the connection's locale. Grouping is used only when the property
	 * shows commas. Display precision caps the fraction digits, and for FLOAT it also fixes them,
	 * so precision 2 turns "3.5" into "3.50". A null value formats as 0. Display types other than
	 * INTEGER and FLOAT return "None".
	 */
	protected String getAggregateValue( XDItemSet itemSet, XDFormProperty prop, AggregateModel model, XDAggregateFunctionTypeENC aggrType )
		throws Exception {

		XDDataTypeENC displayType = ( (XDProperty)prop ).getDisplayType();
		NumberFormat nf;

		nf = NumberFormat.getInstance( ( (XDBaseConnection)model.getXDConnection() ).getXDLocaleInfo().getLocale() );
		if ( !( (XDProperty)prop ).isCommaDisplayed() ) nf.setGroupingUsed( false );
		int displayPrecision = ( (XDProperty)prop ).getDisplayPrecision();
		nf.setMaximumFractionDigits( displayPrecision );
		if ( displayType == XDDataTypeENC.FLOAT ) {
			nf.setMinimumFractionDigits( displayPrecision );
		}

		String retVal = "None";

		String maxVal = itemSet.getAggregateValue( prop, aggrType );

		if ( displayType == XDDataTypeENC.INTEGER ) {
			long aggregateValue = 0;
			if ( maxVal != null ) {
				try {
					// A value such as "1234.9" fails the long parse and is truncated to 1234
					// through the double parse. Text that is not a number at all throws
					// NumberFormatException to the caller.
					aggregateValue = new Long( maxVal ).longValue();
				}
				catch ( NumberFormatException nfe ) {
					aggregateValue = ( new Double( maxVal ).longValue() );
				}
			}
			retVal = nf.format( aggregateValue );
		}
		else if ( displayType == XDDataTypeENC.FLOAT ) {
			double aggregateValue = 0;
			if ( maxVal != null ) {
				aggregateValue = ( new Double( maxVal ).doubleValue() );
			}
			retVal = nf.format( aggregateValue );
		}

		return retVal;
	}


}
