<?xml version="1.0" encoding="UTF-8"?>
<!--
  PowerSearchPage: the search form of a class (com.i2.ui.excalibur.PowerSearchComponent), opened
  with EVENT=load&CLS_NAME=<class DB name>[&FORM_NAME&PATTERN_NAME], initializefromresults or
  from the dashboard. The main form carries the criteria (s_<alias>; b_<alias> for yes/no;
  u_<alias> the unit) and REMOTE_DATABASE_INDEX (empty: this catalogue; else the remote
  catalogue's rxIndex); its buttons send EVENT: search, clearvalues, clearalltabs,
  savepattern (SELECTED_PATTERN_NAME), saveasshortcut (SHORTCUT_NAME), changeForm (VIEW_NAME),
  changePattern (PATTERN_NAME), loadconfigs, loadrelated, loadsearchrelated (NEXT_STATE),
  removeallrelated, loaddeletepatternsdialog.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="ps" select="//PowerSearchComponent"/>
  <xsl:variable name="cls" select="$ps/xdClass"/>
  <xsl:variable name="psState" select="string($ps/SessionInfo/@STATE)"/>
  <xsl:variable name="psURL" select="concat('xslt?page=', $page, '&amp;STATE=', $psState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Power search</title></head>
      <body>
        <h1>
          Search <xsl:value-of select="$cls/@Label"/>
          <xsl:text> &#8212; </xsl:text>
          <xsl:value-of select="$cls/@formLabel"/>
          <xsl:if test="$cls/@lastappliedPattern and $cls/@lastappliedPattern != 'None'"> (pattern <xsl:value-of select="$cls/@lastappliedPattern"/>)</xsl:if>
        </h1>
        <p>
          <a href="xslt?page=HomePage">Home</a> |
          <a href="xslt?page=CategoryBrowserPage&amp;EVENT=init">Categories</a>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:if test="$cls">
          <form method="post" action="xslt" name="powersearch">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$psState}"/>
            <input type="hidden" name="invokedComponent" value="PowerSearchComponent"/>
            <input type="hidden" name="DEST_FORM_ID" value="powersearch"/>
            <xsl:call-template name="tabs"/>
            <table border="1" cellpadding="3">
              <xsl:apply-templates select="$cls/DBProperty">
                <xsl:with-param name="indent" select="''"/>
              </xsl:apply-templates>
            </table>
            <p>
              <xsl:if test="$ps/RXConfigEntries/RXConfigEntry">
                Search in
                <select name="REMOTE_DATABASE_INDEX">
                  <option value="">this catalogue</option>
                  <xsl:for-each select="$ps/RXConfigEntries/RXConfigEntry">
                    <option value="{@rxIndex}"><xsl:value-of select="@rxLabel"/></option>
                  </xsl:for-each>
                </select>
                <xsl:text> </xsl:text>
              </xsl:if>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'search'"/><xsl:with-param name="label" select="'Search'"/></xsl:call-template>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'clearvalues'"/><xsl:with-param name="label" select="'Clear'"/></xsl:call-template>
              <xsl:if test="count($ps/RelatedInfos/RelatedInfo) &gt; 1">
                <xsl:call-template name="button"><xsl:with-param name="event" select="'clearalltabs'"/><xsl:with-param name="label" select="'Clear all tabs'"/></xsl:call-template>
              </xsl:if>
            </p>
            <p>
              <xsl:if test="$cls/FormTypes/FormType">
                Form
                <select name="VIEW_NAME">
                  <xsl:for-each select="$cls/FormTypes/FormType">
                    <option value="{@name}">
                      <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                      <xsl:value-of select="@label"/>
                    </option>
                  </xsl:for-each>
                </select>
                <xsl:call-template name="button"><xsl:with-param name="event" select="'changeForm'"/><xsl:with-param name="label" select="'Change form'"/></xsl:call-template>
              </xsl:if>
              <xsl:if test="$cls/SearchPatterns/SearchPattern">
                Pattern
                <select name="PATTERN_NAME">
                  <xsl:for-each select="$cls/SearchPatterns/SearchPattern">
                    <option value="{@patternName}">
                      <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                      <xsl:value-of select="@patternLabel"/>
                    </option>
                  </xsl:for-each>
                </select>
                <xsl:call-template name="button"><xsl:with-param name="event" select="'changePattern'"/><xsl:with-param name="label" select="'Apply pattern'"/></xsl:call-template>
              </xsl:if>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'loadconfigs'"/><xsl:with-param name="label" select="'Choose form and pattern...'"/></xsl:call-template>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'loadrelated'"/><xsl:with-param name="label" select="'Add related class...'"/></xsl:call-template>
              <a href="xslt?page=SearchNavigatorTreePage&amp;EVENT=load&amp;CLS_NAME={$cls/@dbname}&amp;STATE={$psState}&amp;INVOKER=PowerSearchComponent&amp;invokerPage={$page}">Related classes (tree)...</a>
            </p>
            <p>
              Save the criteria as pattern <input type="text" name="SELECTED_PATTERN_NAME" size="20"/>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'savepattern'"/><xsl:with-param name="label" select="'Save pattern'"/></xsl:call-template>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'loaddeletepatternsdialog'"/><xsl:with-param name="label" select="'Delete a pattern...'"/></xsl:call-template>
            </p>
            <p>
              Save the search as shortcut <input type="text" name="SHORTCUT_NAME" size="20"/>
              <xsl:call-template name="button"><xsl:with-param name="event" select="'saveasshortcut'"/><xsl:with-param name="label" select="'Save shortcut'"/></xsl:call-template>
            </p>
          </form>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="button">
    <xsl:param name="event"/>
    <xsl:param name="label"/>
    <button type="submit" name="EVENT" value="{$event}"><xsl:value-of select="$label"/></button>
    <xsl:text> </xsl:text>
  </xsl:template>

  <xsl:template name="tabs">
    <xsl:if test="count($ps/RelatedInfos/RelatedInfo) &gt; 1">
      <p>
        <xsl:text>Tabs: </xsl:text>
        <xsl:for-each select="$ps/RelatedInfos/RelatedInfo">
          <xsl:choose>
            <xsl:when test="@state = $psState"><b>[<xsl:value-of select="@label"/>]</b></xsl:when>
            <xsl:otherwise>[<xsl:value-of select="@label"/>]</xsl:otherwise>
          </xsl:choose>
          <xsl:if test="@isroot = 'false'">
            <small> (<a href="xslt?page={$page}&amp;STATE={@state}&amp;EVENT=removerelated">remove</a>)</small>
          </xsl:if>
          <xsl:text> </xsl:text>
        </xsl:for-each>
        <select name="NEXT_STATE">
          <xsl:for-each select="$ps/RelatedInfos/RelatedInfo">
            <option value="{@state}">
              <xsl:if test="@state = $psState"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@label"/>
            </option>
          </xsl:for-each>
        </select>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'loadsearchrelated'"/><xsl:with-param name="label" select="'Show tab'"/></xsl:call-template>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'removeallrelated'"/><xsl:with-param name="label" select="'Remove all tabs'"/></xsl:call-template>
      </p>
    </xsl:if>
  </xsl:template>

  <!-- A property row; a pointer groups the rows of the keys of the class it points to. -->
  <xsl:template match="DBProperty">
    <xsl:param name="indent"/>
    <tr>
      <td>
        <xsl:value-of select="$indent"/>
        <xsl:value-of select="@label"/>
        <xsl:if test="@isRequired = 'true'"> *</xsl:if>
      </td>
      <td>
        <xsl:choose>
          <xsl:when test="@isPointer = 'true'">
            <i>&#8594; <xsl:value-of select="@pointedClass"/></i>
          </xsl:when>
          <xsl:when test="@displayType = 'BOOLEAN'">
            <select name="b_{@alias}">
              <option value=""/>
              <option value="true"><xsl:if test="@colvalue = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@LocaleValForYes"/></option>
              <option value="false"><xsl:if test="@colvalue = 'false'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@LocaleValForNo"/></option>
              <option value="None"><xsl:if test="@colvalue = '@'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>(empty)</option>
            </select>
          </xsl:when>
          <xsl:when test="ValidValues/ValidValue">
            <xsl:variable name="current" select="@colvalue"/>
            <select name="s_{@alias}">
              <option value=""/>
              <xsl:for-each select="ValidValues/ValidValue">
                <option value="{.}">
                  <xsl:if test=". = $current"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="."/>
                </option>
              </xsl:for-each>
            </select>
          </xsl:when>
          <xsl:otherwise>
            <input type="text" name="s_{@alias}" value="{@colvalue}" size="25"/>
            <xsl:if test="@datevalue"> <small>(<xsl:value-of select="@datevalue"/>)</small></xsl:if>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:if test="Uoms/Uom">
          <xsl:text> </xsl:text>
          <select name="u_{@alias}">
            <xsl:for-each select="Uoms/Uom">
              <option value="{@name}">
                <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                <xsl:value-of select="."/>
              </option>
            </xsl:for-each>
          </select>
        </xsl:if>
      </td>
    </tr>
    <xsl:apply-templates select="DBProperty">
      <xsl:with-param name="indent" select="concat($indent, '&#160;&#160;&#160;&#160;')"/>
    </xsl:apply-templates>
  </xsl:template>

</xsl:stylesheet>
