<?xml version="1.0" encoding="UTF-8"?>
<!--
  OWCPage: the spreadsheet view of a result list (com.i2.ui.excalibur.OWCComponent, OWCXMLData):
  the header Row of column labels, then one Row per item of the list's current page.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="returnPage" select="string(//OWCComponent/SessionInfo/@returnHandler)"/>
    <html>
      <head><title>Spreadsheet</title></head>
      <body>
        <h1>Spreadsheet</h1>
        <xsl:call-template name="messages"/>
        <table border="1" id="spreadsheet">
          <xsl:for-each select="//OWC/Row">
            <tr>
              <xsl:for-each select="Cell">
                <xsl:choose>
                  <xsl:when test="../@header = 'true'">
                    <th><xsl:value-of select="@value"/></th>
                  </xsl:when>
                  <xsl:otherwise>
                    <td>
                      <xsl:if test="@displaytype = 'INTEGER' or @displaytype = 'FLOAT'">
                        <xsl:attribute name="align">right</xsl:attribute>
                      </xsl:if>
                      <xsl:value-of select="@value"/>
                    </td>
                  </xsl:otherwise>
                </xsl:choose>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
        <p><xsl:value-of select="count(//OWC/Row[not(@header = 'true')])"/> row(s)</p>
        <xsl:if test="$returnPage != '' and $returnPage != 'null'">
          <p><a href="xslt?page={$returnPage}&amp;EVENT=noop&amp;STATE={$currentState}">Back to the results</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
