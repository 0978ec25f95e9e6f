<?xml version="1.0" encoding="UTF-8"?>
<!--
  GroupEditPage: several items of GroupEditComponent (GroupEditXMLData) in a grid, one column per
  item. The values are posted as e_<alias>_<row>, the units as u_<alias>.
  Events of the whole grid: commit (ALLORSELECTED=1 all rows; 0 only the rows ROW_INDEX, "0|2"),
  add, togglesystemfields, changeForm (VIEW_NAME), changePattern (PATTERN_NAME), config,
  configsavechanges, disablepushpin, loadEditPageForPushPin, enablepushpin, loadprint (ROW_INDEX).
  Events of a row (posted to a URL carrying ROW_INDEX): markformodify, markforinsert,
  markfordelete, markfornoop, insertrowbefore, insertrowafter, removerow, loadnotes,
  loadattachments; of a pointer cell: loaditemselector (POINTER_ALIAS, CLS_NAME), clearPointer;
  of a cell with valid values: loadvalidvalues (SELECTED_PROP, TEXT_FIELD, DEST_FORM_ID), which
  opens GroupEditValidValuesPage; the value comes back with applyvalidvalues.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="ge" select="/PageData/GroupEditComponent"/>
  <xsl:variable name="header" select="$ge/Header"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>
  <xsl:variable name="showSystem" select="$header/@showSystemFields = 'true'"/>

  <xsl:template match="/">
    <html>
      <head><title>Group edit <xsl:value-of select="$header/@clslabel"/></title></head>
      <body>
        <h1>
          Group edit <xsl:value-of select="$header/@clslabel"/>
          <xsl:if test="$ge/IsPushPin = 'true'"> (pinned copy)</xsl:if>
        </h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$header">
          <xsl:if test="$ge/isFormModified = 'true'"><p>There are changes not saved.</p></xsl:if>
          <form method="post" action="xslt" id="{$page}">
            <xsl:call-template name="hidden-fields"/>
            <table border="1">
              <tr>
                <th>Item</th>
                <xsl:for-each select="$header/RowHeader">
                  <th>
                    <xsl:value-of select="@index"/>
                    <xsl:if test="@obj_id"> (id <xsl:value-of select="@obj_id"/>)</xsl:if>
                    <br/>
                    <xsl:value-of select="@editoperation"/>
                    <xsl:if test="@markedfordelete = 'true'"> - to be deleted</xsl:if>
                    <xsl:if test="@errmsg">
                      <br/>
                      <span>
                        <xsl:attribute name="class">
                          <xsl:choose>
                            <xsl:when test="@iserror = 'true'">error</xsl:when>
                            <xsl:otherwise>alert</xsl:otherwise>
                          </xsl:choose>
                        </xsl:attribute>
                        <xsl:value-of select="@errmsg"/>
                      </span>
                    </xsl:if>
                  </th>
                </xsl:for-each>
              </tr>
              <xsl:apply-templates select="$ge/Rows/Row"/>
              <tr>
                <td>Row</td>
                <xsl:for-each select="$header/RowHeader">
                  <xsl:variable name="rowURL" select="concat($pageURL, '&amp;ROW_INDEX=', @index, '&amp;SELECTED_ROWS=', @index)"/>
                  <td>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=markformodify')}">Modify</button>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=markforinsert')}">Insert</button>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=markfordelete')}">Delete</button>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=markfornoop')}">No change</button>
                    <br/>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=insertrowbefore')}">New before</button>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=insertrowafter')}">New after</button>
                    <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=removerow')}">Remove row</button>
                    <xsl:if test="@obj_id and $header/@showNotesAndAttachments = 'true'">
                      <br/>
                      <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=loadnotes')}">Notes<xsl:if test="@hasNotes = 'true'"> *</xsl:if></button>
                      <button type="submit" formaction="{concat($rowURL, '&amp;EVENT=loadattachments')}">Attachments<xsl:if test="@hasAttachments = 'true'"> *</xsl:if></button>
                    </xsl:if>
                  </td>
                </xsl:for-each>
              </tr>
            </table>
            <p>
              <input type="hidden" name="ALLORSELECTED" value="1"/>
              <button type="submit" name="EVENT" value="commit">Save all rows</button>
              Rows (for example 0|2): <input type="text" name="ROW_INDEX" value=""/>
              <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=commit&amp;ALLORSELECTED=0')}">Save these rows</button>
              <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadprint')}">Print these rows</button>
            </p>
            <p>
              <button type="submit" name="EVENT" value="add">Add a row</button>
              <button type="submit" name="EVENT" value="togglesystemfields">
                <xsl:choose>
                  <xsl:when test="$showSystem">Hide system fields</xsl:when>
                  <xsl:otherwise>Show system fields</xsl:otherwise>
                </xsl:choose>
              </button>
              <xsl:choose>
                <xsl:when test="$ge/IsPushPinDisabled = 'true'">
                  <button type="submit" name="EVENT" value="loadEditPageForPushPin">Open the pinned copy</button>
                  <button type="submit" name="EVENT" value="enablepushpin">Unpin</button>
                </xsl:when>
                <xsl:when test="$ge/IsPushPin != 'true'">
                  <button type="submit" name="EVENT" value="disablepushpin">Pin</button>
                </xsl:when>
              </xsl:choose>
            </p>
            <xsl:if test="$ge/FormTypes/FormType">
              <p>
                Form:
                <select name="VIEW_NAME">
                  <xsl:for-each select="$ge/FormTypes/FormType">
                    <option value="{@name}">
                      <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                      <xsl:value-of select="@label"/>
                    </option>
                  </xsl:for-each>
                </select>
                <button type="submit" name="EVENT" value="changeForm">Change form</button>
                <button type="submit" name="EVENT" value="saveformchanges">Save and change form</button>
              </p>
            </xsl:if>
            <xsl:if test="not($ge/FormTypes)">
              <p>
                <button type="submit" name="EVENT" value="config">Choose form and pattern</button>
                <button type="submit" name="EVENT" value="configsavechanges">Save and choose form</button>
              </p>
            </xsl:if>
            <xsl:if test="$ge/EditPatterns/EditPattern">
              <p>
                Pattern:
                <select name="PATTERN_NAME">
                  <xsl:for-each select="$ge/EditPatterns/EditPattern">
                    <option value="{@patternLabel}">
                      <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
                      <xsl:value-of select="@patternLabel"/>
                    </option>
                  </xsl:for-each>
                </select>
                <button type="submit" name="EVENT" value="changePattern">Apply pattern</button>
              </p>
            </xsl:if>
          </form>
        </xsl:if>
        <xsl:if test="$ge/SessionInfo/@returnHandler != ''">
          <p><a href="{$ge/SessionInfo/@returnHandler}">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <!-- One property (a grid row): the label, then one cell per item. A pointer's first entry is
       written twice by GroupEditXMLData (once with the labels); the copy is left out. -->
  <xsl:template match="Row">
    <xsl:variable name="first" select="XDProperty[1]"/>
    <xsl:if test="$showSystem or $first/@isSystem != 'true'">
      <tr>
        <td>
          <xsl:value-of select="$first/@label"/>
          <xsl:if test="$first/@isRequired = 'true'"> *</xsl:if>
          <xsl:apply-templates select="XDProperty[XDUoms][1]/XDUoms"/>
          <br/>
          <button type="submit" formaction="{concat($pageURL, '&amp;EVENT=loadpropertyinfo&amp;SELECTED_PROP=', $first/@alias)}">Info</button>
        </td>
        <xsl:for-each select="XDProperty[not(@isPointer = 'true' and @showLabels = 'true' and count(../XDProperty) &gt; count($header/RowHeader))]">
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
        </xsl:for-each>
      </tr>
    </xsl:if>
  </xsl:template>

  <xsl:template match="XDProperty" mode="pointer">
    <input type="hidden" name="e_{@alias}_{@row}" value="{@value}"/>
    <xsl:for-each select="XDProperty">
      <div>
        <xsl:value-of select="@label"/>:
        <xsl:choose>
          <xsl:when test="@isPointer = 'true'"><xsl:apply-templates select="." mode="pointer"/></xsl:when>
          <xsl:otherwise><xsl:apply-templates select="." mode="input"/></xsl:otherwise>
        </xsl:choose>
      </div>
    </xsl:for-each>
    <xsl:if test="not(@isnested) and @isEditable != 'false'">
      <xsl:variable name="cellURL" select="concat($pageURL, '&amp;ROW_INDEX=', @row, '&amp;POINTER_ALIAS=', @alias)"/>
      <button type="submit" formaction="{concat($cellURL, '&amp;EVENT=loaditemselector&amp;CLS_NAME=', @pointedClassDBName)}">Select</button>
      <button type="submit" formaction="{concat($cellURL, '&amp;EVENT=clearPointer')}">Clear</button>
    </xsl:if>
  </xsl:template>

  <xsl:template match="XDProperty" mode="input">
    <xsl:choose>
      <xsl:when test="ValidValues and @isEditable != 'false'">
        <xsl:variable name="current" select="@value"/>
        <select name="e_{@alias}_{@row}">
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
        <input type="text" name="e_{@alias}_{@row}" value="{@value}">
          <xsl:if test="@isEditable = 'false'"><xsl:attribute name="readonly">readonly</xsl:attribute></xsl:if>
        </input>
        <xsl:if test="@hasValidValues = 'true' and @isEditable != 'false'">
          <button type="submit" formaction="{concat($pageURL, '&amp;ROW_INDEX=', @row, '&amp;EVENT=loadvalidvalues&amp;SELECTED_PROP=', @alias, '&amp;TEXT_FIELD=e_', @alias, '_', @row, '&amp;DEST_FORM_ID=', $page)}">Valid values</button>
        </xsl:if>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- The unit applies to the whole column. -->
  <xsl:template match="XDUoms">
    <br/>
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
