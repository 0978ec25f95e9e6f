<?xml version="1.0" encoding="UTF-8"?>
<!--
  DemoPowerSearchPage: the power search of the demo
  (com.i2.ui.excalibur.demo.DemoPowerSearchComponent) and its results on the same page. Opened
  with EVENT=load&CLS_NAME=<class DB name> (both components load the class); the form's
  EVENT=search (criteria s_<alias>, b_<alias>, u_<alias>) hands the matches to the page's
  ResultsComponent (redirect to EVENT=refresh&invokedComponent=ResultsComponent). The templates
  are those of PowerSearchPage.xsl and ResultsPage.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="ResultsPage.xsl"/>
  <xsl:import href="PowerSearchPage.xsl"/>

  <xsl:variable name="ps" select="//DemoPowerSearchComponent"/>

  <xsl:template match="/">
    <html>
      <head><title>Power search and results</title></head>
      <body>
        <h1>Search <xsl:value-of select="$cls/@Label"/></h1>
        <p><a href="xslt?page=HomePage">Home</a></p>
        <xsl:call-template name="messages"/>
        <xsl:if test="$cls">
          <form method="post" action="xslt" name="powersearch">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$psState}"/>
            <input type="hidden" name="invokedComponent" value="DemoPowerSearchComponent"/>
            <table border="1" cellpadding="3">
              <xsl:apply-templates select="$cls/DBProperty">
                <xsl:with-param name="indent" select="''"/>
              </xsl:apply-templates>
            </table>
            <p>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'search'"/><xsl:with-param name="label" select="'Search'"/></xsl:call-template>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'clearvalues'"/><xsl:with-param name="label" select="'Clear'"/></xsl:call-template>
            </p>
          </form>
        </xsl:if>
        <xsl:if test="$rc">
          <h2>Results</h2>
          <form method="post" action="xslt" name="results">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$rState}"/>
            <input type="hidden" name="invokedComponent" value="ResultsComponent"/>
            <xsl:call-template name="paging"/>
            <xsl:call-template name="table"/>
          </form>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
