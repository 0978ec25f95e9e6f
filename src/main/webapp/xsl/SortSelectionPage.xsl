<?xml version="1.0" encoding="UTF-8"?>
<!--
  SortSelectionPage: the multi-column sort setup (com.i2.ui.excalibur.SortSelectionComponent),
  opened by the results page (loadsortselection) with EVENT=load. EVENT=add adds the columns
  ticked in AVALABLE_PROPERTY; remove, ascending, descending, moveup and movedown work on the
  columns ticked in SELECTED_PROPERTY. Apply returns to the results page with EVENT=applysort.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="ss" select="//SortSelection"/>
  <xsl:variable name="ssState" select="string($ss/@STATE)"/>
  <xsl:variable name="back">
    <xsl:choose>
      <xsl:when test="$ss/@invokerPage"><xsl:value-of select="$ss/@invokerPage"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$ss/@returnHandler"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>

  <xsl:template match="/">
    <html>
      <head><title>Sort by several columns</title></head>
      <body>
        <h1>Sort by several columns</h1>
        <xsl:call-template name="messages"/>
        <table border="0" cellpadding="8">
          <tr valign="top">
            <td>
              <form method="post" action="xslt">
                <xsl:call-template name="hidden-fields">
                  <xsl:with-param name="state" select="$ssState"/>
                  <xsl:with-param name="event" select="'add'"/>
                </xsl:call-template>
                <b>Columns</b><br/>
                <xsl:for-each select="//AvailableProperties/Property[@selected = 'false']">
                  <input type="checkbox" name="AVALABLE_PROPERTY" value="{@alias}"/>
                  <xsl:value-of select="@label"/><br/>
                </xsl:for-each>
                <input type="submit" value="Add &#187;"/>
              </form>
            </td>
            <td>
              <form method="post" action="xslt">
                <xsl:call-template name="hidden-fields">
                  <xsl:with-param name="state" select="$ssState"/>
                </xsl:call-template>
                <b>Sort by</b><br/>
                <xsl:for-each select="//SelectedProperties/Property">
                  <input type="checkbox" name="SELECTED_PROPERTY" value="{@alias}">
                    <xsl:if test="@checked = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
                  </input>
                  <xsl:value-of select="@order"/>. <xsl:value-of select="@label"/>
                  <xsl:choose>
                    <xsl:when test="@direction = 'DESCENDING'"> (descending)</xsl:when>
                    <xsl:otherwise> (ascending)</xsl:otherwise>
                  </xsl:choose>
                  <br/>
                </xsl:for-each>
                <xsl:if test="//SelectedProperties/Property">
                  <button type="submit" name="EVENT" value="remove">&#171; Remove</button>
                  <button type="submit" name="EVENT" value="ascending">Ascending</button>
                  <button type="submit" name="EVENT" value="descending">Descending</button>
                  <button type="submit" name="EVENT" value="moveup">Up</button>
                  <button type="submit" name="EVENT" value="movedown">Down</button>
                </xsl:if>
              </form>
            </td>
          </tr>
        </table>
        <p>
          <a href="xslt?page={$back}&amp;EVENT=applysort&amp;STATE={$ssState}">Apply</a> |
          <a href="xslt?page={$back}&amp;EVENT=noop&amp;STATE={$ssState}">Cancel</a>
        </p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
