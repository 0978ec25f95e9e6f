<?xml version="1.0" encoding="UTF-8"?>
<!--
  XMLFileReaderPage: an XML file of the web application's xml folder, copied into the page by
  XMLFileReaderComponent (parameter File, default test.xml), shown as a tree.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:param name="File"/>

  <xsl:template match="/">
    <html>
      <head><title>XML file</title></head>
      <body>
        <h1>XML file</h1>
        <form method="get" action="xslt">
          <xsl:call-template name="hidden-fields"/>
          File (in the xml folder): <input type="text" name="File" value="{$File}"/>
          <input type="submit" value="Show"/>
        </form>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="//XMLFileReaderComponent">
          <ul class="xml">
            <xsl:apply-templates select="*" mode="tree"/>
          </ul>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*" mode="tree">
    <li>
      <b><xsl:value-of select="name()"/></b>
      <xsl:for-each select="@*">
        <xsl:text> </xsl:text><xsl:value-of select="name()"/><xsl:text>="</xsl:text>
        <xsl:value-of select="."/><xsl:text>"</xsl:text>
      </xsl:for-each>
      <xsl:if test="normalize-space(text()) != ''">
        <xsl:text>: </xsl:text>
        <xsl:for-each select="text()"><xsl:value-of select="normalize-space(.)"/></xsl:for-each>
      </xsl:if>
      <xsl:if test="*">
        <ul><xsl:apply-templates select="*" mode="tree"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <xsl:template match="Error" mode="tree"/>

</xsl:stylesheet>
