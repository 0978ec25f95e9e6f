<?xml version="1.0" encoding="UTF-8"?>
<!--
  Shared templates of the page views. A view imports it with
      <xsl:import href="common/common.xsl"/>
  and calls, inside its HTML body:
      <xsl:call-template name="messages"/>       the alerts (Alerts/Alert, Alerts/Exception) and
                                                 errors (Error) of the page XML
      <xsl:call-template name="hidden-fields">   inside a form: hidden fields page, STATE, EVENT
        <xsl:with-param name="event" select="'init'"/>   (optional parameters: pageName, state,
      </xsl:call-template>                                event; they default to the current page
                                                          and state, and no event)
  The request parameters arrive as stylesheet parameters; page, STATE and EVENT are declared here.
  The page XML has the root element PageData, with one element per handler (its simple class name).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:param name="page"/>
  <xsl:param name="STATE"/>
  <xsl:param name="EVENT"/>

  <!-- The current state: the one the handlers wrote (SessionInfo/@STATE), else the request's. -->
  <xsl:variable name="currentState">
    <xsl:choose>
      <xsl:when test="//SessionInfo/@STATE"><xsl:value-of select="(//SessionInfo/@STATE)[last()]"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$STATE"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>

  <xsl:template name="messages">
    <xsl:for-each select="//Alerts">
      <div class="alerts">
        <xsl:for-each select="Alert">
          <p>
            <xsl:attribute name="class">
              <xsl:choose>
                <xsl:when test="../@error = 'true'">error</xsl:when>
                <xsl:otherwise>alert</xsl:otherwise>
              </xsl:choose>
            </xsl:attribute>
            <xsl:value-of select="."/>
          </p>
        </xsl:for-each>
        <xsl:for-each select="Exception">
          <p class="error"><xsl:value-of select="@class"/>: <xsl:value-of select="."/></p>
        </xsl:for-each>
      </div>
    </xsl:for-each>
    <xsl:if test="//Error">
      <div class="errors">
        <xsl:for-each select="//Error">
          <p class="error"><xsl:value-of select="@class"/>: <xsl:value-of select="."/></p>
        </xsl:for-each>
      </div>
    </xsl:if>
  </xsl:template>

  <xsl:template name="hidden-fields">
    <xsl:param name="pageName" select="$page"/>
    <xsl:param name="state" select="string($currentState)"/>
    <xsl:param name="event" select="''"/>
    <input type="hidden" name="page" value="{$pageName}"/>
    <xsl:if test="$state != ''">
      <input type="hidden" name="STATE" value="{$state}"/>
    </xsl:if>
    <xsl:if test="$event != ''">
      <input type="hidden" name="EVENT" value="{$event}"/>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
