<?xml version="1.0" encoding="UTF-8"?>
<!--
  BulkUpdateAttachmentsPage: attach a file to every item of a bulk update.
  BulkUpdateAttachmentsComponent (AttachmentsXMLData): a multipart post with
  BulkUpdateAttachmentsComponent_EVENT=attachLocal, title and the file ATTACH_FILE_PATH uploads the
  file and returns to the bulk update page.
  BulkUpdateAttachmentSelectorComponent (a result list of the existing attachments, loaded with
  CLS_NAME=S_GPH_CLASS): EVENT=attachtoitems with OBJ_IDS attaches the checked ones to every item.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:import href="include/ItemList.xsl"/>

  <xsl:variable name="att" select="/PageData/BulkUpdateAttachmentsComponent"/>
  <xsl:variable name="sel" select="/PageData/BulkUpdateAttachmentSelectorComponent"/>
  <xsl:variable name="attState">
    <xsl:choose>
      <xsl:when test="$att/SessionInfo/@STATE"><xsl:value-of select="$att/SessionInfo/@STATE"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$currentState"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="selState">
    <xsl:choose>
      <xsl:when test="$sel/SessionInfo/@STATE"><xsl:value-of select="$sel/SessionInfo/@STATE"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="$currentState"/></xsl:otherwise>
    </xsl:choose>
  </xsl:variable>

  <xsl:template match="/">
    <html>
      <head><title>Attach to all items</title></head>
      <body>
        <h1>Attach to <xsl:value-of select="$att/Attachments/@itemCount"/> item(s)</h1>
        <xsl:call-template name="messages"/>

        <h2>Upload a file</h2>
        <form method="post" enctype="multipart/form-data"
              action="{concat('xslt?page=', $page, '&amp;STATE=', $attState, '&amp;EVENT=refresh')}">
          <input type="hidden" name="BulkUpdateAttachmentsComponent_EVENT" value="attachLocal"/>
          <p>Title: <input type="text" name="title" value=""/></p>
          <p>File: <input type="file" name="ATTACH_FILE_PATH"/></p>
          <p><input type="submit" value="Attach"/></p>
        </form>

        <xsl:if test="$sel">
          <h2>Attach existing attachments</h2>
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="state" select="string($selState)"/>
              <xsl:with-param name="event" select="'attachtoitems'"/>
            </xsl:call-template>
            <input type="hidden" name="invokedComponent" value="BulkUpdateAttachmentSelectorComponent"/>
            <xsl:call-template name="item-list">
              <xsl:with-param name="results" select="$sel"/>
              <xsl:with-param name="mode" select="'checkbox'"/>
            </xsl:call-template>
            <p><input type="submit" value="Attach the checked ones"/></p>
          </form>
          <xsl:call-template name="item-list-paging">
            <xsl:with-param name="results" select="$sel"/>
            <xsl:with-param name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $selState, '&amp;invokedComponent=BulkUpdateAttachmentSelectorComponent')"/>
          </xsl:call-template>
        </xsl:if>

        <p><a href="{concat('xslt?page=BulkUpdatePage&amp;EVENT=refresh&amp;STATE=', $attState)}">Back to the bulk update</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
