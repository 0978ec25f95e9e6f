<?xml version="1.0" encoding="UTF-8"?>
<!--
  AggregatePage: sum, average, maximum and minimum of the numeric columns of a result list
  (com.i2.ui.excalibur.AggregateComponent, AggregateXMLData). Event change with aggregatetype
  (selitems, currentpage or allpages) and ignorenullvalues (true when ticked).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="type" select="string(//AggregateType)"/>
    <xsl:variable name="returnPage" select="string(//SessionInfo/@returnHandler)"/>
    <html>
      <head><title>Aggregates</title></head>
      <body>
        <h1>Aggregates</h1>
        <xsl:call-template name="messages"/>
        <form method="post" action="xslt">
          <xsl:call-template name="hidden-fields">
            <xsl:with-param name="event" select="'change'"/>
          </xsl:call-template>
          <p>
            <label><input type="radio" name="aggregatetype" value="selitems">
              <xsl:if test="$type = 'selitems'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> Selected items</label>
            <xsl:text> </xsl:text>
            <label><input type="radio" name="aggregatetype" value="currentpage">
              <xsl:if test="$type = 'currentpage'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> Current page</label>
            <xsl:text> </xsl:text>
            <label><input type="radio" name="aggregatetype" value="allpages">
              <xsl:if test="$type = 'allpages'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> All pages</label>
          </p>
          <p>
            <label><input type="checkbox" name="ignorenullvalues" value="true">
              <xsl:if test="string(//IgnoreNullValues) = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input> Ignore empty values</label>
          </p>
          <p><input type="submit" value="Compute"/></p>
        </form>
        <xsl:choose>
          <xsl:when test="//XDFormProperty">
            <table border="1" id="aggregates">
              <tr><th>Property</th><th>Sum</th><th>Average</th><th>Maximum</th><th>Minimum</th></tr>
              <xsl:for-each select="//XDFormProperty">
                <tr id="{@alias}">
                  <td><xsl:value-of select="@label"/></td>
                  <td><xsl:value-of select="@aggregateColumnSumValue"/></td>
                  <td><xsl:value-of select="@aggregateColumnAverageValue"/></td>
                  <td><xsl:value-of select="@aggregateColumnMaxValue"/></td>
                  <td><xsl:value-of select="@aggregateColumnMinValue"/></td>
                </tr>
              </xsl:for-each>
            </table>
          </xsl:when>
          <xsl:otherwise>
            <p>The result list has no numeric column.</p>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:if test="$returnPage != '' and $returnPage != 'null'">
          <p><a href="xslt?page={$returnPage}&amp;EVENT=noop&amp;STATE={$currentState}">Back to the results</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
