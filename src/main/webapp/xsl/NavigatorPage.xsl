<?xml version="1.0" encoding="UTF-8"?>
<!--
  NavigatorPage: the related classes of a class (com.i2.ui.excalibur.NavigatorComponent), opened by
  a results or search page (loadrelated) with EVENT=load&CLS_NAME&STATE&INVOKER&invokerPage.
  Events: changefamily (APPLICATION, SYSTEM, SUPPLEMENTAL: ticked families); applysubcategory
  (CLS_LABEL: show the relations of a subclass); expanddbrelation (PARENT_CLS_NAME, PTR_NAME,
  DIRECTION, CLS_NAME) / collapsedbrelation; loadselectedsubclass / collapseselectedsubclass
  (CLS_LABEL). Add returns to the caller (Navigator/@applyURL) with EVENT=applyloadrelated,
  PTR_NAME, DIRECTION, SUB_CLS_NAME, FROM_CLS_NAME and TO_CLS_NAME.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="nav" select="//Navigator"/>
  <xsl:variable name="navURL" select="concat('xslt?page=', $page, '&amp;STATE=', $nav/@STATE)"/>

  <xsl:template match="/">
    <html>
      <head><title>Related classes</title></head>
      <body>
        <h1>Classes related to <xsl:value-of select="$nav/@selectedSubClassLabel"/></h1>
        <p><a href="{$nav/@cancelURL}">Cancel</a></p>
        <xsl:call-template name="messages"/>
        <form method="post" action="xslt">
          <xsl:call-template name="hidden-fields">
            <xsl:with-param name="state" select="string($nav/@STATE)"/>
            <xsl:with-param name="event" select="'changefamily'"/>
          </xsl:call-template>
          Class families:
          <xsl:for-each select="//ClassFamilies/ClassFamily">
            <input type="checkbox" name="{@name}" value="on">
              <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
            </input>
            <xsl:value-of select="@name"/>
            <xsl:text> </xsl:text>
          </xsl:for-each>
          <input type="submit" value="Show"/>
        </form>
        <xsl:if test="count(//SubClasses/SubClass) &gt; 1">
          <p>
            Relations of:
            <xsl:for-each select="//SubClasses/SubClass">
              <xsl:if test="position() &gt; 1"> | </xsl:if>
              <xsl:choose>
                <xsl:when test="@current = 'true'"><b><xsl:value-of select="@label"/></b></xsl:when>
                <xsl:otherwise><a href="{$navURL}&amp;EVENT=applysubcategory&amp;CLS_LABEL={@label}"><xsl:value-of select="@label"/></a></xsl:otherwise>
              </xsl:choose>
            </xsl:for-each>
          </p>
        </xsl:if>
        <table border="1" cellpadding="3">
          <tr><th>Relation</th><th>Class</th><th/></tr>
          <xsl:for-each select="//Relations/Relation">
            <xsl:variable name="rel" select="."/>
            <tr>
              <td>
                <xsl:value-of select="@ptrLabel"/>
                <xsl:choose>
                  <xsl:when test="@direction = 'INCOMING'"> (points here)</xsl:when>
                  <xsl:otherwise> (points to)</xsl:otherwise>
                </xsl:choose>
              </td>
              <td>
                <xsl:value-of select="@toClassLabel"/>
                <xsl:choose>
                  <xsl:when test="@expanded = 'true'">
                    <small> (<a href="{$navURL}&amp;EVENT=collapsedbrelation">close</a>)</small>
                  </xsl:when>
                  <xsl:otherwise>
                    <small> (<a href="{$navURL}&amp;EVENT=expanddbrelation&amp;PARENT_CLS_NAME={@fromClass}&amp;PTR_NAME={@ptrName}&amp;DIRECTION={@direction}&amp;CLS_NAME={@toClass}">subclasses</a>)</small>
                  </xsl:otherwise>
                </xsl:choose>
              </td>
              <td><xsl:call-template name="add-link"><xsl:with-param name="rel" select="$rel"/><xsl:with-param name="sub" select="@toClass"/></xsl:call-template></td>
            </tr>
            <xsl:for-each select="RelatedSubClass">
              <tr>
                <td/>
                <td>
                  <xsl:call-template name="indent"><xsl:with-param name="n" select="@depth"/></xsl:call-template>
                  <xsl:value-of select="@label"/>
                  <xsl:choose>
                    <xsl:when test="@expanded = 'true'">
                      <small> (<a href="{$navURL}&amp;EVENT=collapseselectedsubclass&amp;CLS_LABEL={@label}">close</a>)</small>
                    </xsl:when>
                    <xsl:otherwise>
                      <small> (<a href="{$navURL}&amp;EVENT=loadselectedsubclass&amp;CLS_LABEL={@label}">subclasses</a>)</small>
                    </xsl:otherwise>
                  </xsl:choose>
                </td>
                <td><xsl:call-template name="add-link"><xsl:with-param name="rel" select="$rel"/><xsl:with-param name="sub" select="@name"/></xsl:call-template></td>
              </tr>
            </xsl:for-each>
          </xsl:for-each>
        </table>
        <xsl:if test="not(//Relations/Relation)"><p>No relations to classes of the families shown.</p></xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="add-link">
    <xsl:param name="rel"/>
    <xsl:param name="sub"/>
    <a href="{$nav/@applyURL}&amp;EVENT=applyloadrelated&amp;PTR_NAME={$rel/@ptrName}&amp;DIRECTION={$rel/@direction}&amp;SUB_CLS_NAME={$sub}&amp;FROM_CLS_NAME={$rel/@fromClass}&amp;TO_CLS_NAME={$rel/@toClass}">Add as tab</a>
  </xsl:template>

  <xsl:template name="indent">
    <xsl:param name="n"/>
    <xsl:if test="$n &gt; 0">&#160;&#160;&#160;<xsl:call-template name="indent"><xsl:with-param name="n" select="$n - 1"/></xsl:call-template></xsl:if>
  </xsl:template>

</xsl:stylesheet>
