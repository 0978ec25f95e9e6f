<?xml version="1.0" encoding="UTF-8"?>
<!--
  AlertHomePage: the user's alerts (com.i2.ui.corealerts.user.AlertHomePageComponent).
  Views (AlertHome/@view), changed with EVENT=changeview&VIEW=...:
    inbox         the inbox: type filter (EVENT=applyalerttype, SELECTED_ALERT_TYPE), sort
                  (EVENT=ascsort|dscsort|nosort, SELECTED_SORT_COLUMN), the checked rows
                  (selected_row=o_<row>_<logId>) with EVENT=markasread|markasnew|save|archive|delete|forward
    definition    the alert definitions (selected_row=<row>_<name>) with EVENT=trydefdelete|defdelete;
                  links to the alert configuration wizard
    subscription  the user's subscriptions (EVENT=unsubscribe) and the alerts to subscribe to
                  (EVENT=subscribe), both with SELECTED_SUB=<alert name>
  Paging: EVENT=next|previous|count|jumptopage (DESTINATION_PAGE_NUMBER); for subscriptions
  EVENT=currsubnext|currsubprevious|availsubnext|availsubprevious.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/AlertHomePageComponent"/>
  <xsl:variable name="thisPage">
    <xsl:choose>
      <xsl:when test="$root/SessionInfo/@page"><xsl:value-of select="$root/SessionInfo/@page"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$page"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $thisPage, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Alerts</title></head>
      <body>
        <h1>Alerts</h1>
        <xsl:variable name="view" select="$root/AlertHome/@view"/>
        <p>
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=inbox">Inbox</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=definition">Alert definitions</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=subscription">Subscriptions</a> |
          <a href="xslt?page=ArchivedItemsPage&amp;EVENT=load&amp;invokerPage={$thisPage}">Archive</a> |
          <a href="xslt?page=AlertConfigurationPage&amp;EVENT=load&amp;invokerPage={$thisPage}">Define an alert</a> |
          <a href="xslt?page=HomePage">Home</a>
        </p>
        <xsl:if test="$root/AlertHome/@user">
          <p>User: <xsl:value-of select="$root/AlertHome/@user"/></p>
        </xsl:if>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="$view = 'definition'"><xsl:call-template name="definitions"/></xsl:when>
          <xsl:when test="$view = 'subscription'"><xsl:call-template name="subscriptions"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="inbox"/></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- ===== inbox ===== -->

  <xsl:template name="inbox">
    <h2>Inbox</h2>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="pageName" select="$thisPage"/>
        <xsl:with-param name="event" select="'applyalerttype'"/>
      </xsl:call-template>
      Alert type:
      <select name="SELECTED_ALERT_TYPE">
        <option value="ALL">All</option>
        <xsl:for-each select="$root/AlertTypes/Type">
          <option value="{.}">
            <xsl:if test=". = ../@selectedtype"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:value-of select="."/>
          </option>
        </xsl:for-each>
      </select>
      <input type="submit" value="Show"/>
    </form>

    <xsl:variable name="entries" select="$root/InboxEntries"/>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="pageName" select="$thisPage"/>
      </xsl:call-template>
      <xsl:choose>
        <xsl:when test="$entries/Entry">
          <table border="1" cellpadding="2">
            <tr>
              <th>Select</th>
              <xsl:for-each select="$root/InboxHeader/Header">
                <th>
                  <xsl:choose>
                    <xsl:when test="@sortdir">
                      <xsl:variable name="next">
                        <xsl:choose>
                          <xsl:when test="@sortdir = 'ascsort'">dscsort</xsl:when>
                          <xsl:otherwise>ascsort</xsl:otherwise>
                        </xsl:choose>
                      </xsl:variable>
                      <a href="{$pageURL}&amp;EVENT={$next}&amp;SELECTED_SORT_COLUMN={@label}"><xsl:value-of select="@value"/></a>
                      <xsl:if test="@sortdir = 'ascsort'"> (up)</xsl:if>
                      <xsl:if test="@sortdir = 'dscsort'"> (down)</xsl:if>
                    </xsl:when>
                    <xsl:otherwise><xsl:value-of select="@value"/></xsl:otherwise>
                  </xsl:choose>
                </th>
              </xsl:for-each>
            </tr>
            <xsl:for-each select="$entries/Entry">
              <xsl:variable name="detailURL"
                  select="concat('xslt?page=InboxEntryDetailPage&amp;EVENT=load&amp;LOG_ID=', @log_id, '&amp;invokerPage=', $thisPage)"/>
              <tr>
                <td>
                  <input type="checkbox" name="selected_row" value="o_{@row_id}_{@log_id}">
                    <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
                  </input>
                </td>
                <xsl:for-each select="Col">
                  <xsl:variable name="label" select="@label"/>
                  <!-- the detail column has a header only when the detail icon is configured -->
                  <xsl:if test="$label != 'detail' or $root/InboxHeader/Header[@label = 'detail']">
                    <td>
                      <xsl:choose>
                        <xsl:when test="$label = 'detail'"><a href="{$detailURL}">View</a></xsl:when>
                        <xsl:when test="$label = 'alertname'"><a href="{$detailURL}"><xsl:value-of select="."/></a></xsl:when>
                        <xsl:when test="@urgent = 'true'"><b><xsl:value-of select="."/></b></xsl:when>
                        <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
                      </xsl:choose>
                    </td>
                  </xsl:if>
                </xsl:for-each>
              </tr>
            </xsl:for-each>
          </table>
          <xsl:if test="$entries/@numofselecteditemsinotherpages &gt; 0">
            <p><xsl:value-of select="$entries/@numofselecteditemsinotherpages"/> selected on other pages.</p>
          </xsl:if>
          <p>
            <button type="submit" name="EVENT" value="markasread">Mark as read</button>
            <button type="submit" name="EVENT" value="markasnew">Mark as new</button>
            <button type="submit" name="EVENT" value="save">Keep</button>
            <button type="submit" name="EVENT" value="archive">Archive</button>
            <button type="submit" name="EVENT" value="delete">Delete</button>
            <button type="submit" name="EVENT" value="forward">Forward</button>
          </p>
        </xsl:when>
        <xsl:otherwise>
          <p>No alerts in the inbox.</p>
        </xsl:otherwise>
      </xsl:choose>
    </form>
    <xsl:call-template name="paging">
      <xsl:with-param name="set" select="$entries"/>
    </xsl:call-template>
  </xsl:template>

  <!-- ===== definitions ===== -->

  <xsl:template name="definitions">
    <h2>Alert definitions</h2>
    <xsl:variable name="defs" select="$root/AlertDefinitions"/>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="pageName" select="$thisPage"/>
      </xsl:call-template>
      <xsl:choose>
        <xsl:when test="$defs/Alert">
          <table border="1" cellpadding="2">
            <tr><th>Select</th><th>Alert</th><th>Description</th><th></th></tr>
            <xsl:for-each select="$defs/Alert">
              <tr>
                <td><input type="checkbox" name="selected_row" value="{@row_id}_{@alertname}"/></td>
                <td><xsl:value-of select="@alertname"/></td>
                <td><xsl:value-of select="@description"/></td>
                <td>
                  <a href="xslt?page=AlertConfigurationPage&amp;EVENT=load&amp;EDIT_DEFINITION=true&amp;ALERT_NAME={@row_id}_{@alertname}&amp;invokerPage={$thisPage}">Change</a>
                </td>
              </tr>
            </xsl:for-each>
          </table>
          <xsl:if test="$defs/@numofselecteditemsinotherpages &gt; 0">
            <p><xsl:value-of select="$defs/@numofselecteditemsinotherpages"/> selected on other pages.</p>
          </xsl:if>
          <p>
            <button type="submit" name="EVENT" value="trydefdelete">Delete</button>
            <button type="submit" name="EVENT" value="defdelete">Delete, with their inbox entries</button>
          </p>
        </xsl:when>
        <xsl:otherwise><p>No alert definitions.</p></xsl:otherwise>
      </xsl:choose>
    </form>
    <xsl:call-template name="paging">
      <xsl:with-param name="set" select="$defs"/>
    </xsl:call-template>
    <p><a href="xslt?page=AlertConfigurationPage&amp;EVENT=load&amp;invokerPage={$thisPage}">Define an alert</a></p>
  </xsl:template>

  <!-- ===== subscriptions ===== -->

  <xsl:template name="subscriptions">
    <h2>My subscriptions</h2>
    <xsl:variable name="current" select="$root/CurrentSubscriptions"/>
    <xsl:choose>
      <xsl:when test="$current/Alert">
        <table border="1" cellpadding="2">
          <tr><th>Alert</th><th>Description</th><th></th></tr>
          <xsl:for-each select="$current/Alert">
            <tr>
              <td><xsl:value-of select="@alertname"/></td>
              <td><xsl:value-of select="@description"/></td>
              <td>
                <xsl:choose>
                  <xsl:when test="@isgroupsub = 'true'">(group subscription)</xsl:when>
                  <xsl:otherwise>
                    <a href="{$pageURL}&amp;EVENT=unsubscribe&amp;SELECTED_SUB={@alertname}">Unsubscribe</a>
                  </xsl:otherwise>
                </xsl:choose>
              </td>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No subscriptions.</p></xsl:otherwise>
    </xsl:choose>
    <p>
      <xsl:if test="$current/@hasprevious = 'true'"><a href="{$pageURL}&amp;EVENT=currsubprevious">Previous</a> </xsl:if>
      <xsl:if test="$current/@hasnext = 'true'"><a href="{$pageURL}&amp;EVENT=currsubnext">Next</a></xsl:if>
    </p>

    <h2>Alerts to subscribe to</h2>
    <xsl:variable name="available" select="$root/AvailableSubscriptions"/>
    <xsl:choose>
      <xsl:when test="$available/Alert">
        <table border="1" cellpadding="2">
          <tr><th>Alert</th><th>Description</th><th></th></tr>
          <xsl:for-each select="$available/Alert">
            <tr>
              <td><xsl:value-of select="@alertname"/></td>
              <td><xsl:value-of select="@description"/></td>
              <td><a href="{$pageURL}&amp;EVENT=subscribe&amp;SELECTED_SUB={@alertname}">Subscribe</a></td>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No further alerts.</p></xsl:otherwise>
    </xsl:choose>
    <p>
      <xsl:if test="$available/@hasprevious = 'true'"><a href="{$pageURL}&amp;EVENT=availsubprevious">Previous</a> </xsl:if>
      <xsl:if test="$available/@hasnext = 'true'"><a href="{$pageURL}&amp;EVENT=availsubnext">Next</a></xsl:if>
    </p>
  </xsl:template>

  <!-- ===== paging of the inbox and the definitions ===== -->

  <xsl:template name="paging">
    <xsl:param name="set"/>
    <p>
      <xsl:if test="$set/@startindex and $set/@rows &gt; 0">
        Items <xsl:value-of select="$set/@startindex"/> to <xsl:value-of select="$set/@endindex"/>
        of <xsl:value-of select="$root/NumberOfItems"/>
        <xsl:if test="$root/NumberOfPages/@totalpages &gt; 0">
          (page <xsl:value-of select="$root/NumberOfPages/@currentpagenumber"/>
          of <xsl:value-of select="$root/NumberOfPages/@totalpages"/>)
        </xsl:if>
        <xsl:text> </xsl:text>
      </xsl:if>
      <xsl:if test="$set/@hasprevious = 'true'"><a href="{$pageURL}&amp;EVENT=previous">Previous</a> </xsl:if>
      <xsl:if test="$set/@hasnext = 'true'"><a href="{$pageURL}&amp;EVENT=next">Next</a> </xsl:if>
      <xsl:if test="$set/@hasprevious = 'true' or $set/@hasnext = 'true'">
        <a href="{$pageURL}&amp;EVENT=count">Count</a>
      </xsl:if>
    </p>
    <xsl:if test="$set/@hasprevious = 'true' or $set/@hasnext = 'true'">
      <form method="post" action="xslt">
        <xsl:call-template name="hidden-fields">
          <xsl:with-param name="pageName" select="$thisPage"/>
          <xsl:with-param name="event" select="'jumptopage'"/>
        </xsl:call-template>
        Go to page <input type="text" name="DESTINATION_PAGE_NUMBER" size="3"/>
        <input type="submit" value="Go"/>
      </form>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
