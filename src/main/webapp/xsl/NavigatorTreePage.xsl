<?xml version="1.0" encoding="UTF-8"?>
<!--
  ResultsNavigatorTreePage / SearchNavigatorTreePage / EditNavigatorTreePage: the relations and
  subclasses of a class as a tree (com.i2.ui.excalibur.NavigatorTreeComponent under the caller's
  component name), opened with EVENT=load&CLS_NAME&STATE&INVOKER&invokerPage.
  EVENT=expand / collapse / select with PAD_ID open, close or choose a node; EVENT=apply&PAD_ID
  chooses a node and returns to the caller with EVENT=applynavigator; EVENT=cancel returns
  without a choice.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="tree" select="//NavigatorTree"/>
  <xsl:variable name="treeURL" select="concat('xslt?page=', $page, '&amp;STATE=', $tree/@STATE, '&amp;invokedComponent=', $tree/@component)"/>

  <xsl:template match="/">
    <html>
      <head><title>Related classes</title></head>
      <body>
        <h1>Related classes</h1>
        <p><a href="{$treeURL}&amp;EVENT=cancel">Cancel</a></p>
        <xsl:call-template name="messages"/>
        <ul><xsl:apply-templates select="$tree/Pad"/></ul>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="Pad">
    <li>
      <xsl:choose>
        <xsl:when test="@expanded = 'true'"><a href="{$treeURL}&amp;EVENT=collapse&amp;PAD_ID={@id}">[&#8211;]</a></xsl:when>
        <xsl:otherwise><a href="{$treeURL}&amp;EVENT=expand&amp;PAD_ID={@id}">[+]</a></xsl:otherwise>
      </xsl:choose>
      <xsl:text> </xsl:text>
      <xsl:choose>
        <xsl:when test="@type = 'OUTFOLDER'"><i>points to</i></xsl:when>
        <xsl:when test="@type = 'INFOLDER'"><i>pointed at by</i></xsl:when>
        <xsl:when test="@type = 'SUBCLASSFOLDER'"><i>subclasses</i></xsl:when>
        <xsl:otherwise>
          <xsl:if test="@pointerLabel"><xsl:value-of select="@pointerLabel"/>: </xsl:if>
          <xsl:choose>
            <xsl:when test="@current = 'true'"><b><xsl:value-of select="@classLabel"/></b></xsl:when>
            <xsl:otherwise><xsl:value-of select="@classLabel"/></xsl:otherwise>
          </xsl:choose>
          <xsl:if test="@type != 'ROOT'">
            <small> (<a href="{$treeURL}&amp;EVENT=apply&amp;PAD_ID={@id}">add as tab</a>)</small>
          </xsl:if>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:if test="Pad"><ul><xsl:apply-templates select="Pad"/></ul></xsl:if>
    </li>
  </xsl:template>

</xsl:stylesheet>
