<?xml version="1.0" encoding="UTF-8"?>
<!--
  The UI tag library of XalanXSLFormat: with Format.XSLTParser=xalan and Format.XalanNodeSet=false,
  XalanXSLFormat compiles <PageController.StylesheetPath>/common/my_i2uitaglib.xsl when it is
  made (the path is used as it stands, so StylesheetPath must then be absolute). It is meant as
  a second pass over a transformed page; this one copies the page unchanged.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
