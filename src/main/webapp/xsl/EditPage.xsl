<?xml version="1.0" encoding="UTF-8"?>
<!--
  EditPage (and PushedPinEditPage): one item of EditComponent (EditXMLData).
  The form posts the values as e_<alias> and the units as u_<alias>, with EVENT = modify, insert,
  delete, commit, clear, duplicateItem, togglesystemfields, changeForm (VIEW_NAME, OBJ_ID),
  changePattern (PATTERN_NAME), disablepushpin, enablepushpin, loadEditPageForPushPin, loadnotes,
  loadattachments, loadprint, selectMoveOrCopy, config, loadrelated. The buttons of a property
  (item selector, clear pointer, valid values, property information, related item) post the form
  to a URL that carries their event and parameters (HTML formaction).
  The form's id is the page name: the valid-values page returns to the page named DEST_FORM_ID.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="edit" select="/PageData/EditComponent"/>
  <xsl:variable name="item" select="$edit/XDItem"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>
  <xsl:variable name="showSystem" select="$item/@showSystemFields = 'true'"/>
  <xsl:variable name="readOnlyPage" select="$edit/IsPushPinDisabled = 'true'"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Edit <xsl:value-of select="$item/@clslabel"/></title>
      </head>
      <body>
        <h1>
          <xsl:choose>
            <xsl:when test="$edit/IsModify = 'true'">Edit</xsl:when>
            <xsl:otherwise>New</xsl:otherwise>
          </xsl:choose>
          <xsl:text> </xsl:text>
          <xsl:value-of select="$item/@clslabel"/>
          <xsl:if test="$edit/IsPushPin = 'true'"> (pinned copy)</xsl:if>
        </h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$item">
          <p>
            Form: <xsl:value-of select="$item/@formLabel"/>
            <xsl:if test="$item/@obj_id"> | Object id: <xsl:value-of select="$item/@obj_id"/></xsl:if>
            <xsl:if test="$edit/IsAnyEditModelModified = 'true'"> | not saved</xsl:if>
          </p>
          <xsl:apply-templates select="$edit/RelatedInfos"/>
          <form method="post" action="xslt" id="{$page}">
            <xsl:call-template name="hidden-fields"/>
            <xsl:if test="$item/@obj_id">
              <input type="hidden" name="OBJ_ID" value="{$item/@obj_id}"/>
            </xsl:if>
            <table border="1">
              <tr><th>Property</th><th>Value</th><th>Unit</th><th></th></tr>
              <xsl:apply-templates select="$item/XDProperty" mode="row"/>
            </table>
            <xsl:call-template name="actions"/>
            <xsl:call-template name="forms-and-patterns"/>
          </form>
        </xsl:if>
        <p>
          <xsl:if test="$edit/SessionInfo/@returnHandler != ''">
            <a href="{$edit/SessionInfo/@returnHandler}">Back</a>
          </xsl:if>
        </p>
      </body>
    </html>
  </xsl:template>

  <!-- The tabs of a compound form or of related items; the current one is not a link. -->
  <xsl:template match="RelatedInfos">
    <xsl:if test="count(RelatedInfo) &gt; 1">
      <p>
        Related:
        <xsl:for-each select="RelatedInfo">
          <xsl:choose>
            <xsl:when test="@state = $currentState">
              <b><xsl:value-of select="@label"/></b>
            </xsl:when>
            <xsl:otherwise>
              <a href="{concat('xslt?page=', $page, '&amp;EVENT=loadeditrelated&amp;STATE=', $currentState, '&amp;NEXT_STATE=', @state)}">
                <xsl:value-of select="@label"/>
              </a>
            </xsl:otherwise>
          </xsl:choose>
          <xsl:if test="@isroot = 'false'">
            [<a href="{concat('xslt?page=', $page, '&amp;EVENT=removerelated&amp;STATE=', @state)}">remove</a>]
          </xsl:if>
          <xsl:text> | </xsl:text>
        </xsl:for-each>
        <a href="{concat($pageURL, '&amp;EVENT=removeallrelated')}">remove all</a>
      </p>
    </xsl:if>
  </xsl:template>

  <!-- One property of the item. System properties are shown only when asked for. -->
  <xsl:template match="XDProperty" mode="row">
    <xsl:if test="$showSystem or @isSystem != 'true'">
      <tr>
        <td>
          <xsl:value-of select="@label"/>
          <xsl:if test="@isRequired = 'true'"> *</xsl:if>
        </td>
        <td>
          <xsl:choose>
            <xsl:when test="@isPointer = 'true'">
              <xsl:apply-templates select="." mode="pointer"/>
            </xsl:when>
            <xsl:otherwise>
              <xsl:apply-templates select="." mode="input"/>
            </xsl:otherwise>
          </xsl:choose>
        </td>
        <td>
          <xsl:apply-templates select="XDUoms"/>
        </td>
        <td>
          <xsl:apply-templates select="." mode="buttons"/>
        </td>
      </tr>
    </xsl:if>
  </xsl:template>

  <!-- A pointer: its object id travels hidden, its key properties are edited. -->
  <xsl:template match="XDProperty" mode="pointer">
    <input type="hidden" name="e_{@alias}" value="{@value}"/>
    <xsl:if test="@value = '0'"><i>(none)</i></xsl:if>
    <xsl:for-each select="XDProperty">
      <div>
        <xsl:value-of select="@label"/>:
        <xsl:choose>
          <xsl:when test="@isPointer = 'true'">
            <xsl:apply-templates select="." mode="pointer"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:apply-templates select="." mode="input"/>
          </xsl:otherwise>
        </xsl:choose>
      </div>
    </xsl:for-each>
  </xsl:template>

  <!-- A value field: a list when the valid values came with the item, else a text field.
       Fields that cannot be edited still send their value (read-only). -->
  <xsl:template match="XDProperty" mode="input">
    <xsl:choose>
      <xsl:when test="ValidValues and @isEditable != 'false'">
        <select name="e_{@alias}">
          <option value=""></option>
          <xsl:variable name="current" select="@value"/>
          <xsl:for-each select="ValidValues/ValidValue">
            <option value="{@value}">
              <xsl:if test="@value = $current"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@value"/>
            </option>
          </xsl:for-each>
        </select>
      </xsl:when>
      <xsl:when test="@suggestedVisibleRows &gt; 1 and @isEditable != 'false'">
        <textarea name="e_{@alias}" rows="{@suggestedVisibleRows}" cols="40"><xsl:value-of select="@value"/></textarea>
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

  <xsl:template match="XDProperty" mode="buttons">
    <xsl:variable name="base" select="concat($pageURL, '&amp;SELECTED_PROP=', @alias)"/>
    <xsl:if test="@isPointer = 'true' and @isEditable != 'false'">
      <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loaditemselector&amp;POINTER_ALIAS=', @alias, '&amp;CLS_NAME=', @pointedClassDBName)}">Select <xsl:value-of select="@pointedClass"/></button>
      <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=clearPointer&amp;POINTER_ALIAS=', @alias)}">Clear</button>
      <button type="submit" formaction="{concat($base, '&amp;EVENT=loadpointerclass')}">Edit related item</button>
      <xsl:if test="@isPointingToBottomClass = 'false'">
        <button type="submit" formaction="{concat($base, '&amp;EVENT=loadcategorybrowser')}">Related item of a subclass</button>
      </xsl:if>
    </xsl:if>
    <xsl:if test="@hasValidValues = 'true' and @isEditable != 'false'">
      <button type="submit" formaction="{concat($base, '&amp;EVENT=loadvalidvalues&amp;TEXT_FIELD=e_', @alias, '&amp;DEST_FORM_ID=', $page)}">Valid values</button>
    </xsl:if>
    <button type="submit" formaction="{concat($base, '&amp;EVENT=loadpropertyinfo')}">Info</button>
    <xsl:if test="@helpUrl != ''">
      <xsl:text> </xsl:text><a href="{@helpUrl}">Help</a>
    </xsl:if>
  </xsl:template>

  <xsl:template name="actions">
    <p>
      <xsl:choose>
        <xsl:when test="$readOnlyPage">
          The page is being pinned:
          <button type="submit" name="EVENT" value="loadEditPageForPushPin">Open the pinned copy</button>
          <button type="submit" name="EVENT" value="enablepushpin">Reload this page</button>
        </xsl:when>
        <xsl:otherwise>
          <xsl:if test="$edit/IsModify = 'true' and $edit/hasUpdatePermissions = 'true'">
            <button type="submit" name="EVENT" value="modify">Save</button>
          </xsl:if>
          <xsl:if test="$edit/hasCreatePermissions = 'true'">
            <button type="submit" name="EVENT" value="insert">Save as new item</button>
          </xsl:if>
          <xsl:if test="$edit/IsModify = 'true' and $edit/hasDeletePermissions = 'true'">
            <button type="submit" name="EVENT" value="delete">Delete</button>
          </xsl:if>
          <xsl:if test="count($edit/RelatedInfos/RelatedInfo) &gt; 1">
            <button type="submit" name="EVENT" value="commit">Save all tabs</button>
          </xsl:if>
          <button type="submit" name="EVENT" value="clear">Clear values</button>
          <button type="submit" name="EVENT" value="duplicateItem">Duplicate</button>
          <button type="submit" name="EVENT" value="togglesystemfields">
            <xsl:choose>
              <xsl:when test="$showSystem">Hide system fields</xsl:when>
              <xsl:otherwise>Show system fields</xsl:otherwise>
            </xsl:choose>
          </button>
        </xsl:otherwise>
      </xsl:choose>
    </p>
    <p>
      <xsl:if test="$item/@obj_id">
        <button type="submit" name="EVENT" value="loadnotes">Notes</button>
        <button type="submit" name="EVENT" value="loadattachments">Attachments</button>
        <button type="submit" name="EVENT" value="selectMoveOrCopy">Move or copy to another class</button>
      </xsl:if>
      <button type="submit" name="EVENT" value="loadprint">Print</button>
      <button type="submit" name="EVENT" value="loadrelated">Add related class</button>
      <xsl:if test="$edit/IsPushPin != 'true' and not($readOnlyPage)">
        <button type="submit" name="EVENT" value="disablepushpin">Pin</button>
      </xsl:if>
    </p>
  </xsl:template>

  <xsl:template name="forms-and-patterns">
    <xsl:if test="$edit/FormTypes/FormType">
      <p>
        Form:
        <select name="VIEW_NAME">
          <xsl:for-each select="$edit/FormTypes/FormType">
            <option value="{@name}">
              <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@label"/>
            </option>
          </xsl:for-each>
        </select>
        <button type="submit" name="EVENT" value="changeForm">Change form</button>
      </p>
    </xsl:if>
    <xsl:if test="not($edit/FormTypes)">
      <p><button type="submit" name="EVENT" value="config">Choose form and pattern</button></p>
    </xsl:if>
    <xsl:if test="$edit/EditPatterns/EditPattern">
      <p>
        Pattern:
        <select name="PATTERN_NAME">
          <xsl:for-each select="$edit/EditPatterns/EditPattern">
            <option value="{@patternLabel}">
              <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@patternLabel"/>
            </option>
          </xsl:for-each>
        </select>
        <button type="submit" name="EVENT" value="changePattern">Apply pattern</button>
      </p>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
