package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * @component XMLData
 * @componentName Defs.STATE_AGGREGATE: Aggregate XMLData
 */
public class AggregateXMLData  extends ExcaliburXMLData {

	/**
 * Constant used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String TAB = "Tab";

	/**
 * Constant string used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String PROPERTY = "Attribute";

	/**
 * Constant string used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String ALIAS = "alias";

	/**
 * Constant string used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String DISPLAYTYPE = "displaytype";

	/**
 * Constant used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String T_PROP = "XDFormProperty";

	/**
 * Constant string used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String T_AGGREGATETYPE = "AggregateType";

	/**
 * Constant string used to tags
 * @element Any element associated with the Aggregate XML.
 */
	public static final String T_IGNORENULLVALUES = "IgnoreNullValues";


	/**
 * Data member used to capture associated XMLData.
 * @components XMLData
 */
	private XMLData _data = null;

	/**
 * Data member used to capture associated model.
 * @components XMLData
 */
	private AggregateModel _model = null;

	/**
 * Data member used to store stateId.
 * @components XMLData
 */
	private String _stateId = null;

	/**
 * Data member used to store handler name.
 * @components XMLData
 */
	private String _handlerName = null;

	/**
 * Data member used to store the config data.
 * @components XMLData
 */

	private AggregateConfigData _configData = null;

	/**
 * Constructor to initialize the data members from caller's parameters.
 * @component XMLData
 * @param data - to specify XMLData
 * @param configData - to specify AggregateConfigData
 * @param model - to specify AggregateModel
 * @param stateId - to specify statId
 * @param handler - to specify AggregateComponent
 * @param request - to specify PageRequest 
 */
	public AggregateXMLData(XMLData data, AggregateConfigData configData, AggregateModel model, String stateId,
			AggregateComponent handler, PageRequest request) throws XDException {
		// The superclass keeps the handler and request that toXML and addProperty read as _handler
		// and _request.
		super(handler, request);
		init(data, configData, model, stateId, handler);
	}

	/**
 * Constructor to initialize the data members from caller's parameters.
 * @component XMLData
 * @param data - to specify XMLData
 * @param model - to specify AggregateModel
 * @param stateId - to specify statId
 * @param handler - to specify AggregateComponent
 * @param request - to specify PageRequest 
 */
	public AggregateXMLData(XMLData data, AggregateModel model, String stateId,
			AggregateComponent handler, PageRequest request) throws XDException {
		super(handler, request);
		// Without given config data, it is built from the handler.
		AggregateConfigData configData = new AggregateConfigData(handler);
		init(data, configData, model, stateId, handler);
	}

	/**
 * This method initializes the data members from caller's parameters.
 * @component XMLData
 * @param data - to specify XMLData.
 * @param configData - to specify AggregateConfigData.
 * @param model - to specify AggregateModel. 
 * @param stateId - to specify statId
 * @param handler - to specify AggregateComponent
 */
	public void init(XMLData data, AggregateConfigData configData, AggregateModel model, String stateId,
			AggregateComponent handler) throws XDException {
		_handlerName = handler.getComponentName();
		_stateId = stateId;
		_model = model;
		_data = data;
		_configData = configData;

	}

	/**
 * This method writes the aggregate type, the null value setting, the aggregated
 * properties and the session info to the associated XMLData.
 * @component XMLData
 * @param data - to specify XMLData. 
 */
	public void toXML(XMLData data) throws Exception {

		Output.write(" in AggregateXMLData toXML", 2);
		String viewtype = _model.getViewType();

		// An unset view type is written as "selitems", the same default doAggregate applies, so
		// the page shows the type used.
		_data.addStartTag( T_AGGREGATETYPE );
		if ( viewtype != null && !viewtype.equals( "" ) )
			_data.addString( viewtype );
		else
			_data.addString( "selitems" );
		_data.addEndTag( T_AGGREGATETYPE );


		boolean isignorenullvalues = _model.isIgnoreNullValues();

		_data.addStartTag( T_IGNORENULLVALUES );
		if(isignorenullvalues)
			_data.addString( "true" );
		else
			_data.addString( "false" );
		_data.addEndTag( T_IGNORENULLVALUES );	
		
		// Only the numeric properties kept by setColumnstoAggregate are written. The list must
		// have been set before this call.
		Vector displayedProps = _model.getDisplayedProperties();

		for ( int i = 0; i < displayedProps.size(); i++ ) {
			XDFormProperty prop = (XDFormProperty)displayedProps.elementAt( i );
			addProperty(_data,prop);
		}

		String returnURL = _model.getReturnHandler();

		// When the model has no return handler, the page the handler was invoked from is used.
		if ( returnURL == null ) returnURL = _handler.getInvokedPage( _request );
		SessionInfo sessionInfo = new SessionInfo( _stateId, returnURL );

		addSessionInfo( _data, sessionInfo );



	}


