<?xml version="1.0" encoding="UTF-8"?>
<!--
  EditCategoryBrowserPage: the class browser opened from the edit page (CategoryBrowserXMLData of
  the browser component; init with START_CLASS, STATE, invokerPage, which becomes
  SessionInfo/@returnHandler). A class is opened with selectclassintreeview and CLS_LABEL.
  Without OPERATION_TYPE (move or copy, EVENT=selectMoveOrCopy on the edit page) a bottom class is
  taken back with applyMove or applyCopy and CLS_LABEL (the class name); with OPERATION_TYPE=edit
  (a pointer's subclass, EVENT=loadcategorybrowser) with applycategorybrowser and CLS_NAME.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:param name="OPERATION_TYPE"/>

  <xsl:variable name="browser" select="/PageData/*[Categories][1]"/>
  <xsl:variable name="returnPage" select="$browser/SessionInfo/@returnHandler"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState, '&amp;OPERATION_TYPE=', $OPERATION_TYPE)"/>
  <xsl:variable name="returnURL" select="concat('xslt?page=', $returnPage, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Choose a class</title></head>
      <body>
        <h1>
          <xsl:choose>
            <xsl:when test="$OPERATION_TYPE = 'edit'">Choose the class of the related item</xsl:when>
            <xsl:otherwise>Move or copy the item to a class</xsl:otherwise>
          </xsl:choose>
        </h1>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="$browser//CurrentClass[1]">
          <p>Current class: <b><xsl:value-of select="@label"/></b></p>
          <xsl:call-template name="class-actions"/>
        </xsl:for-each>
        <table border="1">
          <tr><th>Class</th><th></th></tr>
          <xsl:for-each select="$browser//DBClass">
            <tr>
              <td>
                <a href="{concat($pageURL, '&amp;EVENT=selectclassintreeview&amp;CLS_LABEL=', @escapedName)}"><xsl:value-of select="@label"/></a>
                <xsl:if test="@count != '-1'"> (<xsl:value-of select="@count"/>)</xsl:if>
              </td>
              <td><xsl:call-template name="class-actions"/></td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:if test="$returnPage != ''">
          <p><a href="{concat($returnURL, '&amp;EVENT=refresh')}">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <!-- The links that take the class back to the edit page. -->
  <xsl:template name="class-actions">
    <xsl:if test="$returnPage != ''">
      <xsl:choose>
        <xsl:when test="$OPERATION_TYPE = 'edit'">
          <a href="{concat($returnURL, '&amp;EVENT=applycategorybrowser&amp;CLS_NAME=', @dbname)}">Choose</a>
        </xsl:when>
        <xsl:when test="@isbottomclass = 'true'">
          <a href="{concat($returnURL, '&amp;EVENT=applyMove&amp;CLS_LABEL=', @escapedName)}">Move here</a>
          <xsl:text> | </xsl:text>
          <a href="{concat($returnURL, '&amp;EVENT=applyCopy&amp;CLS_LABEL=', @escapedName)}">Copy here</a>
        </xsl:when>
      </xsl:choose>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
