/*
 * Writes one chart as XML through the XMLData given to the constructor. toXML takes the size from
 * the chart parameters, or from the configuration when a parameter is not positive. It writes the
 * Chart start tag and the type, range and axis choices. Only when the model says to draw, it loads
 * the points and adds the values and a drawing laid out in pixels. The layout methods work out a
 * plot box from fixed margins, then emit shapes through the rect, line, circle and text helpers,
 * which all format coordinates with the same two-decimal format.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Writes the chart page as XML:
 * <pre>
 * &lt;Chart type title width height showLegend enableZoom enableSVGMenu showParameters drawChart
 *        chartDrawPage chartPDFPage returnURL range xAxis numPoints numSeries&gt;
 *   &lt;ChartTypes&gt;&lt;ChartType type selected/&gt;...&lt;/ChartTypes&gt;
 *   &lt;Ranges&gt;&lt;Range type selected/&gt;...&lt;/Ranges&gt;
 *   &lt;AxisProperties&gt;&lt;Property alias label displaytype numeric xAxis yAxis/&gt;...&lt;/AxisProperties&gt;
 *   &lt;ChartValues&gt;&lt;Series index alias label color/&gt;... &lt;Point label&gt;&lt;Value series value/&gt;...&lt;/Point&gt;...&lt;/ChartValues&gt;
 *   &lt;Drawing width height zoomAndPan&gt; Rect, Line, Polyline, Circle, Path and Text (x y anchor size fill
 *     [rotate]) elements &lt;/Drawing&gt;
 * &lt;/Chart&gt;
 * &lt;SessionInfo STATE returnHandler/&gt;
 * </pre>
 * The Drawing holds the chart already laid out in pixels, so the SVG view only copies its
 * elements. The values and the drawing are written only when the chart is to be drawn.
 */
public class ChartXMLData extends ExcaliburXMLData
{
	public static final String T_CHART = "Chart";

	/**
	 * Picked by index modulo ten in color(): series index for bars and lines, point index for pie
	 * slices. Legend entries therefore match their shapes, and an eleventh series reuses the first
	 * colour.
	 */
	private static final String[] COLORS = { "#3366cc", "#dc3912", "#ff9900", "#109618", "#990099",
		"#0099c6", "#dd4477", "#66aa00", "#b82e2e", "#316395" };

	/**
	 * Fixed pixel sizes of the layout; the title's baseline sits at y=25 inside the 40-pixel title
	 * band.
	 */
	private static final int TITLE_HEIGHT = 40;
	private static final int AXIS_LABEL_WIDTH = 70;
	private static final int X_LABEL_HEIGHT = 70;
	private static final int LEGEND_WIDTH = 130;
	private static final int MARGIN = 15;
	/**
	 * Used both to cut labels in shorten() and, at an estimated 6 pixels a character, to decide
	 * when x labels are turned.
	 */
	private static final int MAX_LABEL_CHARS = 14;

	private XMLData _data;
	private ChartConfigData _configData;
	private ChartModel _model;
	private String _stateId;

