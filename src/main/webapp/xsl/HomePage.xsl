<?xml version="1.0" encoding="UTF-8"?>
<!--
  HomePage: the user's home page (com.i2.ui.excalibur.srm.HomePageComponent).
  Views (HomePage/@view): CHANNELS (the channels in two columns, each with what its handler
  writes), GENERAL (group, locale, navigation; EVENT=save&VIEW=GENERAL), PROFILE (the user) and
  HOMEPAGE (the channels' settings; EVENT=save&VIEW=HOMEPAGE with fields <channel>_<data>).
  Views change with EVENT=changeview&VIEW=...; EVENT=noop shows the channels.
  Alerts channel rows link to EVENT=detail / EVENT=action with LOG_ID, INVOKER_PAGE and
  invokerChannel.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:include href="PersonalizationFields.xsl"/>

  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Home</title></head>
      <body>
        <h1>Home</h1>
        <xsl:variable name="home" select="//HomePage"/>
        <p>
          <a href="{$pageURL}&amp;EVENT=noop">Channels</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=GENERAL">Preferences</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=PROFILE">Profile</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=HOMEPAGE">Channel settings</a> |
          <a href="xslt?page=DashBoardPage">Dashboard</a> |
          <a href="xslt?page=ShortcutsPage">Shortcuts</a> |
          <a href="xslt?page=LoginPage&amp;logout=true">Log out</a>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:if test="$home/Preferences/@passwordExpired = 'true'">
          <p class="alert">Your password expires soon.
            <a href="xslt?page=ChangePasswordPage">Change password</a></p>
        </xsl:if>
        <xsl:choose>
          <xsl:when test="$home/@view = 'GENERAL'"><xsl:apply-templates select="$home" mode="general"/></xsl:when>
          <xsl:when test="$home/@view = 'PROFILE'"><xsl:apply-templates select="$home" mode="profile"/></xsl:when>
          <xsl:when test="$home/@view = 'HOMEPAGE'"><xsl:apply-templates select="$home" mode="settings"/></xsl:when>
          <xsl:otherwise><xsl:apply-templates select="$home" mode="channels"/></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- ===== CHANNELS ===== -->

  <xsl:template match="HomePage" mode="channels">
    <table border="0" width="100%">
      <tr valign="top">
        <td width="50%"><xsl:apply-templates select="LeftChannels/Channel" mode="channels"/></td>
        <td width="50%"><xsl:apply-templates select="RightChannels/Channel" mode="channels"/></td>
      </tr>
    </table>
  </xsl:template>

  <xsl:template match="Channel" mode="channels">
    <div class="channel">
      <h2><xsl:value-of select="@title"/></h2>
      <xsl:apply-templates select="ChannelContent">
        <xsl:with-param name="channel" select="@name"/>
      </xsl:apply-templates>
      <p>
        <xsl:if test="@expandURL">
          <a href="{@expandURL}">More</a> |
        </xsl:if>
        <a href="xslt?page=PersonalizationPage&amp;EVENT=load&amp;PE_NAME={@name}&amp;PE_TYPE={@type}">Personalize</a>
      </p>
    </div>
  </xsl:template>

  <xsl:template match="ChannelContent">
    <xsl:param name="channel"/>
    <xsl:for-each select="ChannelError">
      <p class="error"><xsl:value-of select="."/></p>
    </xsl:for-each>
    <xsl:choose>
      <xsl:when test="InboxEntries">
        <xsl:call-template name="inbox">
          <xsl:with-param name="channel" select="$channel"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="*[not(self::ChannelError)]">
        <ul><xsl:apply-templates select="*[not(self::ChannelError)]" mode="tree"/></ul>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <!-- The alerts channel: InboxHeader/Header and InboxEntries/Entry/Col. -->
  <xsl:template name="inbox">
    <xsl:param name="channel"/>
    <xsl:choose>
      <xsl:when test="InboxEntries/Entry">
        <table border="1" cellpadding="2">
          <tr>
            <xsl:for-each select="InboxHeader/Header">
              <th><xsl:value-of select="@value"/></th>
            </xsl:for-each>
          </tr>
          <xsl:for-each select="InboxEntries/Entry">
            <xsl:variable name="entryURL"
                select="concat($pageURL, '&amp;LOG_ID=', @log_id, '&amp;INVOKER_PAGE=', $page, '&amp;invokerChannel=', $channel)"/>
            <tr>
              <xsl:for-each select="Col">
                <td>
                  <xsl:choose>
                    <xsl:when test="@label = 'detail'">
                      <a href="{$entryURL}&amp;EVENT=detail">View</a>
                    </xsl:when>
                    <xsl:when test="@label = 'alertname'">
                      <a href="{$entryURL}&amp;EVENT=action"><xsl:value-of select="."/></a>
                    </xsl:when>
                    <xsl:when test="@urgent = 'true'">
                      <b><xsl:value-of select="."/></b>
                    </xsl:when>
                    <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
                  </xsl:choose>
                </td>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No alerts.</p></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- Content of other channels, shown as a tree. -->
  <xsl:template match="*" mode="tree">
    <li>
      <b><xsl:value-of select="name()"/></b>
      <xsl:for-each select="@*">
        <xsl:text> </xsl:text><xsl:value-of select="name()"/>=<xsl:value-of select="."/>
      </xsl:for-each>
      <xsl:if test="normalize-space(text()) != ''">
        <xsl:text>: </xsl:text><xsl:value-of select="normalize-space(text())"/>
      </xsl:if>
      <xsl:if test="*">
        <ul><xsl:apply-templates select="*" mode="tree"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

  <!-- ===== GENERAL ===== -->

  <xsl:template match="HomePage" mode="general">
    <xsl:variable name="pref" select="Preferences"/>
    <h2>Preferences</h2>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'save'"/>
      </xsl:call-template>
      <input type="hidden" name="VIEW" value="GENERAL"/>
      <table>
        <xsl:if test="$pref/UserGroups/UserGroup">
          <tr>
            <td>User group</td>
            <td>
              <select name="USER_GROUPS">
                <xsl:for-each select="$pref/UserGroups/UserGroup">
                  <option value="{@name}">
                    <xsl:if test="@selected = 'yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                    <xsl:choose>
                      <xsl:when test="@label"><xsl:value-of select="@label"/></xsl:when>
                      <xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
                    </xsl:choose>
                  </option>
                </xsl:for-each>
              </select>
            </td>
          </tr>
        </xsl:if>
        <xsl:if test="$pref/Locales/Locale">
          <tr>
            <td>Language</td>
            <td>
              <select name="LOCALE_ID">
                <xsl:for-each select="$pref/Locales/Locale">
                  <option value="{@id}">
                    <xsl:if test="@selected = 'yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                    <xsl:value-of select="@label"/>
                  </option>
                </xsl:for-each>
              </select>
            </td>
          </tr>
        </xsl:if>
        <tr>
          <td>Close the navigation bar</td>
          <td>
            <input type="checkbox" name="IS_CLOSE_NAVIGATION" value="true">
              <xsl:if test="$pref/@closeNavigation = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input>
          </td>
        </tr>
      </table>
      <input type="submit" value="Save"/>
    </form>
  </xsl:template>

  <!-- ===== PROFILE ===== -->

  <xsl:template match="HomePage" mode="profile">
    <xsl:variable name="user" select="Preferences/User"/>
    <h2>Profile</h2>
    <table border="1" cellpadding="2">
      <tr><td>User</td><td><xsl:value-of select="$user/@label"/></td></tr>
      <tr><td>Name</td><td><xsl:value-of select="$user/@printableName"/></td></tr>
      <tr><td>First name</td><td><xsl:value-of select="$user/@firstName"/></td></tr>
      <tr><td>Last name</td><td><xsl:value-of select="$user/@lastName"/></td></tr>
      <tr><td>E-mail</td><td><xsl:value-of select="$user/@email"/></td></tr>
      <tr><td>Telephone</td><td><xsl:value-of select="$user/@telephone"/></td></tr>
      <tr><td>Fax</td><td><xsl:value-of select="$user/@fax"/></td></tr>
      <tr><td>City</td><td><xsl:value-of select="$user/@city"/></td></tr>
      <tr><td>Country</td><td><xsl:value-of select="$user/@country"/></td></tr>
      <tr><td>Current group</td><td><xsl:value-of select="Preferences/UserGroups/@current"/></td></tr>
      <tr><td>Groups</td>
        <td>
          <xsl:for-each select="Preferences/UserGroups/UserGroup">
            <xsl:value-of select="@name"/><xsl:if test="position() != last()">, </xsl:if>
          </xsl:for-each>
        </td>
      </tr>
      <tr><td>Locale</td><td><xsl:value-of select="Preferences/Locales/@current"/></td></tr>
    </table>
  </xsl:template>

  <!-- ===== HOMEPAGE (channel settings) ===== -->

  <xsl:template match="HomePage" mode="settings">
    <h2>Channel settings</h2>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="event" select="'save'"/>
      </xsl:call-template>
      <input type="hidden" name="VIEW" value="HOMEPAGE"/>
      <xsl:for-each select="LeftChannels/Channel | RightChannels/Channel">
        <fieldset>
          <legend><xsl:value-of select="@title"/></legend>
          <table>
            <xsl:apply-templates select="PersonalizableEntity/PersonalizationData" mode="field">
              <xsl:with-param name="entity" select="@name"/>
              <xsl:with-param name="fixed" select="' channelhandler expandurl '"/>
            </xsl:apply-templates>
          </table>
        </fieldset>
      </xsl:for-each>
      <input type="submit" value="Save"/>
    </form>
  </xsl:template>

</xsl:stylesheet>
