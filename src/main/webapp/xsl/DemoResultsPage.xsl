<?xml version="1.0" encoding="UTF-8"?>
<!--
  DemoResultsPage, MyResultsPage and TestResultsPage: the result lists of the demo components
  (com.i2.ui.excalibur.demo): DemoResultsPageComponent lists the users with a quantity per row,
  MyResultsComponent the classes, TestResultsComponent the class properties. Opened with
  EVENT=load; the events are those of ResultsPage, sent to the page's component
  (invokedComponent). The templates are ResultsPage.xsl's.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="ResultsPage.xsl"/>

  <!-- the page's results component, whatever its name -->
  <xsl:variable name="rc" select="/PageData/*[XDItemSet][1]"/>

  <xsl:template match="/">
    <html>
      <head><title>Results</title></head>
      <body>
        <h1>
          <xsl:value-of select="$form/@originalclasslabel"/>
          <xsl:text> &#8212; </xsl:text>
          <xsl:value-of select="$form/@formdisplaylabel"/>
        </h1>
        <p><a href="xslt?page=HomePage">Home</a></p>
        <xsl:call-template name="messages"/>
        <xsl:call-template name="tabs"/>
        <xsl:call-template name="hidden-columns"/>
        <xsl:if test="$rc">
          <form method="post" action="xslt" name="results">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$rState}"/>
            <input type="hidden" name="invokedComponent" value="{name($rc)}"/>
            <input type="hidden" name="TARGET_PAGE" value="{$page}"/>
            <input type="hidden" name="DEST_FORM_ID" value="results"/>
            <xsl:call-template name="paging"/>
            <xsl:call-template name="table"/>
            <xsl:call-template name="column-tools"/>
            <xsl:call-template name="form-tools"/>
            <xsl:call-template name="selection-tools"/>
          </form>
          <xsl:if test="$rc/Quantities/Quantity">
            <h2>Quantities</h2>
            <table border="1" cellpadding="3">
              <tr><th>Row</th><th><xsl:value-of select="$form/XDFormProperty[1]/@label"/></th><th>Quantity</th></tr>
              <xsl:for-each select="$rc/Quantities/Quantity">
                <xsl:variable name="row" select="@row"/>
                <tr>
                  <td><xsl:value-of select="$row + 1"/></td>
                  <td><xsl:value-of select="$items/Row[@row_id = $row]/Col[1]"/></td>
                  <td><xsl:value-of select="."/></td>
                </tr>
              </xsl:for-each>
            </table>
          </xsl:if>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
