<?xml version="1.0" encoding="UTF-8"?>
<!--
  UnitTestPage: the recorded scenarios (handler AllUnitTest). Each scenario file holds the page
  requests of one recording: PageRequest (@page) with param (@name, @value) children. Each request
  can be sent again with its button.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <html>
      <head><title>Recorded scenarios</title></head>
      <body>
        <h1>Recorded scenarios</h1>
        <xsl:call-template name="messages"/>
        <p>
          <a href="xslt?cmd=startrecording">Start recording</a> |
          <a href="xslt?cmd=saverecording">Save recording</a>
        </p>
        <xsl:choose>
          <xsl:when test="//Scenarios/Scenario">
            <xsl:apply-templates select="//Scenarios/Scenario"/>
          </xsl:when>
          <xsl:otherwise>
            <p>No scenario has been saved.</p>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Scenario">
    <div class="scenario">
      <h2><xsl:value-of select="@filename"/></h2>
      <ol>
        <xsl:for-each select="PageRequest">
          <li>
            <form method="get" action="xslt">
              <xsl:for-each select="param">
                <input type="hidden" name="{@name}" value="{@value}"/>
              </xsl:for-each>
              <input type="submit" value="{@page}"/>
              <xsl:for-each select="param[@name != 'page']">
                <xsl:text> </xsl:text>
                <span class="param"><xsl:value-of select="@name"/>=<xsl:value-of select="@value"/></span>
              </xsl:for-each>
            </form>
          </li>
        </xsl:for-each>
      </ol>
    </div>
  </xsl:template>

</xsl:stylesheet>
