<?xml version="1.0" encoding="UTF-8"?>
<!--
  ItemSelectorPage: ItemSelectorComponent, a result list of the class a pointer points to
  (EVENT=init with CLS_NAME, STATE of the invoking page, invokerPage). Choosing a row sends
  EVENT=selectitem with OBJ_ID, which returns to the invoking page with applyitemselector; cancel
  returns with cancelitemselection.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:import href="include/ItemList.xsl"/>

  <xsl:variable name="sel" select="/PageData/ItemSelectorComponent"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Select an item</title></head>
      <body>
        <h1>Select an item</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$sel">
          <xsl:call-template name="item-list">
            <xsl:with-param name="results" select="$sel"/>
            <xsl:with-param name="mode" select="'link'"/>
            <xsl:with-param name="linkURL" select="concat($pageURL, '&amp;EVENT=selectitem&amp;OBJ_ID=')"/>
          </xsl:call-template>
          <xsl:call-template name="item-list-paging">
            <xsl:with-param name="results" select="$sel"/>
            <xsl:with-param name="pageURL" select="$pageURL"/>
          </xsl:call-template>
        </xsl:if>
        <p><a href="{concat($pageURL, '&amp;EVENT=cancel')}">Cancel</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
