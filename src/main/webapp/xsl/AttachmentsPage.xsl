<?xml version="1.0" encoding="UTF-8"?>
<!--
  AttachmentsPage: the attachments of one item, AttachmentsComponent (AttachmentsXMLData).
  Events: next, prev, refresh, view (ROW_INDEX), detach (ROW_INDEX, several), selectLocal,
  cancelLocal, and the multipart post AttachmentsComponent_EVENT=attachLocal with title and the
  file ATTACH_FILE_PATH. Existing attachments are chosen on AttachmentSelectorPage.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="list" select="/PageData/AttachmentsComponent/Attachments"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>
  <xsl:variable name="readOnly" select="$list/@readOnly = 'true'"/>

  <xsl:template match="/">
    <html>
      <head><title>Attachments</title></head>
      <body>
        <h1>Attachments</h1>
        <xsl:call-template name="messages"/>
        <xsl:for-each select="/PageData/AttachmentsComponent/Download[@url]">
          <p>Open: <a href="{@url}"><xsl:value-of select="@label"/><xsl:if test="not(@label)"><xsl:value-of select="@fileName"/></xsl:if></a></p>
        </xsl:for-each>
        <xsl:if test="$list">
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="event" select="'detach'"/>
            </xsl:call-template>
            <xsl:choose>
              <xsl:when test="$list/Attachment">
                <table border="1">
                  <tr><th></th><th>Title</th><th>File</th><th>Type</th><th>Revision</th><th></th></tr>
                  <xsl:for-each select="$list/Attachment">
                    <tr>
                      <td><xsl:if test="not($readOnly)"><input type="checkbox" name="ROW_INDEX" value="{@row}"/></xsl:if></td>
                      <td><xsl:value-of select="@label"/></td>
                      <td><xsl:value-of select="@fileName"/></td>
                      <td><xsl:value-of select="@fileType"/></td>
                      <td><xsl:value-of select="@revision"/></td>
                      <td><a href="{concat($pageURL, '&amp;EVENT=view&amp;ROW_INDEX=', @row)}">Open</a></td>
                    </tr>
                  </xsl:for-each>
                </table>
                <p>
                  <xsl:value-of select="$list/@total"/> attachment(s), page <xsl:value-of select="$list/@currentPage"/>
                  of <xsl:value-of select="$list/@pageCount"/>
                  <xsl:if test="$list/@hasPrev = 'true'"> | <a href="{concat($pageURL, '&amp;EVENT=prev')}">Previous</a></xsl:if>
                  <xsl:if test="$list/@hasNext = 'true'"> | <a href="{concat($pageURL, '&amp;EVENT=next')}">Next</a></xsl:if>
                </p>
                <xsl:if test="not($readOnly)"><p><input type="submit" value="Detach the checked ones"/></p></xsl:if>
              </xsl:when>
              <xsl:otherwise><p>No attachments.</p></xsl:otherwise>
            </xsl:choose>
          </form>

          <xsl:if test="not($readOnly)">
            <xsl:choose>
              <xsl:when test="$list/@selectLocal = 'true'">
                <h2>Upload a file</h2>
                <form method="post" enctype="multipart/form-data" action="{$pageURL}">
                  <input type="hidden" name="AttachmentsComponent_EVENT" value="attachLocal"/>
                  <p>Title: <input type="text" name="title" value=""/></p>
                  <p>File: <input type="file" name="ATTACH_FILE_PATH"/></p>
                  <p>
                    <input type="submit" value="Attach"/>
                    <xsl:text> </xsl:text>
                    <a href="{concat($pageURL, '&amp;EVENT=cancelLocal')}">Cancel</a>
                  </p>
                </form>
              </xsl:when>
              <xsl:otherwise>
                <p>
                  <a href="{concat($pageURL, '&amp;EVENT=selectLocal')}">Upload a file</a>
                  <xsl:text> | </xsl:text>
                  <a href="{concat('xslt?page=AttachmentSelectorPage&amp;EVENT=load&amp;CLS_NAME=S_GPH_CLASS&amp;STATE=', $currentState, '&amp;invokerPage=', $page, '&amp;invokerComponent=AttachmentsComponent')}">Attach existing attachments</a>
                </p>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:if>
          <xsl:if test="$list/@invokerPage and $list/@invokerPage != 'no'">
            <p><a href="{concat('xslt?page=', $list/@invokerPage, '&amp;EVENT=refresh&amp;STATE=', $currentState)}">Back</a></p>
          </xsl:if>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
