<?xml version="1.0" encoding="UTF-8"?>
<!--
  BulkUpdatePage: BulkUpdateComponent (BulkUpdateXMLData). The values entered (e_<alias>, units
  u_<alias>) are set on all the items with EVENT=save and SAVE_OPTION abort (stop at the first
  failure) or continue. A property is set to null on all items with nullifyproperty
  (SELECTED_PROP), undone with undonullifyproperty. The buttons of a property (item selector,
  valid values, property information) and the attachments and notes of all items post the form
  to a URL carrying their event (HTML formaction).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="bu" select="/PageData/BulkUpdateComponent"/>
  <xsl:variable name="props" select="$bu/Properties"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>

  <xsl:template match="/">
    <html>
      <head><title>Bulk update</title></head>
      <body>
        <h1>Bulk update of <xsl:value-of select="$props/@itemcount"/> item(s) of <xsl:value-of select="$props/@clslabel"/></h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$props">
          <p>Form: <xsl:value-of select="$props/@formLabel"/>. Only the values entered are changed.</p>
          <form method="post" action="xslt" id="{$page}">
            <xsl:call-template name="hidden-fields"/>
            <table border="1">
              <tr><th>Property</th><th>New value</th><th>Unit</th><th>Set to null</th><th></th></tr>
              <xsl:apply-templates select="$props/XDProperty" mode="row"/>
            </table>
            <p>
              On error:
              <label><input type="radio" name="SAVE_OPTION" value="continue" checked="checked"/> continue with the other items</label>
              <label><input type="radio" name="SAVE_OPTION" value="abort"/> stop</label>
              <button type="submit" name="EVENT" value="save">Save</button>
            </p>
            <p>
              <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadattachments')}">Attach a file to all items</button>
              <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadnotes')}">Add a note to all items</button>
            </p>
          </form>
        </xsl:if>
        <xsl:if test="$bu/SessionInfo/@returnHandler != ''">
          <p><a href="{$bu/SessionInfo/@returnHandler}">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="XDProperty" mode="row">
    <tr>
      <td>
        <xsl:value-of select="@label"/>
        <xsl:if test="@isRequired = 'true'"> *</xsl:if>
      </td>
      <td>
        <xsl:choose>
          <xsl:when test="@markedfornull = 'true'"><i>null</i></xsl:when>
          <xsl:when test="@isPointer = 'true'"><xsl:apply-templates select="." mode="pointer"/></xsl:when>
          <xsl:otherwise><xsl:apply-templates select="." mode="input"/></xsl:otherwise>
        </xsl:choose>
      </td>
      <td><xsl:apply-templates select="XDUoms"/></td>
      <td>
        <xsl:choose>
          <xsl:when test="@markedfornull = 'true'">
            <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=undonullifyproperty&amp;SELECTED_PROP=', @alias)}">Undo</button>
          </xsl:when>
          <xsl:otherwise>
            <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=nullifyproperty&amp;SELECTED_PROP=', @alias)}">Null</button>
          </xsl:otherwise>
        </xsl:choose>
      </td>
      <td>
        <xsl:if test="@isPointer = 'true' and @markedfornull != 'true'">
          <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loaditemselector&amp;POINTER_ALIAS=', @alias, '&amp;CLS_NAME=', @pointedClassDBName)}">Select <xsl:value-of select="@pointedClass"/></button>
        </xsl:if>
        <xsl:if test="@hasValidValues = 'true' and @markedfornull != 'true'">
          <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadvalidvalues&amp;SELECTED_PROP=', @alias, '&amp;TEXT_FIELD=e_', @alias, '&amp;DEST_FORM_ID=', $page)}">Valid values</button>
        </xsl:if>
        <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadpropertyinfo&amp;SELECTED_PROP=', @alias)}">Info</button>
      </td>
    </tr>
  </xsl:template>

  <xsl:template match="XDProperty" mode="pointer">
    <xsl:for-each select="XDProperty">
      <div>
        <xsl:value-of select="@label"/>:
        <xsl:choose>
          <xsl:when test="@isPointer = 'true'"><xsl:apply-templates select="." mode="pointer"/></xsl:when>
          <xsl:otherwise><xsl:apply-templates select="." mode="input"/></xsl:otherwise>
        </xsl:choose>
      </div>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="XDProperty" mode="input">
    <xsl:choose>
      <xsl:when test="ValidValues">
        <xsl:variable name="current" select="@value"/>
        <select name="e_{@alias}">
          <option value=""></option>
          <xsl:for-each select="ValidValues/ValidValue">
            <option value="{@value}">
              <xsl:if test="@value = $current"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@value"/>
            </option>
          </xsl:for-each>
        </select>
      </xsl:when>
      <xsl:otherwise>
        <input type="text" name="e_{@alias}" value="{@value}">
          <xsl:if test="@isEditable = 'false'"><xsl:attribute name="readonly">readonly</xsl:attribute></xsl:if>
        </input>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="XDUoms">
    <select name="u_{../@alias}">
      <xsl:for-each select="XDUom">
        <option value="{@label}">
          <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
          <xsl:value-of select="@label"/>
        </option>
      </xsl:for-each>
    </select>
  </xsl:template>

</xsl:stylesheet>
