<?xml version="1.0" encoding="UTF-8"?>
<!--
  ComparePage: items side by side (com.i2.ui.excalibur.CompareComponent, CompareDetailsXMLData),
  one column per Item, one row per property of the first item. Events: switch (compare_itemid:
  show that item's details below), remove (compare_itemid, several: the ticked items), close.
  ItemDetailsPage (CompareDetailsComponent) uses the same view without the compare actions.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="details" select="//CompareWindowDetails"/>
    <xsl:variable name="compare" select="boolean(//CompareComponent)"/>
    <html>
      <head><title><xsl:choose><xsl:when test="$compare">Compare items</xsl:when><xsl:otherwise>Item details</xsl:otherwise></xsl:choose></title></head>
      <body>
        <h1><xsl:choose><xsl:when test="$compare">Compare items</xsl:when><xsl:otherwise>Item details</xsl:otherwise></xsl:choose></h1>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="$details/@isCompareCancelled = 'true'">
            <p id="compareClosed">The compare window is closed.</p>
          </xsl:when>
          <xsl:when test="$details">
            <p><xsl:value-of select="$details/@numItemsToDisplay"/> item(s)</p>
            <form method="post" action="xslt">
              <xsl:call-template name="hidden-fields">
                <xsl:with-param name="event" select="'remove'"/>
              </xsl:call-template>
              <table border="1" id="compareTable">
                <tr>
                  <th>Property</th>
                  <xsl:for-each select="//Item">
                    <th>
                      <xsl:if test="$compare">
                        <input type="checkbox" name="compare_itemid" value="{@objectid}"/>
                        <xsl:text> </xsl:text>
                        <a href="xslt?page={$page}&amp;EVENT=switch&amp;STATE={$currentState}&amp;compare_itemid={@objectid}">
                          <xsl:value-of select="@objectid"/>
                        </a>
                      </xsl:if>
                      <xsl:if test="not($compare)"><xsl:value-of select="@objectid"/></xsl:if>
                      <xsl:if test="@selected = 'yes'"> (selected)</xsl:if>
                    </th>
                  </xsl:for-each>
                </tr>
                <xsl:for-each select="(//Item)[1]//Property">
                  <xsl:variable name="p" select="position()"/>
                  <tr>
                    <td>
                      <xsl:if test="@depth"><xsl:attribute name="style">padding-left: <xsl:value-of select="@depth"/>em</xsl:attribute></xsl:if>
                      <xsl:value-of select="Name"/>
                    </td>
                    <xsl:for-each select="//Item">
                      <xsl:variable name="property" select="(.//Property)[$p]"/>
                      <td>
                        <xsl:if test="$property/@pointer = 'no'">
                          <xsl:call-template name="value">
                            <xsl:with-param name="property" select="$property"/>
                          </xsl:call-template>
                        </xsl:if>
                      </td>
                    </xsl:for-each>
                  </tr>
                </xsl:for-each>
              </table>
              <xsl:if test="$compare">
                <p>
                  <input type="submit" value="Remove ticked items"/>
                  <xsl:text> </xsl:text>
                  <a href="xslt?page={$page}&amp;EVENT=close&amp;STATE={$currentState}">Close</a>
                </p>
              </xsl:if>
            </form>
            <xsl:for-each select="//Item[@selected = 'yes']">
              <h2>Details of <xsl:value-of select="@objectid"/></h2>
              <table border="1" id="selectedItem">
                <xsl:for-each select=".//Property">
                  <tr>
                    <td>
                      <xsl:if test="@depth"><xsl:attribute name="style">padding-left: <xsl:value-of select="@depth"/>em</xsl:attribute></xsl:if>
                      <xsl:value-of select="Name"/>
                    </td>
                    <td>
                      <xsl:if test="@pointer = 'no'">
                        <xsl:call-template name="value">
                          <xsl:with-param name="property" select="."/>
                        </xsl:call-template>
                      </xsl:if>
                    </td>
                  </tr>
                </xsl:for-each>
              </table>
            </xsl:for-each>
          </xsl:when>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- A value with its unit; multi-line values hold BR elements, pictures and URLs are links. -->
  <xsl:template name="value">
    <xsl:param name="property"/>
    <xsl:choose>
      <xsl:when test="$property/@isPicture = 'yes' and string($property/Value) != ''">
        <img src="{$property/Value}" alt="{$property/Name}"/>
      </xsl:when>
      <xsl:when test="$property/@isUrl = 'yes' and string($property/Value) != ''">
        <a href="{$property/Value}"><xsl:value-of select="$property/Value"/></a>
      </xsl:when>
      <xsl:otherwise>
        <xsl:for-each select="$property/Value/node()">
          <xsl:choose>
            <xsl:when test="self::BR"><br/></xsl:when>
            <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:if test="$property/Uom">
      <xsl:text> </xsl:text><xsl:value-of select="$property/Uom"/>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
