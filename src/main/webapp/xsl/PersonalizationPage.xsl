<?xml version="1.0" encoding="UTF-8"?>
<!--
  PersonalizationPage: the data of one personalizable entity
  (com.i2.ui.excalibur.srm.PersonalizationComponent).
  EVENT=load&PE_NAME=<entity name>&PE_TYPE=CH|SO|CO loads an entity; EVENT=save stores the
  fields <entity>_<data name>; EVENT=changeview&VIEW=ADMIN shows the administration view,
  EVENT=changeview (no VIEW) or EVENT=noop the entity again.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:include href="PersonalizationFields.xsl"/>

  <xsl:param name="PE_NAME"/>
  <xsl:param name="PE_TYPE"/>

  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <xsl:variable name="entity" select="//PersonalizableEntity"/>
    <html>
      <head><title>Personalization</title></head>
      <body>
        <h1>Personalization
          <xsl:if test="$entity">
            <xsl:text>: </xsl:text>
            <xsl:choose>
              <xsl:when test="$entity/@LocalizedDisplayLabel"><xsl:value-of select="$entity/@LocalizedDisplayLabel"/></xsl:when>
              <xsl:when test="$entity/@DisplayLabel"><xsl:value-of select="$entity/@DisplayLabel"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="$entity/@Name"/></xsl:otherwise>
            </xsl:choose>
          </xsl:if>
        </h1>
        <p>
          <xsl:variable name="back" select="(//SessionInfo/@returnHandler)[last()]"/>
          <xsl:if test="$back">
            <a href="xslt?page={$back}">Back</a> |
          </xsl:if>
          <a href="{$pageURL}&amp;EVENT=changeview">Data</a> |
          <a href="{$pageURL}&amp;EVENT=changeview&amp;VIEW=ADMIN">Administration</a>
        </p>
        <xsl:call-template name="messages"/>

        <xsl:for-each select="//PersonalizationComponent/Default">
          <xsl:choose>
            <xsl:when test="PersonalizableEntity">
              <xsl:for-each select="PersonalizableEntity">
                <form method="post" action="xslt">
                  <xsl:call-template name="hidden-fields">
                    <xsl:with-param name="event" select="'save'"/>
                  </xsl:call-template>
                  <p>Entity <b><xsl:value-of select="@Name"/></b> (type <xsl:value-of select="@Type"/>)</p>
                  <table>
                    <xsl:apply-templates select="PersonalizationData" mode="field">
                      <xsl:with-param name="entity" select="@Name"/>
                    </xsl:apply-templates>
                  </table>
                  <input type="submit" value="Save"/>
                </form>
              </xsl:for-each>
            </xsl:when>
            <xsl:otherwise><p>No entity loaded.</p></xsl:otherwise>
          </xsl:choose>
        </xsl:for-each>

        <xsl:for-each select="//PersonalizationComponent/Admin">
          <h2>Administration</h2>
          <p>Load the entity to personalize.</p>
        </xsl:for-each>

        <h2>Load</h2>
        <form method="get" action="xslt">
          <xsl:call-template name="hidden-fields">
            <xsl:with-param name="event" select="'load'"/>
          </xsl:call-template>
          Name: <input type="text" name="PE_NAME">
            <xsl:attribute name="value">
              <xsl:choose>
                <xsl:when test="$entity"><xsl:value-of select="$entity/@Name"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="$PE_NAME"/></xsl:otherwise>
              </xsl:choose>
            </xsl:attribute>
          </input>
          Type:
          <select name="PE_TYPE">
            <option value="CH">channel</option>
            <option value="SO"><xsl:if test="$entity/@Type = 'SO' or $PE_TYPE = 'SO'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>solution</option>
            <option value="CO"><xsl:if test="$entity/@Type = 'CO' or $PE_TYPE = 'CO'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>component</option>
          </select>
          <input type="submit" value="Load"/>
        </form>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
