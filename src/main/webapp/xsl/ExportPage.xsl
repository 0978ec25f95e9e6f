<?xml version="1.0" encoding="UTF-8"?>
<!--
  ExportPage: the export of a result list to a file (com.i2.ui.excalibur.ExportComponent,
  ExportXMLData). EVENT=load opens it over the list the results page left in the state.
  EVENT=export runs the export with the form's options (format, header, range, fromitem,
  toitem, filename, fielddelimiter, fielddelimiterchar, fielddelimiteroption, recorddelimiter,
  objectid, leading, trailing, columns); the answer is the file. While it runs, progress
  (ProgressServlet) answers 1 to 5, then done. EVENT=finish shows the finished file with its
  link to download (DownloadServlet); any page asked for during the export cancels it.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <xsl:variable name="export" select="//Export"/>
    <xsl:variable name="returnPage" select="string($export/../SessionInfo/@returnHandler)"/>
    <html>
      <head><title>Export</title></head>
      <body>
        <h1>Export</h1>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="$export">
          <xsl:for-each select="Alert">
            <p class="alert"><xsl:value-of select="."/></p>
          </xsl:for-each>
          <xsl:if test="Finish/@exported = 'true'">
            <p id="exportFinished">
              Exported: <xsl:value-of select="Finish/@exportedfilename"/>
              <xsl:if test="Finish/@disableDownload != 'true'">
                <xsl:text> </xsl:text>
                <a href="download?filename={Finish/@downloadfile}">Download</a>
              </xsl:if>
            </p>
          </xsl:if>
          <p><xsl:value-of select="@total"/> item(s) in the list, <xsl:value-of select="@selectedCount"/> selected.</p>
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="event" select="'export'"/>
            </xsl:call-template>
            <table>
              <tr>
                <td>Format</td>
                <td>
                  <select name="format">
                    <xsl:for-each select="Formats/Format">
                      <option value="{@type}">
                        <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                        <xsl:value-of select="@type"/>
                      </option>
                    </xsl:for-each>
                  </select>
                </td>
              </tr>
              <tr>
                <td>Header</td>
                <td>
                  <select name="header">
                    <xsl:for-each select="Headers/Header">
                      <option value="{@type}">
                        <xsl:if test="@selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                        <xsl:value-of select="@type"/>
                      </option>
                    </xsl:for-each>
                  </select>
                </td>
              </tr>
              <tr>
                <td>Items</td>
                <td>
                  <xsl:for-each select="Ranges/Range">
                    <label><input type="radio" name="range" value="{@type}">
                      <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
                    </input>
                    <xsl:choose>
                      <xsl:when test="@type = 'selection'"> Selected items</xsl:when>
                      <xsl:when test="@type = 'all'"> All items</xsl:when>
                      <xsl:when test="@type = 'items'"> Items from
                        <input type="text" name="fromitem" size="4" value="{../../@fromitem}"/> to
                        <input type="text" name="toitem" size="4" value="{../../@toitem}"/>
                      </xsl:when>
                    </xsl:choose>
                    </label><br/>
                  </xsl:for-each>
                </td>
              </tr>
              <tr>
                <td>File name</td>
                <td><input type="text" name="filename" value="{@filename}"/> (empty: a name with a time stamp)</td>
              </tr>
              <tr>
                <td>Field delimiter</td>
                <td>
                  <select name="fielddelimiter">
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'comma'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'tab'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'semicolon'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'space'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'pipe'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'other'"/><xsl:with-param name="current" select="@fielddelimiter"/></xsl:call-template>
                  </select>
                  other: <input type="text" name="fielddelimiterchar" size="2" value="{@fielddelimiterchar}"/>
                  <select name="fielddelimiteroption">
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'after'"/><xsl:with-param name="current" select="@fielddelimiteroption"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'before'"/><xsl:with-param name="current" select="@fielddelimiteroption"/></xsl:call-template>
                  </select>
                  each field (ascii, odbc)
                </td>
              </tr>
              <tr>
                <td>Record delimiter</td>
                <td>
                  <select name="recorddelimiter">
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'lf'"/><xsl:with-param name="current" select="@recorddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'crlf'"/><xsl:with-param name="current" select="@recorddelimiter"/></xsl:call-template>
                    <xsl:call-template name="option"><xsl:with-param name="value" select="'cr'"/><xsl:with-param name="current" select="@recorddelimiter"/></xsl:call-template>
                  </select>
                </td>
              </tr>
              <tr>
                <td>Options</td>
                <td>
                  <xsl:call-template name="checkbox"><xsl:with-param name="name" select="'objectid'"/><xsl:with-param name="checked" select="@objectid"/><xsl:with-param name="label" select="'Object id first'"/></xsl:call-template>
                  <xsl:call-template name="checkbox"><xsl:with-param name="name" select="'leading'"/><xsl:with-param name="checked" select="@leading"/><xsl:with-param name="label" select="'Remove leading blanks'"/></xsl:call-template>
                  <xsl:call-template name="checkbox"><xsl:with-param name="name" select="'trailing'"/><xsl:with-param name="checked" select="@trailing"/><xsl:with-param name="label" select="'Remove trailing blanks'"/></xsl:call-template>
                </td>
              </tr>
              <tr>
                <td>Columns</td>
                <td>
                  <xsl:for-each select="Columns/Column">
                    <label><input type="checkbox" name="columns" value="{@alias}">
                      <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
                    </input><xsl:text> </xsl:text><xsl:value-of select="@label"/></label><br/>
                  </xsl:for-each>
                </td>
              </tr>
            </table>
            <p><input type="submit" value="Export"/></p>
          </form>
          <p>
            <a href="progress" target="_blank">Progress of the export</a>
            <xsl:text> | </xsl:text>
            <a href="xslt?page={$page}&amp;EVENT=finish&amp;STATE={$currentState}">Show the finished export</a>
            <xsl:if test="$returnPage != '' and $returnPage != 'null'">
              <xsl:text> | </xsl:text>
              <a href="xslt?page={$returnPage}&amp;EVENT=noop&amp;STATE={$currentState}">Back to the results</a>
            </xsl:if>
          </p>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="option">
    <xsl:param name="value"/>
    <xsl:param name="current"/>
    <option value="{$value}">
      <xsl:if test="$value = $current"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
      <xsl:value-of select="$value"/>
    </option>
  </xsl:template>

  <xsl:template name="checkbox">
    <xsl:param name="name"/>
    <xsl:param name="checked"/>
    <xsl:param name="label"/>
    <label><input type="checkbox" name="{$name}" value="on">
      <xsl:if test="$checked = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
    </input><xsl:text> </xsl:text><xsl:value-of select="$label"/></label><br/>
  </xsl:template>

</xsl:stylesheet>
