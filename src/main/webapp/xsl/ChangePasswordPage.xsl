<?xml version="1.0" encoding="UTF-8"?>
<!--
  ChangePasswordPage (com.i2.ui.excalibur.LoadLoginHandler with EVENT=changePassword; the login
  sends the browser here when the password has expired or is temporary).
  The handler writes: ChangePassword (@DBLABEL, @USERNAME, @ORG), from PWDEXPDBLABEL, PWDEXPUSER,
  PWDEXPORG (else dblabel, USER, ORG); PASSWORDEXPIRED (ISPWDEXPIRED=true); PASSWORDTEMP
  (ISPWDTEMP=true); Alerts (parameter message); LoginInfo/@firstpage.
  The form logs the account in again (LoginActionPage). Without EVENT=changePassword the handler
  writes the login page, and this view shows the login form of LoginPage.xsl.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="LoginPage.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="login" select="//LoadLoginHandler"/>
    <xsl:variable name="account" select="$login/ChangePassword"/>
    <html>
      <head><title>Change password</title></head>
      <body>
        <h1>Change password</h1>
        <xsl:choose>
          <xsl:when test="$account">
            <xsl:call-template name="messages"/>
            <xsl:if test="$login/PASSWORDEXPIRED"><p class="alert">The password has expired.</p></xsl:if>
            <xsl:if test="$login/PASSWORDTEMP"><p class="alert">The password is temporary.</p></xsl:if>
            <table>
              <tr><td>User</td><td><xsl:value-of select="$account/@USERNAME"/></td></tr>
              <tr><td>Database</td><td><xsl:value-of select="$account/@DBLABEL"/></td></tr>
              <xsl:if test="$account/@ORG">
                <tr><td>Organization</td><td><xsl:value-of select="$account/@ORG"/></td></tr>
              </xsl:if>
            </table>
            <form method="post" action="xslt">
              <input type="hidden" name="page" value="LoginActionPage"/>
              <input type="hidden" name="CheckEntry" value="valid"/>
              <input type="hidden" name="EVENT" value="login"/>
              <input type="hidden" name="firstpage" value="{$login/LoginInfo/@firstpage}"/>
              <input type="hidden" name="dblabel" value="{$account/@DBLABEL}"/>
              <input type="hidden" name="USER" value="{$account/@USERNAME}"/>
              <xsl:if test="$account/@ORG">
                <input type="hidden" name="ORG" value="{$account/@ORG}"/>
              </xsl:if>
              <p>Password <input type="password" name="PASSWORD"/>
                <input type="submit" value="Log in again"/></p>
            </form>
            <p><a href="xslt?page=LoginPage">Login page</a></p>
          </xsl:when>
          <xsl:otherwise>
            <xsl:call-template name="login-form"/>
          </xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
