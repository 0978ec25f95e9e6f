<?xml version="1.0" encoding="UTF-8"?>
<!--
  PropertyInfoPage: information on a property, PropertyInformationComponent
  (PropertyInformationXMLData; the model comes from the session, PROPERTY_INFORMATION_MODEL).
  EVENT=changetab with TAB general, display, search or misc switches the tab.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="tab" select="/PageData/PropertyInformationComponent/Tab"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState, '&amp;EVENT=changetab&amp;TAB=')"/>

  <xsl:template match="/">
    <html>
      <head><title>Property <xsl:value-of select="$tab/@proplabel"/></title></head>
      <body>
        <h1>Property <xsl:value-of select="$tab/@proplabel"/></h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$tab">
          <p>
            <xsl:call-template name="tab-link"><xsl:with-param name="name" select="'general'"/><xsl:with-param name="label" select="'General'"/></xsl:call-template> |
            <xsl:call-template name="tab-link"><xsl:with-param name="name" select="'display'"/><xsl:with-param name="label" select="'Display'"/></xsl:call-template> |
            <xsl:call-template name="tab-link"><xsl:with-param name="name" select="'search'"/><xsl:with-param name="label" select="'Search'"/></xsl:call-template> |
            <xsl:call-template name="tab-link"><xsl:with-param name="name" select="'misc'"/><xsl:with-param name="label" select="'Other'"/></xsl:call-template>
          </p>
          <table border="1">
            <xsl:for-each select="$tab/Attribute">
              <tr>
                <th align="left"><xsl:value-of select="@displaylabel"/></th>
                <td>
                  <xsl:choose>
                    <xsl:when test="@displaytype = 'boolean' and @value = 'true'">yes</xsl:when>
                    <xsl:when test="@displaytype = 'boolean' and @value = 'false'">no</xsl:when>
                    <xsl:otherwise><xsl:value-of select="@value"/></xsl:otherwise>
                  </xsl:choose>
                </td>
              </tr>
            </xsl:for-each>
          </table>
          <xsl:if test="$tab/@helpUrl != ''">
            <p><a href="{$tab/@helpUrl}">Help</a></p>
          </xsl:if>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="tab-link">
    <xsl:param name="name"/>
    <xsl:param name="label"/>
    <xsl:choose>
      <xsl:when test="$tab/@tab = $name"><b><xsl:value-of select="$label"/></b></xsl:when>
      <xsl:otherwise><a href="{concat($pageURL, $name)}"><xsl:value-of select="$label"/></a></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>
