<?xml version="1.0" encoding="UTF-8"?>
<!--
  Shared by HomePage.xsl and PersonalizationPage.xsl (xsl:include): one table row per
  PersonalizationData of a PersonalizableEntity, with a form field named <entity>_<data name>
  (the name PersonalizableEntity.mergeFormInput reads). Data that cannot be overridden, and data
  whose name is in the parameter fixed (names between spaces), is shown without a field.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="PersonalizationData" mode="field">
    <xsl:param name="entity"/>
    <xsl:param name="fixed" select="''"/>
    <xsl:variable name="field" select="concat($entity, '_', @Name)"/>
    <tr>
      <td>
        <xsl:choose>
          <xsl:when test="@LocalizedDisplayLabel"><xsl:value-of select="@LocalizedDisplayLabel"/></xsl:when>
          <xsl:when test="@DisplayLabel"><xsl:value-of select="@DisplayLabel"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="@Name"/></xsl:otherwise>
        </xsl:choose>
      </td>
      <td>
        <xsl:choose>
          <xsl:when test="@IsOverridable != 'true' or contains($fixed, concat(' ', @Name, ' '))">
            <xsl:value-of select="@Value"/>
          </xsl:when>
          <xsl:when test="@DataType = 'LIST'">
            <select name="{$field}">
              <xsl:variable name="value" select="@Value"/>
              <xsl:for-each select="Value">
                <option value="{.}">
                  <xsl:if test=". = $value"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                  <xsl:value-of select="."/>
                </option>
              </xsl:for-each>
            </select>
          </xsl:when>
          <xsl:when test="@DataType = 'BOOLEAN'">
            <select name="{$field}">
              <option value="true"><xsl:if test="@Value = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>yes</option>
              <option value="false"><xsl:if test="@Value != 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>no</option>
            </select>
          </xsl:when>
          <xsl:otherwise>
            <input type="text" name="{$field}" value="{@Value}"/>
            <xsl:if test="@DataType = 'DATE'"> (date)</xsl:if>
            <xsl:if test="@DataType = 'NUMERIC'"> (number)</xsl:if>
          </xsl:otherwise>
        </xsl:choose>
      </td>
    </tr>
  </xsl:template>

</xsl:stylesheet>
