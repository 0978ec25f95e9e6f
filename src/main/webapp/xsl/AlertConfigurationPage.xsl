<?xml version="1.0" encoding="UTF-8"?>
<!--
  AlertConfigurationPage: the wizard that defines or changes an alert
  (com.i2.ui.corealerts.admin.AlertConfigurationComponent). EVENT=load starts it (with
  EDIT_DEFINITION=true&ALERT_NAME=<row>_<name> for an existing alert, invokerPage = the page to
  return to). Steps (AlertConfiguration/@step), each form sending STEP=<step>:
    definition       NAME, ALERT_TYPE, classlabel, SELECTED_CLASSIF (index, '' or 'new'),
                     NEW_CLASSIF_*, CLASSIF_ACTION_NAME_i, CLASSIF_ACTION_HANDLER_i, DELETE_CLASSIF,
                     TIMER_HOUR, TIMER_MINUTE, TIMER_DAY_OF_WEEK, TIMER_DAY_OF_MONTH, TIMER_YEAR
    notificationmsg  NOTIFICATION_MSG (${DBNAME} stands for a property value)
    condition        FORM_NAME; EVENT=create with CONDITION_TYPE=simple (LHS, OPERATOR, RHS,
                     ISCONSTANT, ISVARIABLE, ISATTRIBUTE, PREEDITLHS, PREEDITRHS) or compound
                     (LHS, RHS = condition ids, OPERATOR AND|OR); EVENT=save|delete with CONDITION_ID
    permissions      PERMITTED_GROUPS
    subscriptions    SUBSCRIBED_USERS, SUBSCRIBED_GROUPS; EVENT=applyuser (SELECTED_USER),
                     EVENT=applygroup (SELECTED_GROUP)
  EVENT=nextstep|previousstep moves between steps; EVENT=finish with FINISH_STEP saves everything
  up to that step and returns to the invoker page.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="root" select="/PageData/AlertConfigurationComponent"/>
  <xsl:variable name="cfg" select="$root/AlertConfiguration"/>
  <xsl:variable name="thisPage">
    <xsl:choose>
      <xsl:when test="$root/SessionInfo/@page"><xsl:value-of select="$root/SessionInfo/@page"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$page"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $thisPage, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Alert configuration</title></head>
      <body>
        <h1>
          <xsl:choose>
            <xsl:when test="$cfg/@isnew = 'true'">Define an alert</xsl:when>
            <xsl:otherwise>Change the alert <xsl:value-of select="$cfg/@alertname"/></xsl:otherwise>
          </xsl:choose>
        </h1>
        <p>
          Steps:
          <xsl:for-each select="$cfg/Steps/Step">
            <xsl:choose>
              <xsl:when test="@current = 'true'"><b><xsl:call-template name="step-title"/></b></xsl:when>
              <xsl:otherwise><xsl:call-template name="step-title"/></xsl:otherwise>
            </xsl:choose>
            <xsl:if test="position() != last()"> &gt; </xsl:if>
          </xsl:for-each>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="not($cfg)"><p>The wizard has not been started.</p></xsl:when>
          <xsl:when test="$cfg/@step = 'notificationmsg'"><xsl:call-template name="notification"/></xsl:when>
          <xsl:when test="$cfg/@step = 'condition'"><xsl:call-template name="condition"/></xsl:when>
          <xsl:when test="$cfg/@step = 'permissions'"><xsl:call-template name="permissions"/></xsl:when>
          <xsl:when test="$cfg/@step = 'subscriptions'"><xsl:call-template name="subscriptions"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="definition"/></xsl:otherwise>
        </xsl:choose>
        <p><a href="xslt?page={$cfg/@returnhandler}&amp;EVENT=changeview&amp;VIEW=definition">Cancel</a></p>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="step-title">
    <xsl:choose>
      <xsl:when test="@name = 'definition'">Alert</xsl:when>
      <xsl:when test="@name = 'notificationmsg'">Message</xsl:when>
      <xsl:when test="@name = 'condition'">Condition</xsl:when>
      <xsl:when test="@name = 'permissions'">Permissions</xsl:when>
      <xsl:when test="@name = 'subscriptions'">Subscriptions</xsl:when>
      <xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- hidden page, STATE and STEP; FINISH_STEP for the finish button -->
  <xsl:template name="step-fields">
    <xsl:param name="finishStep" select="$cfg/@step"/>
    <xsl:call-template name="hidden-fields">
      <xsl:with-param name="pageName" select="$thisPage"/>
    </xsl:call-template>
    <input type="hidden" name="STEP" value="{$cfg/@step}"/>
    <input type="hidden" name="FINISH_STEP" value="{$finishStep}"/>
  </xsl:template>

  <xsl:template name="step-buttons">
    <p>
      <xsl:if test="$cfg/@isfirst != 'true'">
        <button type="submit" name="EVENT" value="previousstep">Previous</button>
      </xsl:if>
      <xsl:if test="$cfg/@islast != 'true'">
        <button type="submit" name="EVENT" value="nextstep">Next</button>
      </xsl:if>
      <button type="submit" name="EVENT" value="finish">Finish</button>
    </p>
  </xsl:template>

  <!-- ===== definition ===== -->

  <xsl:template name="definition">
    <form method="post" action="xslt">
      <xsl:call-template name="step-fields">
        <xsl:with-param name="finishStep" select="'notificationmsg'"/>
      </xsl:call-template>
      <table>
        <tr>
          <td>Name</td>
          <td>
            <xsl:choose>
              <xsl:when test="$cfg/@isnew = 'true'">
                <input type="text" name="NAME" value="{$cfg/@alertname}" size="40"/>
              </xsl:when>
              <xsl:otherwise><xsl:value-of select="$cfg/@alertname"/></xsl:otherwise>
            </xsl:choose>
          </td>
        </tr>
        <tr>
          <td>Type</td>
          <td>
            <select name="ALERT_TYPE">
              <xsl:call-template name="option">
                <xsl:with-param name="value" select="'changeevent'"/>
                <xsl:with-param name="label" select="'When an item changes'"/>
                <xsl:with-param name="current" select="$cfg/@alerttype"/>
              </xsl:call-template>
              <xsl:call-template name="option">
                <xsl:with-param name="value" select="'timer'"/>
                <xsl:with-param name="label" select="'On a schedule'"/>
                <xsl:with-param name="current" select="$cfg/@alerttype"/>
              </xsl:call-template>
              <xsl:call-template name="option">
                <xsl:with-param name="value" select="'external'"/>
                <xsl:with-param name="label" select="'Raised from outside'"/>
                <xsl:with-param name="current" select="$cfg/@alerttype"/>
              </xsl:call-template>
            </select>
          </td>
        </tr>
        <tr>
          <td>Class of the items watched</td>
          <td><input type="text" name="classlabel" value="{$cfg/@associatedclass}" size="40"/></td>
        </tr>
      </table>

      <h3>Classification</h3>
      <table border="1" cellpadding="2">
        <tr><th>Use</th><th>Classification</th><th>Action</th><th>Action handler class</th><th>Delete</th></tr>
        <tr>
          <td>
            <input type="radio" name="SELECTED_CLASSIF" value="">
              <xsl:if test="not($cfg/Classifications/@selected)"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input>
          </td>
          <td colspan="4">(none)</td>
        </tr>
        <xsl:for-each select="$cfg/Classifications/Classification[not(@operation = 'delete')]">
          <tr>
            <td>
              <input type="radio" name="SELECTED_CLASSIF" value="{@id}">
                <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
              </input>
            </td>
            <td><xsl:value-of select="@name"/></td>
            <td><input type="text" name="CLASSIF_ACTION_NAME_{@id}" value="{@actionname}"/></td>
            <td><input type="text" name="CLASSIF_ACTION_HANDLER_{@id}" value="{@actionhandler}" size="40"/></td>
            <td><input type="checkbox" name="DELETE_CLASSIF" value="{@id}"/></td>
          </tr>
        </xsl:for-each>
        <tr>
          <td><input type="radio" name="SELECTED_CLASSIF" value="new"/></td>
          <td>New: <input type="text" name="NEW_CLASSIF_NAME"/></td>
          <td><input type="text" name="NEW_CLASSIF_ACTION_NAME"/></td>
          <td><input type="text" name="NEW_CLASSIF_ACTION_HANDLER" size="40"/></td>
          <td></td>
        </tr>
      </table>

      <h3>Schedule (alerts on a schedule only)</h3>
      <xsl:variable name="timer" select="$cfg/Timer"/>
      <table>
        <tr><td>Hour</td><td><input type="text" name="TIMER_HOUR" value="{$timer/@hour}" size="4"/></td></tr>
        <tr><td>Minute</td><td><input type="text" name="TIMER_MINUTE" value="{$timer/@minute}" size="4"/></td></tr>
        <tr><td>Day of the week</td><td><input type="text" name="TIMER_DAY_OF_WEEK" value="{$timer/@dayofweek}" size="4"/></td></tr>
        <tr><td>Day of the month</td><td><input type="text" name="TIMER_DAY_OF_MONTH" value="{$timer/@dayofmonth}" size="4"/></td></tr>
        <tr><td>Year</td><td><input type="text" name="TIMER_YEAR" value="{$timer/@year}" size="6"/></td></tr>
      </table>
      <xsl:call-template name="step-buttons"/>
    </form>
  </xsl:template>

  <!-- ===== notification message ===== -->

  <xsl:template name="notification">
    <form method="post" action="xslt">
      <xsl:call-template name="step-fields"/>
      <p>Message of the alert. Write ${DB name} where a value of the item goes.</p>
      <textarea name="NOTIFICATION_MSG" rows="4" cols="70"><xsl:value-of select="$cfg/NotificationMessage"/></textarea>
      <xsl:call-template name="step-buttons"/>
    </form>
    <xsl:call-template name="property-list"/>
  </xsl:template>

  <xsl:template name="property-list">
    <xsl:if test="$cfg/Properties/Property">
      <h3>Properties of <xsl:value-of select="$cfg/@associatedclass"/></h3>
      <table border="1" cellpadding="2">
        <tr><th>Property</th><th>DB name</th><th>Type</th></tr>
        <xsl:for-each select="$cfg/Properties/Property">
          <tr>
            <td><xsl:value-of select="@label"/></td>
            <td><xsl:value-of select="@dbname"/></td>
            <td><xsl:value-of select="@datatype"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>

  <!-- ===== condition ===== -->

  <xsl:template name="condition">
    <form method="post" action="xslt" name="conditionform">
      <xsl:call-template name="step-fields"/>
      <p>
        Form of <xsl:value-of select="$cfg/@associatedclass"/>:
        <select name="FORM_NAME">
          <option value="">(detail form)</option>
          <xsl:for-each select="$cfg/Forms/Form">
            <option value="{@name}">
              <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@name"/>
            </option>
          </xsl:for-each>
        </select>
        <!-- applygroup without a group stores the step's input only -->
        <button type="submit" name="EVENT" value="applygroup">Use this form</button>
        <a target="_blank"
           href="{$pageURL}&amp;EVENT=loadformselector&amp;invokerForm=FORM_NAME&amp;classlabel={$cfg/@associatedclass}">Choose a form ...</a>
      </p>
      <xsl:call-template name="step-buttons"/>
    </form>

    <h3>Conditions</h3>
    <xsl:variable name="conds" select="$cfg/Conditions"/>
    <xsl:choose>
      <xsl:when test="$conds/Condition">
        <table border="1" cellpadding="2">
          <tr><th>Id</th><th>Condition</th><th>Kind</th><th>Saved with the alert</th><th></th></tr>
          <xsl:for-each select="$conds/Condition">
            <tr>
              <td><xsl:value-of select="@id"/></td>
              <td><xsl:value-of select="."/></td>
              <td>
                <xsl:choose>
                  <xsl:when test="@compounded = 'true'">(<xsl:value-of select="@left"/>) and/or (<xsl:value-of select="@right"/>)</xsl:when>
                  <xsl:otherwise>simple</xsl:otherwise>
                </xsl:choose>
                <xsl:if test="@pointed = 'true'">, part of another</xsl:if>
              </td>
              <td>
                <xsl:choose>
                  <xsl:when test="@tosave = 'true'">yes</xsl:when>
                  <xsl:otherwise><a href="{$pageURL}&amp;EVENT=save&amp;CONDITION_ID={@id}">Use this one</a></xsl:otherwise>
                </xsl:choose>
              </td>
              <td><a href="{$pageURL}&amp;EVENT=delete&amp;CONDITION_ID={@id}">Delete</a></td>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No conditions yet.</p></xsl:otherwise>
    </xsl:choose>

    <h3>New condition</h3>
    <form method="post" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="pageName" select="$thisPage"/>
        <xsl:with-param name="event" select="'create'"/>
      </xsl:call-template>
      <input type="hidden" name="CONDITION_TYPE" value="simple"/>
      <table>
        <tr>
          <td>Property</td>
          <td>
            <select name="LHS">
              <xsl:for-each select="$cfg/Properties/Property">
                <option value="{@dbname}"><xsl:value-of select="@label"/> (<xsl:value-of select="@dbname"/>)</option>
              </xsl:for-each>
            </select>
            value before the change:
            <select name="PREEDITLHS"><option value="false">no</option><option value="true">yes</option></select>
          </td>
        </tr>
        <tr>
          <td>Operator</td>
          <td>
            <select name="OPERATOR">
              <xsl:for-each select="$cfg/Operators/Operator[@type = 'simple']">
                <option value="{@name}"><xsl:value-of select="@name"/></option>
              </xsl:for-each>
            </select>
          </td>
        </tr>
        <tr>
          <td>Value</td>
          <td><input type="text" name="RHS" size="30"/> (a constant, a variable's default, or a property's DB name)</td>
        </tr>
        <tr>
          <td>The value is</td>
          <td>
            a constant <select name="ISCONSTANT"><option value="true">yes</option><option value="false">no</option></select>
            a variable <select name="ISVARIABLE"><option value="false">no</option><option value="true">yes</option></select>
            a property <select name="ISATTRIBUTE"><option value="false">no</option><option value="true">yes</option></select>
            (its value before the change:
            <select name="PREEDITRHS"><option value="false">no</option><option value="true">yes</option></select>)
          </td>
        </tr>
      </table>
      <input type="submit" value="Add the condition"/>
    </form>

    <xsl:if test="count($conds/Condition) &gt; 1">
      <h3>Join two conditions</h3>
      <form method="post" action="xslt">
        <xsl:call-template name="hidden-fields">
          <xsl:with-param name="pageName" select="$thisPage"/>
          <xsl:with-param name="event" select="'create'"/>
        </xsl:call-template>
        <input type="hidden" name="CONDITION_TYPE" value="compound"/>
        <select name="LHS">
          <xsl:for-each select="$conds/Condition"><option value="{@id}"><xsl:value-of select="@id"/></option></xsl:for-each>
        </select>
        <select name="OPERATOR">
          <xsl:for-each select="$cfg/Operators/Operator[@type = 'compound']">
            <option value="{@name}"><xsl:value-of select="@name"/></option>
          </xsl:for-each>
        </select>
        <select name="RHS">
          <xsl:for-each select="$conds/Condition"><option value="{@id}"><xsl:value-of select="@id"/></option></xsl:for-each>
        </select>
        <input type="submit" value="Join"/>
      </form>
    </xsl:if>
    <xsl:call-template name="property-list"/>
  </xsl:template>

  <!-- ===== permissions ===== -->

  <xsl:template name="permissions">
    <form method="post" action="xslt">
      <xsl:call-template name="step-fields"/>
      <p>The user groups that may see the alert:</p>
      <xsl:for-each select="$cfg/Groups/Group">
        <input type="checkbox" name="PERMITTED_GROUPS" value="{@name}">
          <xsl:if test="@permitted = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
        </input>
        <xsl:value-of select="@name"/><br/>
      </xsl:for-each>
      <xsl:call-template name="step-buttons"/>
    </form>
  </xsl:template>

  <!-- ===== subscriptions ===== -->

  <xsl:template name="subscriptions">
    <form method="post" action="xslt">
      <xsl:call-template name="step-fields"/>
      <h3>Subscribed users</h3>
      <xsl:for-each select="$cfg/Users/User">
        <input type="checkbox" name="SUBSCRIBED_USERS" value="{@name}">
          <xsl:if test="@subscribed = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
        </input>
        <xsl:value-of select="@name"/><br/>
      </xsl:for-each>
      <p>
        Add a user:
        <select name="SELECTED_USER">
          <option value=""></option>
          <xsl:for-each select="$cfg/Users/User[not(@subscribed = 'true')]">
            <option value="{@name}"><xsl:value-of select="@name"/></option>
          </xsl:for-each>
        </select>
        <button type="submit" name="EVENT" value="applyuser">Add</button>
      </p>
      <h3>Subscribed user groups</h3>
      <xsl:for-each select="$cfg/Groups/Group">
        <input type="checkbox" name="SUBSCRIBED_GROUPS" value="{@name}">
          <xsl:if test="@subscribed = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
        </input>
        <xsl:value-of select="@name"/><br/>
      </xsl:for-each>
      <p>
        Add a group:
        <select name="SELECTED_GROUP">
          <option value=""></option>
          <xsl:for-each select="$cfg/Groups/Group[not(@subscribed = 'true')]">
            <option value="{@name}"><xsl:value-of select="@name"/></option>
          </xsl:for-each>
        </select>
        <button type="submit" name="EVENT" value="applygroup">Add</button>
      </p>
      <xsl:call-template name="step-buttons"/>
    </form>
  </xsl:template>

  <xsl:template name="option">
    <xsl:param name="value"/>
    <xsl:param name="label"/>
    <xsl:param name="current"/>
    <option value="{$value}">
      <xsl:if test="$value = $current"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
      <xsl:value-of select="$label"/>
    </option>
  </xsl:template>

</xsl:stylesheet>
