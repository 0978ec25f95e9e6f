<?xml version="1.0" encoding="UTF-8"?>
<!--
  DemoCategoryBrowserPage: the category browser of the demo
  (com.i2.ui.excalibur.demo.DemoCategoryBrowserComponent, events as CategoryBrowserPage's) and
  below it the catalogue's classes that its init lists for the page's ResultsComponent (paging:
  EVENT=next / previous with invokedComponent=ResultsComponent). The templates are those of
  CategoryBrowserPage.xsl and ResultsPage.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="ResultsPage.xsl"/>
  <xsl:import href="CategoryBrowserPage.xsl"/>

  <xsl:template match="/">
    <html>
      <head><title>Categories and classes</title></head>
      <body>
        <h1>Categories</h1>
        <p><a href="xslt?page=HomePage">Home</a></p>
        <xsl:call-template name="messages"/>
        <xsl:call-template name="options"/>
        <xsl:choose>
          <xsl:when test="$cats/@view = 'picture'"><xsl:call-template name="picture-view"/></xsl:when>
          <xsl:when test="$cats/@view = 'index'"><xsl:call-template name="index-view"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="tree-view"/></xsl:otherwise>
        </xsl:choose>
        <xsl:for-each select="$cats/CurrentClass">
          <h2>
            <xsl:value-of select="@label"/>
            <xsl:if test="@type = 'FOLDER'"> (folder)</xsl:if>
          </h2>
          <xsl:call-template name="class-actions"/>
        </xsl:for-each>
        <xsl:if test="$rc">
          <h2><xsl:value-of select="$form/@originalclasslabel"/></h2>
          <form method="post" action="xslt" name="results">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$rState}"/>
            <input type="hidden" name="invokedComponent" value="ResultsComponent"/>
            <p>
              <xsl:text>Items </xsl:text>
              <xsl:value-of select="$items/@startindex"/>&#8211;<xsl:value-of select="$items/@endindex"/>
              <xsl:text> </xsl:text>
              <xsl:if test="$items/@hasprevious = 'true'">
                <xsl:call-template name="button"><xsl:with-param name="event" select="'previous'"/><xsl:with-param name="label" select="'&#171; Previous'"/></xsl:call-template>
              </xsl:if>
              <xsl:if test="$items/@hasnext = 'true'">
                <xsl:call-template name="button"><xsl:with-param name="event" select="'next'"/><xsl:with-param name="label" select="'Next &#187;'"/></xsl:call-template>
              </xsl:if>
            </p>
            <xsl:call-template name="table"/>
          </form>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
