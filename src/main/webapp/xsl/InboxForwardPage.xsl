<?xml version="1.0" encoding="UTF-8"?>
<!--
  InboxForwardPage: forwards inbox entries (com.i2.ui.corealerts.user.InboxForwardComponent),
  opened with EVENT=load&SELECTED_LOGID=a|b&SELECTED_ALERTS=a|b&invokerPage=<page>.
  The form is multipart/form-data (page and STATE travel in the action URL); its fields carry the
  component's name: <component>_EVENT=send|loadItemSelector, _EMAIL_ADDRESS (addresses separated
  by commas), _EMAIL_SUBJECT, _EMAIL_HEADER, _SHOW_DETAIL=true, _EMAIL_ATTACHMENT (a file) and
  _SELECTED_USERS (users who get a copy in their inbox).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/InboxForwardComponent"/>
  <xsl:variable name="fwd" select="$root/InboxForward"/>
  <xsl:variable name="comp">
    <xsl:choose>
      <xsl:when test="$root/SessionInfo/@component"><xsl:value-of select="$root/SessionInfo/@component"/></xsl:when>
      <xsl:otherwise>InboxForwardComponent</xsl:otherwise>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="thisPage">
    <xsl:choose>
      <xsl:when test="$root/SessionInfo/@page"><xsl:value-of select="$root/SessionInfo/@page"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$page"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="back" select="$root/SessionInfo/@returnHandler"/>

  <xsl:template match="/">
    <html>
      <head><title>Forward alerts</title></head>
      <body>
        <h1>Forward alerts</h1>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="$fwd">
            <p>
              Alerts:
              <xsl:for-each select="$fwd/Entry">
                <xsl:value-of select="@alertname"/> (<xsl:value-of select="@log_id"/>)<xsl:if test="position() != last()">, </xsl:if>
              </xsl:for-each>
              <xsl:if test="not($fwd/Entry)">none</xsl:if>
            </p>
            <form method="post" enctype="multipart/form-data"
                  action="xslt?page={$thisPage}&amp;STATE={$root/SessionInfo/@STATE}">
              <table>
                <tr>
                  <td>E-mail to (separate addresses with commas)</td>
                  <td><input type="text" name="{$comp}_EMAIL_ADDRESS" value="{$fwd/@emailaddress}" size="50"/></td>
                </tr>
                <tr>
                  <td>Reply to</td>
                  <td><xsl:value-of select="$fwd/@replyaddr"/></td>
                </tr>
                <tr>
                  <td>Subject</td>
                  <td><input type="text" name="{$comp}_EMAIL_SUBJECT" value="{$fwd/@emailsubject}" size="50"/></td>
                </tr>
                <tr>
                  <td>Text before the alerts</td>
                  <td><textarea name="{$comp}_EMAIL_HEADER" rows="4" cols="50"><xsl:value-of select="$fwd/EmailHeader"/></textarea></td>
                </tr>
                <tr>
                  <td>Add the detail</td>
                  <td>
                    <input type="checkbox" name="{$comp}_SHOW_DETAIL" value="true">
                      <xsl:if test="$fwd/@showdetail = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
                    </input>
                  </td>
                </tr>
                <tr>
                  <td>Attachment</td>
                  <td><input type="file" name="{$comp}_EMAIL_ATTACHMENT"/></td>
                </tr>
                <tr>
                  <td>Copy to the inbox of</td>
                  <td>
                    <select name="{$comp}_SELECTED_USERS" multiple="multiple" size="5">
                      <xsl:for-each select="$fwd/User">
                        <option value="{@name}">
                          <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                          <xsl:value-of select="@name"/>
                        </option>
                      </xsl:for-each>
                    </select>
                  </td>
                </tr>
              </table>
              <p>
                <button type="submit" name="{$comp}_EVENT" value="send">Send</button>
                <button type="submit" name="{$comp}_EVENT" value="loadItemSelector">Find users ...</button>
              </p>
            </form>
          </xsl:when>
          <xsl:otherwise><p>No alerts to forward.</p></xsl:otherwise>
        </xsl:choose>
        <xsl:if test="$back">
          <p><a href="xslt?page={$back}&amp;EVENT=refresh">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