	public void addProperty(XMLData data,XDFormProperty prop) throws Exception {
		if ( Output.Debug ) {
			Output.writeWithSessionId(_request, "Start AggregateXMLData->addProperty()",5);
		}
		// The elapsed time is only written when debug output is on.
		long starttime = System.currentTimeMillis();
		
		
		// The getters create seeded tables when doAggregate has not run yet, so every numeric
		// column still has an entry.
		Hashtable aggregateColumnSumValue = _model.getAggregateColumnSumValue();
		
		Hashtable aggregateColumnAverageValue = _model.getAggregateColumnAverageValue();
		
		Hashtable aggregateColumnMaxValue = _model.getAggregateColumnMaxValue();
		
		Hashtable aggregateColumnMinValue = _model.getAggregateColumnMinValue();
		
		Hashtable attributes = new Hashtable();

		attributes.put( "label", prop.getLabel() );
		attributes.put( "alias", prop.getUniqueIdentificationString() );
		// Concatenating "" turns a null result into the text "null", because Hashtable.put throws
		// on a null value.
		attributes.put( "description", UIHelper.getLiteralStringValue( ( (XDProperty)prop ).getDescription() ) + "" );

		attributes.put( "dbname", ( (XDProperty)prop ).getDBName() );

		attributes.put( DISPLAYTYPE, ( (XDProperty)prop ).getDisplayType().toString()  );

		String helpUrl = ( (XDProperty)prop ).getHelpURL();
		// Hashtable refuses null values, so a missing help URL is stored as an empty string.
		if ( helpUrl == null )
			helpUrl = "";
		else
			helpUrl = UIHelper.encodeURL( helpUrl );
		attributes.put( "helpUrl", helpUrl );
		
		// The "None" placeholder is written as an empty attribute. A column with no entry gets no
		// attribute at all.
		String aggregatesumvalue	=	(String) aggregateColumnSumValue.get( prop.getUniqueIdentificationString() );
		if(aggregatesumvalue!=null){
			if(aggregatesumvalue.equals("None"))
				attributes.put( "aggregateColumnSumValue", "" );
			else
				attributes.put( "aggregateColumnSumValue", aggregatesumvalue );
		}
		
		String aggregateaveragevalue	=	(String) aggregateColumnAverageValue.get( prop.getUniqueIdentificationString() );
		if(aggregateaveragevalue!=null){
			if(aggregateaveragevalue.equals("None"))
				attributes.put( "aggregateColumnAverageValue", "" );
			else
				attributes.put( "aggregateColumnAverageValue", aggregateaveragevalue );
		}
		
		String aggregatemaxvalue	=	(String) aggregateColumnMaxValue.get( prop.getUniqueIdentificationString() );
		if(aggregatemaxvalue!=null){
			if(aggregatemaxvalue.equals("None"))
				attributes.put( "aggregateColumnMaxValue", "" );
			else
				attributes.put( "aggregateColumnMaxValue", aggregatemaxvalue );
		}
		
		String aggregateminvalue	=	(String) aggregateColumnMinValue.get( prop.getUniqueIdentificationString() );
		if(aggregateminvalue!=null){
			if(aggregateminvalue.equals("None"))
				attributes.put( "aggregateColumnMinValue", "" );
			else
				attributes.put( "aggregateColumnMinValue", aggregateminvalue );
		}
		
		
		// Each property is an empty element whose data is carried only in its attributes.
		data.addStartTag( T_PROP, attributes );

		data.addEndTag( T_PROP );
		
		long diff = System.currentTimeMillis() - starttime;
		if ( Output.Debug ) {
			Output.writeWithSessionId(_request, "End AggregateXMLData->addProperty(): Total Time: " + diff +" milliseconds"	,5);
		}
		
	
		
		
	}


}
