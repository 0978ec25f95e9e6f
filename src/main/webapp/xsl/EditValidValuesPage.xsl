<?xml version="1.0" encoding="UTF-8"?>
<!--
  EditValidValuesPage (and GroupEditValidValuesPage): the valid values of a property,
  ValidValuesComponent (ValidValuesXMLData; the model comes from the session, VALID_VALUES_MODEL).
  Events: search (VALID_VALUE_QUERY_TYPE V valid, E existing, Q qualified; SEARCH_VALUE,
  SEARCH_DESC), next, prev, jumptopage (DESTINATION_PAGE_NUMBER), count, showdescription,
  hidedescription, showpatterns, showvalues, ascsort / dscsort / nosort (SORTCONDITION value or
  description).
  A value is taken back to the page that opened the picker: the page named Destination/@destForm
  (the callers' views pass their page name as DEST_FORM_ID) with EVENT=applyvalidvalues and
  SELECTED_VALUE.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="vv" select="/PageData/ValidValuesComponent"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>
  <xsl:variable name="dest" select="$vv/Destination/@destForm"/>
  <xsl:variable name="applyURL" select="concat('xslt?page=', $dest, '&amp;EVENT=applyvalidvalues&amp;STATE=', $currentState, '&amp;SELECTED_VALUE=')"/>

  <xsl:template match="/">
    <html>
      <head><title>Valid values</title></head>
      <body>
        <h1>Valid values of <xsl:value-of select="$vv/*/@propertyLabel"/></h1>
        <xsl:call-template name="messages"/>
        <xsl:apply-templates select="$vv/EVV"/>
        <xsl:apply-templates select="$vv/RVV"/>
        <xsl:apply-templates select="$vv/PVV"/>
        <xsl:if test="$dest != ''">
          <p><a href="{concat('xslt?page=', $dest, '&amp;EVENT=refresh&amp;STATE=', $currentState)}">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="EVV">
    <form method="get" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'search'"/>
      </xsl:call-template>
      <p>
        <xsl:for-each select="QUERYTYPE">
          <label>
            <input type="radio" name="VALID_VALUE_QUERY_TYPE" value="{@value}">
              <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input>
            <xsl:choose>
              <xsl:when test="@value = 'V'">valid</xsl:when>
              <xsl:when test="@value = 'E'">existing</xsl:when>
              <xsl:otherwise>qualified</xsl:otherwise>
            </xsl:choose>
          </label>
        </xsl:for-each>
        Value: <input type="text" name="SEARCH_VALUE" value="{@searchpattern}"/>
        <xsl:if test="@showDescription = 'true'">
          Description: <input type="text" name="SEARCH_DESC" value="{@searchdescription}"/>
        </xsl:if>
        <input type="submit" value="Search"/>
      </p>
    </form>
    <p>
      Sort by value:
      <a href="{concat($pageURL, '&amp;EVENT=ascsort&amp;SORTCONDITION=value')}">ascending</a> |
      <a href="{concat($pageURL, '&amp;EVENT=dscsort&amp;SORTCONDITION=value')}">descending</a> |
      <a href="{concat($pageURL, '&amp;EVENT=nosort&amp;SORTCONDITION=value')}">none</a>
      <xsl:choose>
        <xsl:when test="@showDescription = 'true'">
          | <a href="{concat($pageURL, '&amp;EVENT=hidedescription')}">Hide descriptions</a>
        </xsl:when>
        <xsl:otherwise>
          | <a href="{concat($pageURL, '&amp;EVENT=showdescription')}">Show descriptions</a>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:if test="@hasPatterns = 'true'">
        | <a href="{concat($pageURL, '&amp;EVENT=showpatterns')}">Patterns</a>
      </xsl:if>
    </p>
    <table border="1">
      <tr>
        <th>Value</th>
        <xsl:if test="VVDATA/@desc"><th>Description</th></xsl:if>
      </tr>
      <xsl:for-each select="VVDATA[@value]">
        <tr>
          <td>
            <xsl:choose>
              <xsl:when test="$dest != ''">
                <a href="{concat($applyURL, @value)}"><xsl:value-of select="@label"/></a>
              </xsl:when>
              <xsl:otherwise><xsl:value-of select="@label"/></xsl:otherwise>
            </xsl:choose>
          </td>
          <xsl:if test="../VVDATA/@desc"><td><xsl:value-of select="@desc"/></td></xsl:if>
        </tr>
      </xsl:for-each>
    </table>
    <p>
      <xsl:value-of select="@startindex"/> - <xsl:value-of select="@endindex"/> of <xsl:value-of select="@numberOfItems"/>
      <xsl:if test="@totalpages &gt; 0"> (page <xsl:value-of select="@currentpagenumber"/> of <xsl:value-of select="@totalpages"/>)</xsl:if>
      <xsl:if test="@hasprevious = 'true'"> | <a href="{concat($pageURL, '&amp;EVENT=prev')}">Previous</a></xsl:if>
      <xsl:if test="@hasnext = 'true'"> | <a href="{concat($pageURL, '&amp;EVENT=next')}">Next</a></xsl:if>
      | <a href="{concat($pageURL, '&amp;EVENT=count')}">Count</a>
    </p>
    <form method="get" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'jumptopage'"/>
      </xsl:call-template>
      Go to page <input type="text" name="DESTINATION_PAGE_NUMBER" size="4" value=""/>
      <input type="submit" value="Go"/>
    </form>
  </xsl:template>

  <xsl:template match="RVV">
    <xsl:for-each select="VVDATA">
      <p>Valid range: <xsl:value-of select="@minimum"/> to <xsl:value-of select="@maximum"/></p>
    </xsl:for-each>
    <form method="get" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'search'"/>
      </xsl:call-template>
      <xsl:for-each select="QUERYTYPE">
        <label>
          <input type="radio" name="VALID_VALUE_QUERY_TYPE" value="{@value}">
            <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
          </input>
          <xsl:value-of select="@value"/>
        </label>
      </xsl:for-each>
      <input type="submit" value="Show range"/>
    </form>
    <p>Enter a value within the range in the field of the page.</p>
  </xsl:template>

  <xsl:template match="PVV">
    <table border="1">
      <tr><th>Pattern</th><th>Comment</th></tr>
      <xsl:for-each select="Pattern">
        <tr><td><xsl:value-of select="@value"/></td><td><xsl:value-of select="@desc"/></td></tr>
      </xsl:for-each>
    </table>
    <p><a href="{concat($pageURL, '&amp;EVENT=showvalues')}">Values</a></p>
  </xsl:template>

</xsl:stylesheet>
