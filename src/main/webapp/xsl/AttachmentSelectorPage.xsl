<?xml version="1.0" encoding="UTF-8"?>
<!--
  AttachmentSelectorPage: the existing attachments (AttachmentSelectorComponent, a result list
  loaded with CLS_NAME=S_GPH_CLASS, invokerPage). EVENT=attachtoitem with OBJ_IDS attaches the
  checked ones to the item of the attachments page and returns there; cancel returns without.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:import href="include/ItemList.xsl"/>

  <xsl:variable name="sel" select="/PageData/AttachmentSelectorComponent"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Existing attachments</title></head>
      <body>
        <h1>Existing attachments</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$sel">
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="event" select="'attachtoitem'"/>
            </xsl:call-template>
            <xsl:call-template name="item-list">
              <xsl:with-param name="results" select="$sel"/>
              <xsl:with-param name="mode" select="'checkbox'"/>
            </xsl:call-template>
            <p><input type="submit" value="Attach the checked ones"/></p>
          </form>
          <xsl:call-template name="item-list-paging">
            <xsl:with-param name="results" select="$sel"/>
            <xsl:with-param name="pageURL" select="$pageURL"/>
          </xsl:call-template>
        </xsl:if>
        <p><a href="{concat($pageURL, '&amp;EVENT=cancel')}">Cancel</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
