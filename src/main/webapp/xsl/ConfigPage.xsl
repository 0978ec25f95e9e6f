<?xml version="1.0" encoding="UTF-8"?>
<!--
  ConfigPage: choose the form (configuration) and pattern of the calling results, search or edit
  page (com.i2.ui.excalibur.ConfigComponent; the caller stores a ConfigModel in the state and
  sends the user here with that STATE). EVENT=apply with FORM_NAME and PATTERN_NAME returns to the
  caller with the choice (its applyconfig event); EVENT=cancel returns without it.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="ci" select="//ConfigInfo"/>
    <html>
      <head><title>Form and pattern</title></head>
      <body>
        <h1>Form and pattern of <xsl:value-of select="$ci/@classLabel"/></h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$ci">
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="state" select="string($ci/@STATE)"/>
              <xsl:with-param name="event" select="'apply'"/>
            </xsl:call-template>
            <p>
              Form
              <select name="FORM_NAME">
                <xsl:for-each select="//Configs/Config">
                  <option value="{@name}">
                    <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                    <xsl:value-of select="@label"/>
                    <xsl:if test="@compound = 'true'"> (with related forms)</xsl:if>
                  </option>
                </xsl:for-each>
              </select>
            </p>
            <xsl:if test="$ci/@showPatterns = 'true' and //Patterns/Pattern">
              <p>
                Pattern
                <select name="PATTERN_NAME">
                  <option value="">(none)</option>
                  <xsl:for-each select="//Patterns/Pattern">
                    <option value="{@name}">
                      <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                      <xsl:value-of select="@label"/>
                    </option>
                  </xsl:for-each>
                </select>
              </p>
            </xsl:if>
            <input type="submit" value="Apply"/>
          </form>
          <p><a href="xslt?page={$page}&amp;EVENT=cancel&amp;STATE={$ci/@STATE}">Cancel</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
