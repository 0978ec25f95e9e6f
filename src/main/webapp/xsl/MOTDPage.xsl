<?xml version="1.0" encoding="UTF-8"?>
<!--
  MOTDPage: the messages of the day, one at a time (com.i2.ui.excalibur.MOTDHandler).
  Without an event the first message is shown; EVENT=next shows the next one (after the last
  it goes on to the home page), EVENT=close goes to the home page at once.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <html>
      <head><title>Message of the day</title></head>
      <body>
        <h1>Message of the day</h1>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="//MOTD">
          <xsl:for-each select="Message">
            <p><a href="{@url}" target="_blank"><xsl:value-of select="@url"/></a></p>
            <iframe src="{@url}" width="100%" height="400"></iframe>
          </xsl:for-each>
          <p>
            <xsl:choose>
              <xsl:when test="@hasNext = 'true'">
                <a href="xslt?page={$page}&amp;EVENT=next">Next message</a> |
                <a href="xslt?page={$page}&amp;EVENT=close">Skip the rest</a>
              </xsl:when>
              <xsl:otherwise>
                <a href="xslt?page={$page}&amp;EVENT=next">Continue</a>
              </xsl:otherwise>
            </xsl:choose>
          </p>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
