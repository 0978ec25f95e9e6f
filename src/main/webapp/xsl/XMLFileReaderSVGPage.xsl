<?xml version="1.0" encoding="UTF-8"?>
<!--
  XMLFileReaderSVGPage: the XML file of XMLFileReaderPage (handler XMLFileReaderComponent,
  parameter File, default test.xml) drawn as an SVG image, one line per element, indented by
  depth. The page is defined with format="svg", so SVGFormat sends it as image/svg+xml.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg">

  <xsl:output method="xml" encoding="UTF-8" media-type="image/svg+xml"/>

  <xsl:template match="/">
    <xsl:variable name="elements" select="//XMLFileReaderComponent//*[not(self::Error)]"/>
    <svg width="640" height="{40 + 20 * count($elements)}">
      <text x="10" y="20" font-family="sans-serif" font-weight="bold">XML file</text>
      <xsl:for-each select="$elements">
        <!-- PageData and XMLFileReaderComponent are the ancestors of the file's root element -->
        <text x="{10 + 20 * (count(ancestor::*) - 2)}" y="{40 + 20 * (position() - 1)}"
            font-family="sans-serif" font-size="14">
          <xsl:value-of select="name()"/>
          <xsl:for-each select="@*">
            <xsl:text> </xsl:text><xsl:value-of select="name()"/><xsl:text>="</xsl:text>
            <xsl:value-of select="."/><xsl:text>"</xsl:text>
          </xsl:for-each>
          <xsl:if test="normalize-space(text()) != ''">
            <xsl:text>: </xsl:text><xsl:value-of select="normalize-space(text())"/>
          </xsl:if>
        </text>
      </xsl:for-each>
    </svg>
  </xsl:template>

</xsl:stylesheet>
