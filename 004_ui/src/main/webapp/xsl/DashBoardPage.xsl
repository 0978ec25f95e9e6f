<?xml version="1.0" encoding="UTF-8"?>
<!--
  DashBoardPage: the organizer folders and their items (com.i2.ui.excalibur.DashBoardComponent).
  An item is launched with EVENT=<Item/@Event>&OBJ_ID=<Item/@Objectid> (OA_NS_RESULTS also with
  targetSourceComponent, the results component whose rows it works on); a saved query also with
  EVENT=OA_SETUP_SEARCH (open the search form). EVENT=refresh reads the folders again.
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
    <xsl:choose>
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