	/**
	 * US symbols keep the decimal separator a dot under any default locale; for example 12.3456
	 * becomes "12.35" and 20.0 becomes "20".
	 */
	private DecimalFormat _coordinate = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
	/**
	 * Used for data values and tick labels; ten decimals hide most floating-point noise without
	 * showing it as digits.
	 */
	private DecimalFormat _number = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));

	public ChartXMLData(XMLData data, ChartConfigData configData, ChartModel model, String stateId,
		ChartComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		ChartObject chartObject = _model.getChartObject();
		ChartData chartData = chartObject.getData();
		ChartParams params = chartObject.getParameters();
		// A width or height of 0 or less falls back to the configuration; for example width 0 with
		// a configured 600 gives 600.
		int width = params.getWidth() > 0 ? params.getWidth() : _configData.getWidth();
		int height = params.getHeight() > 0 ? params.getHeight() : _configData.getHeight();

		XDFormProperty[] series = chartData.getYAxisProperties();
		// Stays empty unless the chart is drawn, so numPoints is "0" for a chart that is only
		// being configured.
		ArrayList points = new ArrayList();
		if (_model.isDrawChart())
			points = chartData.getPoints(_model.getMaxChartItems(), _model.getDataBatchSize());

		Hashtable attributes = new Hashtable();
		attributes.put("type", chartObject.getSelectedChartType().getType());
		attributes.put("title", params.getTitle());
		attributes.put("width", String.valueOf(width));
		attributes.put("height", String.valueOf(height));
		attributes.put("showLegend", String.valueOf(params.isShowLegend()));
		attributes.put("enableZoom", String.valueOf(params.isZoomEnabled()));
		attributes.put("enableSVGMenu", String.valueOf(params.isSVGMenuEnabled()));
		attributes.put("showParameters", String.valueOf(_model.isShowParameters()));
		attributes.put("drawChart", String.valueOf(_model.isDrawChart()));
		// Hashtable.put throws NullPointerException on a null value, so values that may be null go
		// through nonNull.
		attributes.put("chartDrawPage", nonNull(_model.getChartDrawPage()));
		attributes.put("chartPDFPage", _configData.getChartPDFPage());
		attributes.put("returnURL", nonNull(_model.getReturnURL()));
		attributes.put("range", chartData.getSelectedRange().getType());
		attributes.put("xAxis", nonNull(chartData.getSelectedXAxis()));
		attributes.put("numPoints", String.valueOf(points.size()));
		attributes.put("numSeries", String.valueOf(series.length));
		_data.addStartTag(T_CHART, attributes);

		addChartTypes(chartObject);
		addRanges(chartData);
		addAxisProperties(chartData);
		// Must match the check on the points above: values and drawing are written only when the
		// points were fetched.
		if (_model.isDrawChart())
		{
			addValues(series, points);
			addDrawing(chartObject.getSelectedChartType(), params, width, height, series, points);
		}

		_data.addEndTag(T_CHART);
		// Written after Chart is closed, so SessionInfo is a sibling of Chart rather than a child.
		addSessionInfo(_data, new SessionInfo(_stateId, _model.getReturnURL()));
	}

	private void addChartTypes(ChartObject chartObject)
	{
		_data.addStartTag("ChartTypes");
		ChartTypeENC[] types = ChartUtil.getAllChartTypes();
		for (int i = 0; i < types.length; i++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("type", types[i].getType());
			// Compares by reference, so selected is "true" only when the model holds the very
			// instance returned by getAllChartTypes.
			attributes.put("selected", String.valueOf(types[i] == chartObject.getSelectedChartType()));
			_data.addStartTag("ChartType", attributes);
			_data.addEndTag("ChartType");
		}
		_data.addEndTag("ChartTypes");
	}

	private void addRanges(ChartData chartData)
	{
		_data.addStartTag("Ranges");
		ChartDataRangeENC[] ranges = chartData.getAvailableRanges();
		for (int i = 0; i < ranges.length; i++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("type", ranges[i].getType());
			// Same reference comparison as for chart types: only the instance held as the selected
			// range is marked.
			attributes.put("selected", String.valueOf(ranges[i] == chartData.getSelectedRange()));
			_data.addStartTag("Range", attributes);
			_data.addEndTag("Range");
		}
		_data.addEndTag("Ranges");
	}

	private void addAxisProperties(ChartData chartData) throws Exception
	{
		_data.addStartTag("AxisProperties");
		Vector properties = chartData.getAxisProperties();
		for (int i = 0; i < properties.size(); i++)
		{
			XDFormProperty property = (XDFormProperty) properties.elementAt(i);
			String alias = property.getUniqueIdentificationString();
			Hashtable attributes = new Hashtable();
			attributes.put("alias", alias);
			attributes.put("label", getLabel(property));
			attributes.put("displaytype", property.getDisplayType().toString());
			attributes.put("numeric", String.valueOf(ChartData.isNumeric(property)));
			// xAxis marks the one property whose alias equals the selected x axis; yAxis marks
			// every alias contained in the selected y axis collection.
			attributes.put("xAxis", String.valueOf(alias.equals(chartData.getSelectedXAxis())));
			attributes.put("yAxis", String.valueOf(chartData.getSelectedYAxis().contains(alias)));
			_data.addStartTag("Property", attributes);
			_data.addEndTag("Property");
		}
		_data.addEndTag("AxisProperties");
	}

	private void addValues(XDFormProperty[] series, ArrayList points) throws Exception
	{
		_data.addStartTag("ChartValues");
		for (int s = 0; s < series.length; s++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("index", String.valueOf(s));
			attributes.put("alias", series[s].getUniqueIdentificationString());
			attributes.put("label", getLabel(series[s]));
			// Index and colour here use the same s as the drawing, so a client can match Value
			// elements to Series by index.
			attributes.put("color", color(s));
			_data.addStartTag("Series", attributes);
			_data.addEndTag("Series");
		}
		for (int p = 0; p < points.size(); p++)
		{
			ChartData.Point point = (ChartData.Point) points.get(p);
			Hashtable attributes = new Hashtable();
			attributes.put("label", point.getLabel());
			_data.addStartTag("Point", attributes);
			Double[] values = point.getValues();
			for (int s = 0; s < values.length; s++)
			{
				Hashtable valueAttributes = new Hashtable();
				valueAttributes.put("series", String.valueOf(s));
				// A missing value is written as an empty string rather than being left out, so
				// positions within a Point stay aligned with series indexes.
				valueAttributes.put("value", values[s] == null ? "" : _number.format(values[s].doubleValue()));
				_data.addStartTag("Value", valueAttributes);
				_data.addEndTag("Value");
			}
			_data.addEndTag("Point");
		}
		_data.addEndTag("ChartValues");
	}

	/*************************************************************************
	 * Layout
	 *************************************************************************/

	private void addDrawing(ChartTypeENC type, ChartParams params, int width, int height,
		XDFormProperty[] series, ArrayList points) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("width", String.valueOf(width));
		attributes.put("height", String.valueOf(height));
		attributes.put("zoomAndPan", params.isZoomEnabled() ? "magnify" : "disable");
		_data.addStartTag("Drawing", attributes);

		// Background with a grey border over the whole width and height, written first so the
		// later elements come after it.
		rect(0, 0, width, height, "#ffffff", "#cccccc");
		if (params.getTitle().length() > 0)
			text(width / 2.0, 25, "middle", 16, "#000000", params.getTitle());

		boolean pie = type == ChartTypeENC.PIE;
		// Pie charts need no axis labels and use the small margin instead. Example: 600x400 with
		// legend, bars: left 70, top 40, right 600-15-130=455, bottom 330.
		double left = pie ? MARGIN : AXIS_LABEL_WIDTH;
		double top = TITLE_HEIGHT;
		double right = width - MARGIN - (params.isShowLegend() ? LEGEND_WIDTH : 0);
		double bottom = height - (pie ? MARGIN : X_LABEL_HEIGHT);
		// Keeps the plot box at least 20 pixels each way so the scale never divides by zero or
		// goes negative. Example: width 150 with legend gives right 5, which becomes 90.
		if (right - left < 20)
			right = left + 20;
		if (bottom - top < 20)
			bottom = top + 20;

		if (points.isEmpty() || series.length == 0)
		{
			// With no series the series message wins even when there are also no points.
			text((left + right) / 2, (top + bottom) / 2, "middle", 12, "#666666",
				series.length == 0 ? "No numeric property selected" : "No items to chart");
		}
		else if (pie)
		{
			drawPie(points, left, top, right, bottom);
		}
		else
		{
			drawBarsOrLines(type == ChartTypeENC.LINE, series, points, left, top, right, bottom);
		}

		if (params.isShowLegend())
		{
			ArrayList labels = new ArrayList();
			if (pie)
			{
				for (int p = 0; p < points.size(); p++)
					labels.add(((ChartData.Point) points.get(p)).getLabel());
			}
			else
			{
				for (int s = 0; s < series.length; s++)
					labels.add(getLabel(series[s]));
			}
			// Starts 10 pixels right of the plot's right edge; for width 600 that is x=465 against
			// right=455.
			drawLegend(labels, width - MARGIN - LEGEND_WIDTH + 10, top);
		}
		_data.addEndTag("Drawing");
	}

	private void drawBarsOrLines(boolean line, XDFormProperty[] series, ArrayList points,
		double left, double top, double right, double bottom)
	{
		// Starting both at 0 makes the scale always include zero, so bars grow from the zero line.
		// Values 3 to 8 give min 0, max 8.
		double min = 0;
		double max = 0;
		for (int p = 0; p < points.size(); p++)
		{
			Double[] values = ((ChartData.Point) points.get(p)).getValues();
			for (int s = 0; s < values.length; s++)
			{
				if (values[s] != null)
				{
					min = Math.min(min, values[s].doubleValue());
					max = Math.max(max, values[s].doubleValue());
				}
			}
		}
		// Both bounds include zero, so this only happens when every value is 0 or null; a range of
		// 0 to 1 is used instead.
		if (max == min)
			max = min + 1;
		// About five ticks: range 8 gives rough 1.6, step 2, scale 0 to 8 with ticks 0, 2, 4, 6
		// and 8.
		double step = niceStep((max - min) / 5);
		double scaleMin = Math.floor(min / step) * step;
		double scaleMax = Math.ceil(max / step) * step;
		double plotHeight = bottom - top;
		double plotWidth = right - left;

		// grid and value axis
		for (double tick = scaleMin; tick <= scaleMax + step / 2; tick += step)
		{
			// The loop runs to half a step past scaleMax so the top tick survives when adding the
			// step drifts slightly above it.
			double y = y(tick, scaleMin, scaleMax, top, plotHeight);
			line(left, y, right, y, "#e0e0e0");
			text(left - 5, y + 4, "end", 10, "#000000", _number.format(round(tick, step)));
		}
		line(left, top, left, bottom, "#000000");
		// Zero always lies inside the scale, so this black line is the base of every bar.
		double zero = y(0, scaleMin, scaleMax, top, plotHeight);
		line(left, zero, right, zero, "#000000");

		// labels that would not fit side by side are turned by 45 degrees
		double group = plotWidth / points.size();
		// A plot 385 pixels wide with 5 points gives slots of 77 pixels, under 84, so the labels
		// are turned.
		boolean turn = group < 6 * MAX_LABEL_CHARS;
		for (int p = 0; p < points.size(); p++)
		{
			ChartData.Point point = (ChartData.Point) points.get(p);
			double x = left + (p + 0.5) * group;
			if (turn)
				text(x, bottom + 12, "end", 10, "#000000", shorten(point.getLabel()), -45);
			else
				text(x, bottom + 15, "middle", 10, "#000000", shorten(point.getLabel()));
		}

		if (line)
		{
			for (int s = 0; s < series.length; s++)
			{
				StringBuffer polyline = new StringBuffer();
				for (int p = 0; p < points.size(); p++)
				{
					// Null values are skipped, so the polyline joins the nearest points that have
					// values across any gap.
					Double value = ((ChartData.Point) points.get(p)).getValues()[s];
					if (value == null)
						continue;
					double x = left + (p + 0.5) * group;
					double y = y(value.doubleValue(), scaleMin, scaleMax, top, plotHeight);
					if (polyline.length() > 0)
						polyline.append(' ');
					polyline.append(_coordinate.format(x)).append(',').append(_coordinate.format(y));
					// Each value gets a dot; the dots of a series are written before its polyline.
					circle(x, y, 3, color(s));
				}
				if (polyline.length() > 0)
				{
					Hashtable attributes = new Hashtable();
					attributes.put("points", polyline.toString());
					attributes.put("stroke", color(s));
					_data.addStartTag("Polyline", attributes);
					_data.addEndTag("Polyline");
				}
			}
		}
		else
		{
			// The bars of one point share 80% of the slot, leaving 10% on each side. A 77-pixel
			// slot with 2 series gives bars 30.8 wide, starting at slot start + 7.7.
			double barWidth = group * 0.8 / series.length;
			for (int p = 0; p < points.size(); p++)
			{
				Double[] values = ((ChartData.Point) points.get(p)).getValues();
				for (int s = 0; s < values.length; s++)
				{
					if (values[s] == null)
						continue;
					double y = y(values[s].doubleValue(), scaleMin, scaleMax, top, plotHeight);
					double x = left + p * group + group * 0.1 + s * barWidth;
					// The top is the higher of the value and zero on screen, so negative values
					// hang below the zero line with a positive height.
					rect(x, Math.min(y, zero), barWidth, Math.abs(zero - y), color(s), null);
				}
			}
		}
	}

	/**
	 * A pie of the first series; items without a positive value get no slice.
	 */
	private void drawPie(ArrayList points, double left, double top, double right, double bottom)
	{
		double total = 0;
		for (int p = 0; p < points.size(); p++)
		{
			Double value = ((ChartData.Point) points.get(p)).getValues()[0];
			if (value != null && value.doubleValue() > 0)
				total += value.doubleValue();
		}
		double cx = (left + right) / 2;
		double cy = (top + bottom) / 2;
		// Half the smaller side minus 5, never under 5; a 570x330 box gives radius 160.
		double r = Math.max(5, Math.min(right - left, bottom - top) / 2 - 5);
		if (total <= 0)
		{
			text(cx, cy, "middle", 12, "#666666", "No positive values to chart");
			return;
		}
		// -90 degrees is the top of the circle; with y pointing down, growing angles run
		// clockwise.
		double angle = -Math.PI / 2;
		for (int p = 0; p < points.size(); p++)
		{
			Double value = ((ChartData.Point) points.get(p)).getValues()[0];
			if (value == null || value.doubleValue() <= 0)
				continue;
			double share = value.doubleValue() / total;
			// A slice with nearly all the total would start and end at the same point and draw
			// nothing, so a full circle is written. The remaining slices are too small to matter.
			if (share >= 0.999999)
			{
				circle(cx, cy, r, color(p));
				break;
			}
			double end = angle + share * 2 * Math.PI;
			StringBuffer d = new StringBuffer();
			d.append("M ").append(_coordinate.format(cx)).append(' ').append(_coordinate.format(cy));
			d.append(" L ").append(_coordinate.format(cx + r * Math.cos(angle))).append(' ')
				.append(_coordinate.format(cy + r * Math.sin(angle)));
			// d follows SVG path syntax. The large-arc flag is set for shares over half. Values 1
			// and 3 give a quarter from -90 to 0 degrees and then three quarters from 0 to 270
			// degrees with the flag 1.
			d.append(" A ").append(_coordinate.format(r)).append(' ').append(_coordinate.format(r))
				.append(" 0 ").append(share > 0.5 ? "1" : "0").append(" 1 ")
				.append(_coordinate.format(cx + r * Math.cos(end))).append(' ')
				.append(_coordinate.format(cy + r * Math.sin(end)));
			d.append(" Z");
			Hashtable attributes = new Hashtable();
			attributes.put("d", d.toString());
			attributes.put("fill", color(p));
			attributes.put("stroke", "#ffffff");
			_data.addStartTag("Path", attributes);
			_data.addEndTag("Path");
			angle = end;
		}
	}

	private void drawLegend(ArrayList labels, double x, double top)
	{
		for (int i = 0; i < labels.size(); i++)
		{
			// Rows are 18 pixels apart from the plot top, each a 12-pixel box with its text
			// baseline 10 pixels down.
			double y = top + i * 18;
			rect(x, y, 12, 12, color(i), null);
			text(x + 18, y + 10, "start", 11, "#000000", shorten((String) labels.get(i)));
		}
	}

	private static double y(double value, double scaleMin, double scaleMax, double top, double plotHeight)
	{
		// Maps scaleMin to the bottom and scaleMax to the top; with top 40, height 290 and scale 0
		// to 8, the value 4 gives y 185.
		return top + plotHeight - (value - scaleMin) / (scaleMax - scaleMin) * plotHeight;
	}

	/**
	 * @return 1, 2 or 5 times a power of ten, at least the rough step
	 */
	private static double niceStep(double rough)
	{
		// Needs a positive rough value, which the caller guarantees since max exceeds min. For
		// rough 0.35: power 0.1, fraction 3.5, result 0.5.
		double power = Math.pow(10, Math.floor(Math.log10(rough)));
		double fraction = rough / power;
		if (fraction <= 1)
			return power;
		if (fraction <= 2)
			return 2 * power;
		if (fraction <= 5)
			return 5 * power;
		return 10 * power;
	}

	/**
	 * Removes the error that adding the step has piled up.
	 */
	private static double round(double value, double step)
	{
		// Snaps a tick to the nearest whole multiple of the step before it is formatted.
		return Math.round(value / step) * step;
	}

	private void rect(double x, double y, double w, double h, String fill, String stroke)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("x", _coordinate.format(x));
		attributes.put("y", _coordinate.format(y));
		attributes.put("width", _coordinate.format(w));
		attributes.put("height", _coordinate.format(h));
		attributes.put("fill", fill);
		// A null stroke means the shape has no outline.
		attributes.put("stroke", stroke == null ? "none" : stroke);
		_data.addStartTag("Rect", attributes);
		_data.addEndTag("Rect");
	}

	private void line(double x1, double y1, double x2, double y2, String stroke)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("x1", _coordinate.format(x1));
		attributes.put("y1", _coordinate.format(y1));
		attributes.put("x2", _coordinate.format(x2));
		attributes.put("y2", _coordinate.format(y2));
		attributes.put("stroke", stroke);
		_data.addStartTag("Line", attributes);
		_data.addEndTag("Line");
	}

	private void circle(double cx, double cy, double r, String fill)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("cx", _coordinate.format(cx));
		attributes.put("cy", _coordinate.format(cy));
		attributes.put("r", _coordinate.format(r));
		attributes.put("fill", fill);
		_data.addStartTag("Circle", attributes);
		_data.addEndTag("Circle");
	}

	private void text(double x, double y, String anchor, int size, String fill, String text)
	{
		text(x, y, anchor, size, fill, text, 0);
	}

	/**
	 * @param rotate degrees the text is turned about (x, y); 0 writes no rotate attribute
	 */
	private void text(double x, double y, String anchor, int size, String fill, String text, int rotate)
	{
		Hashtable attributes = new Hashtable();
		if (rotate != 0)
			attributes.put("rotate", String.valueOf(rotate));
		attributes.put("x", _coordinate.format(x));
		attributes.put("y", _coordinate.format(y));
		attributes.put("anchor", anchor);
		attributes.put("size", String.valueOf(size));
		attributes.put("fill", fill);
		// The label goes in as the element's content, not as an attribute.
		_data.addString("Text", text, attributes);
	}

	private static String color(int index)
	{
		return COLORS[index % COLORS.length];
	}

	private static String shorten(String label)
	{
		if (label == null)
			return "";
		if (label.length() <= MAX_LABEL_CHARS)
			return label;
		// Thirteen characters plus an ellipsis keep the result at 14; "Quarterly revenue" becomes
		// "Quarterly rev…".
		return label.substring(0, MAX_LABEL_CHARS - 1) + "\u2026";
	}

	private static String nonNull(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * A pointed key is labelled pointer->key, as on the results page.
	 */
	private static String getLabel(XDFormProperty property) throws Exception
	{
		// Both conditions are needed; a pointed key without a pointer property falls back to its
		// plain label.
		if (property.isPointedPrimaryKey() && property.getPointerXDProperty() != null)
			return property.getPointerXDProperty().getLabel() + "->" + property.getLabel();
		return property.getLabel();
	}
}
