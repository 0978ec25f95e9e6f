<?xml version="1.0" encoding="UTF-8"?>
<!--
  DashBoardPage: the organizer folders and their items (com.i2.ui.excalibur.DashBoardComponent).
  An item is launched with EVENT=<Item/@Event>&OBJ_ID=<Item/@Objectid>; a saved query also with
  EVENT=OA_SETUP_SEARCH (open the search form). Launches that work on the latest results
  (OA_EDIT, OA_NS_RESULTS, OA_EXPORT, OA_RUN_TOOL) are sent with the STATE of those results
  (Source/@STATE), the rows chosen in SELECTED_ROWS (e.g. 0,1) and, for OA_NS_RESULTS,
  targetSourceComponent=ResultsComponent; without results the dashboard asks for a search first.
  EVENT=refresh reads the folders again.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Dashboard</title></head>
      <body>
        <h1>Dashboard</h1>
        <p>
          <xsl:variable name="back" select="(//SessionInfo/@returnHandler)[last()]"/>
          <xsl:if test="$back"><a href="{$back}">Back</a> | </xsl:if>
          <a href="xslt?page=HomePage">Home</a> |
          <a href="{$pageURL}&amp;EVENT=refresh">Refresh</a>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="//DashBoard">
          <xsl:choose>
            <xsl:when test="Folder | Item | SavedQueries/Item">
              <ul>
                <xsl:apply-templates select="Folder | Item"/>
                <xsl:apply-templates select="SavedQueries"/>
              </ul>
            </xsl:when>
            <xsl:otherwise><p>The dashboard is empty.</p></xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Folder | SavedQueries">
    <li>
      <b><xsl:value-of select="@Label"/></b>
      <xsl:if test="Folder | Item">
        <ul><xsl:apply-templates select="Folder | Item"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <xsl:template match="Item">
    <li>
      <xsl:call-template name="item-link"/>
    </li>
  </xsl:template>

  <!-- The launch link of an Item (context node), used by ShortcutsPage.xsl as well. -->
  <xsl:template name="item-link">
    <xsl:variable name="onRows" select="@Event = 'OA_EDIT' or @Event = 'OA_NS_RESULTS' or @Event = 'OA_EXPORT' or @Event = 'OA_RUN_TOOL'"/>
    <xsl:choose>
      <xsl:when test="$onRows and //Source">
        <form method="get" action="xslt" style="display:inline">
          <input type="hidden" name="page" value="{$page}"/>
          <input type="hidden" name="STATE" value="{//Source/@STATE}"/>
          <input type="hidden" name="EVENT" value="{@Event}"/>
          <input type="hidden" name="OBJ_ID" value="{@Objectid}"/>
          <xsl:if test="@Event = 'OA_NS_RESULTS'">
            <input type="hidden" name="targetSourceComponent" value="ResultsComponent"/>
          </xsl:if>
          <input type="submit" value="{@Label}"/>
          rows of the latest results (first is 0, e.g. 0,1):
          <input type="text" name="SELECTED_ROWS" size="8"/>
        </form>
      </xsl:when>
      <xsl:when test="$onRows">
        <xsl:value-of select="@Label"/> (works on the rows of a result list: search first)
      </xsl:when>
      <xsl:when test="@Event">
        <a>
          <xsl:attribute name="href">
            <xsl:value-of select="concat($pageURL, '&amp;EVENT=', @Event, '&amp;OBJ_ID=', @Objectid)"/>
            <xsl:if test="@Event = 'OA_NS_RESULTS'">&amp;targetSourceComponent=ResultsComponent</xsl:if>
          </xsl:attribute>
          <xsl:value-of select="@Label"/>
        </a>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="@Label"/></xsl:otherwise>
    </xsl:choose>
    <xsl:if test="@SavedQuery = 'yes'">
      <xsl:text> (</xsl:text>
      <a href="{$pageURL}&amp;EVENT=OA_SETUP_SEARCH&amp;OBJ_ID={@Objectid}">search form</a>
      <xsl:text>)</xsl:text>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
