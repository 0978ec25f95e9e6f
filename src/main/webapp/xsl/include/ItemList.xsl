<?xml version="1.0" encoding="UTF-8"?>
<!--
  A result list (ResultsXMLData of a ResultsComponent subclass) to pick items from; imported by
  ItemSelectorPage, AttachmentSelectorPage and BulkUpdateAttachmentsPage.
      <xsl:call-template name="item-list">
        <xsl:with-param name="results" select="/PageData/SomeComponent"/>
        <xsl:with-param name="mode" select="'checkbox'"/>   checkbox OBJ_IDS per row, or 'link'
        <xsl:with-param name="linkURL" select="'xslt?...&amp;OBJ_ID='"/>   mode 'link': + obj_id
      </xsl:call-template>
      <xsl:call-template name="item-list-paging">             previous / next page links
        <xsl:with-param name="results" select="..."/>
        <xsl:with-param name="pageURL" select="'xslt?page=...&amp;STATE=...'"/>
      </xsl:call-template>
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template name="item-list">
    <xsl:param name="results"/>
    <xsl:param name="mode" select="'checkbox'"/>
    <xsl:param name="linkURL" select="''"/>
    <xsl:variable name="columns" select="$results/XDForm/XDFormProperty"/>
    <xsl:choose>
      <xsl:when test="$results/XDItemSet/Row">
        <table border="1">
          <tr>
            <th></th>
            <xsl:for-each select="$columns"><th><xsl:value-of select="@label"/></th></xsl:for-each>
          </tr>
          <xsl:for-each select="$results/XDItemSet/Row">
            <tr>
              <td>
                <xsl:choose>
                  <xsl:when test="$mode = 'checkbox'">
                    <input type="checkbox" name="OBJ_IDS" value="{@obj_id}"/>
                  </xsl:when>
                  <xsl:otherwise>
                    <a href="{concat($linkURL, @obj_id)}">Select</a>
                  </xsl:otherwise>
                </xsl:choose>
              </td>
              <xsl:for-each select="Col"><td><xsl:value-of select="text()"/></td></xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise><p>No items.</p></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="item-list-paging">
    <xsl:param name="results"/>
    <xsl:param name="pageURL"/>
    <p>
      <!-- -1: the count is not known -->
      <xsl:if test="normalize-space($results/NumberOfItems) != '-1'">
        <xsl:value-of select="normalize-space($results/NumberOfItems)"/> item(s)
      </xsl:if>
      <xsl:if test="$results/NumberOfPages/@totalpages &gt; 0">,
        page <xsl:value-of select="$results/NumberOfPages/@currentpagenumber"/>
        of <xsl:value-of select="$results/NumberOfPages/@totalpages"/>
      </xsl:if>
      <xsl:text> </xsl:text>
      <a href="{concat($pageURL, '&amp;EVENT=previous')}">Previous</a>
      <xsl:text> | </xsl:text>
      <a href="{concat($pageURL, '&amp;EVENT=next')}">Next</a>
    </p>
  </xsl:template>

</xsl:stylesheet>
