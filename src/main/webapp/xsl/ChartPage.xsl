<?xml version="1.0" encoding="UTF-8"?>
<!--
  ChartPage: the chart of a result list (com.i2.ui.excalibur.ChartComponent, ChartXMLData).
  Events: showParameters / hideParameters (show or hide the form), update (the form: selectedXAxis,
  selectedYAxis (several), selectedRange, chartType, title, showLegend, enableZoom, enableSVGMenu,
  height, width, and showParameters, which when ticked hides the form after drawing), drawChart.
  The chart itself is drawn by the page Chart/@chartDrawPage (SVG) and Chart/@chartPDFPage (PDF).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="chart" select="//Chart"/>
    <html>
      <head><title>Chart</title></head>
      <body>
        <h1>Chart<xsl:if test="$chart/@title != ''">: <xsl:value-of select="$chart/@title"/></xsl:if></h1>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="$chart">
          <p>
            <xsl:choose>
              <xsl:when test="@showParameters = 'true'">
                <a href="xslt?page={$page}&amp;EVENT=hideParameters&amp;STATE={$currentState}">Hide parameters</a>
              </xsl:when>
              <xsl:otherwise>
                <a href="xslt?page={$page}&amp;EVENT=showParameters&amp;STATE={$currentState}">Show parameters</a>
              </xsl:otherwise>
            </xsl:choose>
            <xsl:if test="@returnURL != ''">
              <xsl:text> | </xsl:text><a href="{@returnURL}">Back</a>
            </xsl:if>
          </p>
          <xsl:if test="@showParameters = 'true'">
            <xsl:call-template name="parameters"/>
          </xsl:if>
          <xsl:choose>
            <xsl:when test="@drawChart = 'true'">
              <xsl:variable name="drawURL" select="concat('xslt?page=', @chartDrawPage, '&amp;EVENT=drawChart&amp;STATE=', $currentState)"/>
              <p>
                <object data="{$drawURL}" type="image/svg+xml" width="{@width}" height="{@height}">
                  <a href="{$drawURL}">Chart (SVG)</a>
                </object>
              </p>
              <p>
                <a href="{$drawURL}">Chart as SVG</a>
                <xsl:text> | </xsl:text>
                <a href="xslt?page={@chartPDFPage}&amp;EVENT=drawChart&amp;STATE={$currentState}">Chart as PDF</a>
              </p>
              <xsl:call-template name="values"/>
            </xsl:when>
            <xsl:otherwise>
              <p>Choose the axes and draw the chart.</p>
            </xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="parameters">
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'update'"/>
      </xsl:call-template>
      <table>
        <tr>
          <td>Chart type</td>
          <td>
            <select name="chartType">
              <xsl:for-each select="ChartTypes/ChartType">
                <option value="{@type}">
                  <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="@type"/>
                </option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
        <tr>
          <td>Items</td>
          <td>
            <select name="selectedRange">
              <xsl:for-each select="Ranges/Range">
                <option value="{@type}">
                  <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:choose>
                    <xsl:when test="@type = 'selitems'">Selected items</xsl:when>
                    <xsl:when test="@type = 'currentpage'">Current page</xsl:when>
                    <xsl:when test="@type = 'allpages'">All pages</xsl:when>
                    <xsl:otherwise><xsl:value-of select="@type"/></xsl:otherwise>
                  </xsl:choose>
                </option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
        <tr>
          <td>X axis (labels)</td>
          <td>
            <select name="selectedXAxis">
              <xsl:for-each select="AxisProperties/Property">
                <option value="{@alias}">
                  <xsl:if test="@xAxis = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="@label"/>
                </option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
        <tr>
          <td>Y axis (values)</td>
          <td>
            <select name="selectedYAxis" multiple="multiple">
              <xsl:for-each select="AxisProperties/Property[@numeric = 'true']">
                <option value="{@alias}">
                  <xsl:if test="@yAxis = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="@label"/>
                </option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
        <tr>
          <td>Title</td>
          <td><input type="text" name="title" value="{@title}"/></td>
        </tr>
        <tr>
          <td>Width x height</td>
          <td>
            <input type="text" name="width" size="5" value="{@width}"/> x
            <input type="text" name="height" size="5" value="{@height}"/> pixels
          </td>
        </tr>
        <tr>
          <td>Options</td>
          <td>
            <label><input type="checkbox" name="showLegend" value="on">
              <xsl:if test="@showLegend = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> Legend</label>
            <xsl:text> </xsl:text>
            <label><input type="checkbox" name="enableZoom" value="on">
              <xsl:if test="@enableZoom = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> Zoom</label>
            <xsl:text> </xsl:text>
            <label><input type="checkbox" name="enableSVGMenu" value="on">
              <xsl:if test="@enableSVGMenu = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> SVG menu</label>
            <xsl:text> </xsl:text>
            <label><input type="checkbox" name="showParameters" value="hide"/> Hide these parameters</label>
          </td>
        </tr>
      </table>
      <p><input type="submit" value="Draw chart"/></p>
    </form>
  </xsl:template>

  <xsl:template name="values">
    <table border="1" id="chartValues">
      <tr>
        <th><xsl:value-of select="AxisProperties/Property[@xAxis = 'true']/@label"/></th>
        <xsl:for-each select="ChartValues/Series">
          <th style="color: {@color}"><xsl:value-of select="@label"/></th>
        </xsl:for-each>
      </tr>
      <xsl:for-each select="ChartValues/Point">
        <tr>
          <td><xsl:value-of select="@label"/></td>
          <xsl:for-each select="Value">
            <td align="right"><xsl:value-of select="@value"/></td>
          </xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

</xsl:stylesheet>
