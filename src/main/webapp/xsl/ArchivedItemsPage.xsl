<?xml version="1.0" encoding="UTF-8"?>
<!--
  ArchivedItemsPage: the connected user's archived alerts
  (com.i2.ui.corealerts.user.ArchivedItemsComponent, a results component over S_AAR_CLASS),
  opened with EVENT=load&invokerPage=<page to go back to>. Paging: EVENT=next|previous.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/ArchivedItemsComponent"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Archived alerts</title></head>
      <body>
        <h1>Archived alerts</h1>
        <p>
          <a href="xslt?page=AlertHomePage&amp;EVENT=changeview&amp;VIEW=inbox">Inbox</a> |
          <a href="xslt?page=HomePage">Home</a>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:variable name="set" select="$root/XDItemSet"/>
        <xsl:choose>
          <xsl:when test="$set/Row">
            <table border="1" cellpadding="2">
              <tr>
                <xsl:for-each select="$root/XDForm/XDFormProperty">
                  <th><xsl:value-of select="@label"/></th>
                </xsl:for-each>
              </tr>
              <xsl:for-each select="$set/Row">
                <tr>
                  <xsl:for-each select="Col">
                    <td>
                      <xsl:choose>
                        <xsl:when test="ColumnValue"><xsl:value-of select="ColumnValue"/></xsl:when>
                        <xsl:when test="@actualValue"><xsl:value-of select="@actualValue"/></xsl:when>
                        <xsl:otherwise><xsl:value-of select="text()"/></xsl:otherwise>
                      </xsl:choose>
                    </td>
                  </xsl:for-each>
                </tr>
              </xsl:for-each>
            </table>
            <p>
              <xsl:if test="$set/@startindex">
                Items <xsl:value-of select="$set/@startindex"/> to <xsl:value-of select="$set/@endindex"/>
                of <xsl:value-of select="$root/NumberOfItems"/>
                <xsl:text> </xsl:text>
              </xsl:if>
              <xsl:if test="$set/@hasprevious = 'true'"><a href="{$pageURL}&amp;EVENT=previous">Previous</a> </xsl:if>
              <xsl:if test="$set/@hasnext = 'true'"><a href="{$pageURL}&amp;EVENT=next">Next</a></xsl:if>
            </p>
          </xsl:when>
          <xsl:otherwise><p>The archive is empty.</p></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
