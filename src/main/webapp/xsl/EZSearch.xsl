<?xml version="1.0" encoding="UTF-8"?>
<!--
  The quick (EZ) search box (com.i2.ui.excalibur.EZSearchComponent), imported by the pages that run
  that component after their main one (CategoryBrowserPage, ResultsPage). It posts
  EVENT=doezsearch with SEARCH_FOR, the box's STATE and invokedComponent=EZSearchComponent (so
  the page's other components leave the event alone); the matches open on ResultsPage.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template name="ezsearch">
    <xsl:for-each select="//EZSearch">
      <form method="get" action="xslt">
        <input type="hidden" name="page" value="{$page}"/>
        <input type="hidden" name="STATE" value="{@STATE}"/>
        <input type="hidden" name="EVENT" value="doezsearch"/>
        <input type="hidden" name="invokedComponent" value="EZSearchComponent"/>
        <xsl:text>Quick search in </xsl:text>
        <b><xsl:value-of select="@classLabel"/></b>
        <xsl:if test="@viewName"> (<xsl:value-of select="@viewName"/>)</xsl:if>
        <xsl:text>: </xsl:text>
        <input type="text" name="SEARCH_FOR" value="{@searchString}" size="30"/>
        <input type="submit" value="Search"/>
      </form>
    </xsl:for-each>
  </xsl:template>

</xsl:stylesheet>
