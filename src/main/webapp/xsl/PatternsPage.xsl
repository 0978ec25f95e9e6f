<?xml version="1.0" encoding="UTF-8"?>
<!--
  SavePatternPage / DeletePatternPage: the pattern dialogs of the power search
  (com.i2.ui.excalibur.PatternsComponent; the power search opens them with
  loadsavepatternsdialog / loaddeletepatternsdialog). The dialog goes back to the search page
  (Patterns/@returnPage) with EVENT=<Patterns/@action> (savepattern or deletepattern),
  SELECTED_PATTERN_NAME, SELECTED_CONFIG_NAME (the form) and STATE; Cancel returns with noop.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="p" select="//Patterns"/>
    <html>
      <head><title>Patterns</title></head>
      <body>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="$p">
          <h1>
            <xsl:choose>
              <xsl:when test="@action = 'deletepattern'">Delete a pattern</xsl:when>
              <xsl:otherwise>Save a pattern</xsl:otherwise>
            </xsl:choose>
            <xsl:text> of </xsl:text><xsl:value-of select="@classLabel"/>
          </h1>
          <form method="post" action="xslt">
            <input type="hidden" name="page" value="{@returnPage}"/>
            <input type="hidden" name="STATE" value="{@STATE}"/>
            <input type="hidden" name="EVENT" value="{@action}"/>
            <input type="hidden" name="SELECTED_CONFIG_NAME" value="{@configName}"/>
            <xsl:choose>
              <xsl:when test="@action = 'deletepattern'">
                <xsl:choose>
                  <xsl:when test="Pattern">
                    <select name="SELECTED_PATTERN_NAME">
                      <xsl:for-each select="Pattern"><option value="{@label}"><xsl:value-of select="@label"/></option></xsl:for-each>
                    </select>
                    <input type="submit" value="Delete"/>
                  </xsl:when>
                  <xsl:otherwise><p>The form has no saved patterns.</p></xsl:otherwise>
                </xsl:choose>
              </xsl:when>
              <xsl:otherwise>
                <xsl:if test="Pattern">
                  <p>Saved patterns: <xsl:for-each select="Pattern"><xsl:if test="position() &gt; 1">, </xsl:if><xsl:value-of select="@label"/></xsl:for-each></p>
                </xsl:if>
                Name <input type="text" name="SELECTED_PATTERN_NAME"/>
                <input type="submit" value="Save"/>
              </xsl:otherwise>
            </xsl:choose>
          </form>
          <p><a href="xslt?page={@returnPage}&amp;EVENT=noop&amp;STATE={@STATE}">Cancel</a></p>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
