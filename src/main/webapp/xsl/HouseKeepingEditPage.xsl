<?xml version="1.0" encoding="UTF-8"?>
<!--
  HouseKeepingEditPage: the schedule of a housekeeping timer agent
  (com.i2.ui.corealerts.admin.HouseKeepingEditPageComponent). OBJ_ID=<S_TMA_CLASS object> opens an
  agent; without it the page lists the agents. EVENT=modify saves FREQUENCY (monthly|weekly|daily)
  with TIMER_DAY (day of the month or of the week), TIMER_YEAR, TIMER_HOUR, TIMER_MINUTE,
  TIMER_START_TIME and TIMER_END_TIME (in the user's date format), TIMER_TIMEZONE,
  TIMER_EMAILSTATUS, TIMER_EMAIL and TIMER_STATUS; an empty field keeps the stored value.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/HouseKeepingEditPageComponent"/>
  <xsl:variable name="agent" select="$root/TimerAgent"/>
  <xsl:variable name="thisPage">
    <xsl:choose>
      <xsl:when test="$root/SessionInfo/@page"><xsl:value-of select="$root/SessionInfo/@page"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$page"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>

  <xsl:template match="/">
    <html>
      <head><title>Housekeeping</title></head>
      <body>
        <h1>Housekeeping</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$agent">
          <h2>Timer agent <xsl:value-of select="$agent/@name"/></h2>
          <table border="1" cellpadding="2">
            <tr><th>Property</th><th>Value</th></tr>
            <xsl:for-each select="$agent/Property">
              <tr><td><xsl:value-of select="@label"/></td><td><xsl:value-of select="."/></td></tr>
            </xsl:for-each>
          </table>
          <xsl:choose>
            <xsl:when test="$agent/@hasagent = 'true'"><xsl:call-template name="edit-form"/></xsl:when>
            <xsl:otherwise><p>This timer agent cannot be edited.</p></xsl:otherwise>
          </xsl:choose>
        </xsl:if>
        <h2>Timer agents</h2>
        <xsl:choose>
          <xsl:when test="$root/TimerAgents/Agent">
            <ul>
              <xsl:for-each select="$root/TimerAgents/Agent">
                <li>
                  <a href="xslt?page={$thisPage}&amp;OBJ_ID={@objid}"><xsl:value-of select="@name"/></a>
                  <xsl:if test="@selected = 'true'"> (shown)</xsl:if>
                </li>
              </xsl:for-each>
            </ul>
          </xsl:when>
          <xsl:otherwise><p>There are no timer agents.</p></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="edit-form">
    <h2>Change the schedule</h2>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="pageName" select="$thisPage"/>
        <xsl:with-param name="event" select="'modify'"/>
      </xsl:call-template>
      <table>
        <tr>
          <td>Runs</td>
          <td>
            <select name="FREQUENCY">
              <option value="daily">daily</option>
              <option value="weekly">weekly</option>
              <option value="monthly">monthly</option>
            </select>
            on day <input type="text" name="TIMER_DAY" size="3"/> (of the week or of the month)
          </td>
        </tr>
        <tr><td>Year</td><td><input type="text" name="TIMER_YEAR" size="5"/></td></tr>
        <tr><td>Hour</td><td><input type="text" name="TIMER_HOUR" size="3"/></td></tr>
        <tr><td>Minute</td><td><input type="text" name="TIMER_MINUTE" size="3"/></td></tr>
        <tr>
          <td>From</td>
          <td><input type="text" name="TIMER_START_TIME" size="12"/> (<xsl:value-of select="$agent/@dateformat"/>)</td>
        </tr>
        <tr>
          <td>Until</td>
          <td><input type="text" name="TIMER_END_TIME" size="12"/> (<xsl:value-of select="$agent/@dateformat"/>)</td>
        </tr>
        <tr><td>Time zone</td><td><input type="text" name="TIMER_TIMEZONE" size="20"/></td></tr>
        <tr>
          <td>Send e-mail</td>
          <td>
            <select name="TIMER_EMAILSTATUS">
              <option value="">(unchanged)</option>
              <xsl:for-each select="$root/EmailStatuses/Status">
                <option value="{@name}"><xsl:value-of select="@name"/></option>
              </xsl:for-each>
            </select>
            to <input type="text" name="TIMER_EMAIL" size="30"/>
          </td>
        </tr>
        <tr>
          <td>Status</td>
          <td>
            <select name="TIMER_STATUS">
              <option value="">(unchanged)</option>
              <xsl:for-each select="$root/TimerStatuses/Status">
                <option value="{@name}"><xsl:value-of select="@name"/></option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
      </table>
      <input type="submit" value="Save"/>
    </form>
  </xsl:template>

</xsl:stylesheet>
