<?xml version="1.0" encoding="UTF-8"?>
<!--
  PrintPage: the items to print, one after the other (com.i2.ui.excalibur.PrintComponent,
  PrintXMLData). EVENT=load shows the items the results, edit or group edit page left in the
  session; showSysProps=true|false shows or hides the system properties.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:param name="showSysProps"/>

  <xsl:template match="/">
    <html>
      <head><title>Print</title></head>
      <body>
        <xsl:call-template name="messages"/>
        <p>
          <a href="javascript:window.print()">Print</a>
          <xsl:text> | </xsl:text>
          <xsl:choose>
            <xsl:when test="$showSysProps = 'true'">
              <a href="xslt?page={$page}&amp;EVENT=load&amp;showSysProps=false">Hide system properties</a>
            </xsl:when>
            <xsl:otherwise>
              <a href="xslt?page={$page}&amp;EVENT=load&amp;showSysProps=true">Show system properties</a>
            </xsl:otherwise>
          </xsl:choose>
        </p>
        <xsl:if test="not(//Item)">
          <p>No items to print.</p>
        </xsl:if>
        <xsl:for-each select="//Item">
          <h2>Item <xsl:value-of select="@objectid"/></h2>
          <table border="1" class="printItem">
            <xsl:for-each select=".//Property">
              <tr>
                <th align="left">
                  <xsl:if test="@depth"><xsl:attribute name="style">padding-left: <xsl:value-of select="@depth"/>em</xsl:attribute></xsl:if>
                  <xsl:value-of select="Name"/>
                </th>
                <td>
                  <xsl:for-each select="Value/node()">
                    <xsl:choose>
                      <xsl:when test="self::BR"><br/></xsl:when>
                      <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
                    </xsl:choose>
                  </xsl:for-each>
                  <xsl:if test="Uom"><xsl:text> </xsl:text><xsl:value-of select="Uom"/></xsl:if>
                </td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
