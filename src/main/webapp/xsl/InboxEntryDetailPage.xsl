<?xml version="1.0" encoding="UTF-8"?>
<!--
  InboxEntryDetailPage: one inbox entry (com.i2.ui.corealerts.user.InboxEntryDetailComponent),
  opened with EVENT=load&LOG_ID=<log id>&invokerPage=<page to go back to>. Shows the message and
  the values of the item that raised the alert; links forward the entry or go back.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/InboxEntryDetailComponent"/>
  <xsl:variable name="entry" select="$root/InboxEntry"/>
  <xsl:variable name="back" select="$root/SessionInfo/@returnHandler"/>

  <xsl:template match="/">
    <html>
      <head><title>Alert</title></head>
      <body>
        <h1>Alert <xsl:value-of select="$entry/@alertname"/></h1>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="$entry/@found = 'true'">
            <table border="1" cellpadding="2">
              <tr><td>Alert</td><td><xsl:value-of select="$entry/@alertname"/></td></tr>
              <tr><td>Status</td><td><xsl:value-of select="$entry/@status"/></td></tr>
              <tr>
                <td>Priority</td>
                <td>
                  <xsl:choose>
                    <xsl:when test="$entry/@urgent = 'true'"><b><xsl:value-of select="$entry/@priority"/></b></xsl:when>
                    <xsl:otherwise><xsl:value-of select="$entry/@priority"/></xsl:otherwise>
                  </xsl:choose>
                </td>
              </tr>
              <tr><td>Date</td><td><xsl:value-of select="$entry/@date"/></td></tr>
              <tr><td>Message</td><td><xsl:value-of select="$entry/Message"/></td></tr>
            </table>
            <xsl:if test="$entry/Detail">
              <h2>
                Item
                <xsl:if test="$entry/Detail/@class"> of <xsl:value-of select="$entry/Detail/@class"/></xsl:if>
              </h2>
              <table border="1" cellpadding="2">
                <tr><th>Property</th><th>Value</th></tr>
                <xsl:for-each select="$entry/Detail/Property">
                  <tr><td><xsl:value-of select="@label"/></td><td><xsl:value-of select="@value"/></td></tr>
                </xsl:for-each>
              </table>
            </xsl:if>
            <xsl:if test="$entry/DetailText">
              <h2>Detail</h2>
              <pre><xsl:value-of select="$entry/DetailText"/></pre>
            </xsl:if>
            <p>
              <a href="xslt?page={$root/SessionInfo/@forwardPage}&amp;EVENT=load&amp;SELECTED_LOGID={$entry/@log_id}&amp;SELECTED_ALERTS={$entry/@alertdefname}&amp;invokerPage={$back}">Forward</a>
            </p>
          </xsl:when>
          <xsl:otherwise>
            <p>There is no inbox entry <xsl:value-of select="$entry/@log_id"/>.</p>
          </xsl:otherwise>
        </xsl:choose>
        <p><a href="xslt?page={$back}&amp;EVENT=refresh">Back</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
