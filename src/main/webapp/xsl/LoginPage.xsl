<?xml version="1.0" encoding="UTF-8"?>
<!--
  LoginPage: the login form (com.i2.ui.excalibur.LoadLoginHandler).
  The handler writes: authType; inputs/input (@name, @type, @label) and inputs/select (@name,
  @label, @size, @multiple; option/@value, @selected), the fields of the sign-in service;
  DBLabels/DBLabel, the databases; LOGINUSERNAME/@username and DBLABEL/@dblabel, presets from the
  REDIRECTION_INFO cookie; Alerts (parameter message); logout (after a log-out);
  LoginInfo/@firstpage, the page to open after the login.
  The form posts to LoginActionPage with CheckEntry=valid, EVENT=login, dblabel, the fields and
  firstpage. The named template login-form is shared with ChangePasswordPage.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <html>
      <head><title>Log in</title></head>
      <body>
        <h1>Log in</h1>
        <xsl:call-template name="login-form"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="login-form">
    <xsl:variable name="login" select="//LoadLoginHandler"/>
    <xsl:if test="$login/logout = 'true'">
      <p class="alert">You have logged out.</p>
    </xsl:if>
    <xsl:call-template name="messages"/>
    <form method="post" action="xslt">
      <input type="hidden" name="page" value="LoginActionPage"/>
      <input type="hidden" name="CheckEntry" value="valid"/>
      <input type="hidden" name="EVENT" value="login"/>
      <input type="hidden" name="firstpage" value="{$login/LoginInfo/@firstpage}"/>
      <table>
        <xsl:choose>
          <xsl:when test="$login/inputs/*">
            <xsl:apply-templates select="$login/inputs/*">
              <xsl:with-param name="login" select="$login"/>
            </xsl:apply-templates>
          </xsl:when>
          <xsl:otherwise>
            <tr><td>User name</td>
              <td><input type="text" name="USER" value="{$login/LOGINUSERNAME/@username}"/></td></tr>
            <tr><td>Password</td><td><input type="password" name="PASSWORD"/></td></tr>
          </xsl:otherwise>
        </xsl:choose>
        <tr>
          <td>Database</td>
          <td>
            <select name="dblabel">
              <xsl:for-each select="$login/DBLabels/DBLabel">
                <option value="{.}">
                  <xsl:if test=". = $login/DBLABEL/@dblabel"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="."/>
                </option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
      </table>
      <input type="submit" value="Log in"/>
    </form>
  </xsl:template>

  <!-- A text or password field of the sign-in service; the user name preset fills a text field. -->
  <xsl:template match="input">
    <xsl:param name="login"/>
    <tr>
      <td><xsl:value-of select="@label"/></td>
      <td>
        <input type="{@type}" name="{@name}">
          <xsl:if test="@type = 'text' and $login/LOGINUSERNAME/@username">
            <xsl:attribute name="value"><xsl:value-of select="$login/LOGINUSERNAME/@username"/></xsl:attribute>
          </xsl:if>
        </input>
      </td>
    </tr>
  </xsl:template>

  <!-- A choice of the sign-in service. -->
  <xsl:template match="select">
    <tr>
      <td><xsl:value-of select="@label"/></td>
      <td>
        <select name="{@name}">
          <xsl:if test="@size"><xsl:attribute name="size"><xsl:value-of select="@size"/></xsl:attribute></xsl:if>
          <xsl:if test="@multiple = 'true'"><xsl:attribute name="multiple">multiple</xsl:attribute></xsl:if>
          <xsl:for-each select="option">
            <option value="{@value}">
              <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="."/>
            </option>
          </xsl:for-each>
        </select>
      </td>
    </tr>
  </xsl:template>

</xsl:stylesheet>
