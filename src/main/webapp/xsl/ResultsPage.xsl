<?xml version="1.0" encoding="UTF-8"?>
<!--
  ResultsPage: the items a search found (com.i2.ui.excalibur.ResultsComponent, then
  EZSearchComponent for the quick search box). Opened with EVENT=load&CLS_NAME=<class DB name>
  [&FORM_NAME&PATTERN_NAME], initializefrompowersearch, ezsearch or refresh.
  The main form carries the search row (s_<alias>, b_<alias> for yes/no columns), the row check
  boxes (row_selection=o_<row>_<obj_id>) and the column (SELECTED_COLUMN_ALIAS); its buttons send
  EVENT: search, clear, refresh, next, previous, jumptopage (DESTINATION_PAGE_NUMBER),
  count, changeBatchSize (BATCH_SIZE), toggledistinctsearch, ascsort, dscsort, nosort,
  hidecolumn, freezecolumn, unfreezecolumn, changeForm (VIEW_NAME), changePattern (PATTERN_NAME),
  loadToolItem (SELECTEDTOOL) and the pages that work on the selection (loadsortselection,
  loadrelated, loadconfiguration, loadpowersearch, loadsubcategorybrowser, export, loadcompare,
  loadprint ...). Tabs of related classes switch with searchrelated&NEXT_STATE=.
  The editing tools (inline edit, delete, edit pages) are shown only when the licence is not
  read-only (SessionInfo/@isReadOnlyLicense = 'false').
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:import href="EZSearch.xsl"/>

  <xsl:variable name="rc" select="//ResultsComponent"/>
  <xsl:variable name="info" select="$rc/SessionInfo"/>
  <xsl:variable name="rState" select="string($info/@STATE)"/>
  <xsl:variable name="rURL" select="concat('xslt?page=', $page, '&amp;STATE=', $rState)"/>
  <xsl:variable name="readOnly" select="not($info/@isReadOnlyLicense = 'false')"/>
  <xsl:variable name="form" select="$rc/XDForm"/>
  <xsl:variable name="items" select="$rc/XDItemSet"/>
  <!-- Frozen columns (written apart from the others, for browsers that keep them in view):
       shown first. -->
  <xsl:variable name="fixedForm" select="$rc/XDFormFixedCols"/>
  <xsl:variable name="fixedItems" select="$rc/XDItemSetFixedCols"/>

  <xsl:template match="/">
    <html>
      <head><title>Results</title></head>
      <body>
        <h1>
          <xsl:value-of select="$form/@originalclasslabel"/>
          <xsl:text> &#8212; </xsl:text>
          <xsl:value-of select="$form/@formdisplaylabel"/>
          <xsl:if test="$form/@lastappliedpattern"> (pattern <xsl:value-of select="$form/@lastappliedpattern"/>)</xsl:if>
        </h1>
        <p>
          <xsl:if test="$info/@returnHandler"><a href="xslt?page={$info/@returnHandler}&amp;EVENT=noop&amp;STATE={$info/@RootTabState}">Back</a> | </xsl:if>
          <a href="xslt?page=HomePage">Home</a> |
          <a href="xslt?page=CategoryBrowserPage&amp;EVENT=init">Categories</a>
          <xsl:for-each select="$rc/RXConfigEntries/RXConfigEntry">
            | remote catalogue: <b><xsl:value-of select="@rxLabel"/></b>
          </xsl:for-each>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:call-template name="ezsearch"/>
        <xsl:call-template name="tabs"/>
        <xsl:call-template name="hidden-columns"/>
        <xsl:if test="$rc">
          <form method="post" action="xslt" name="results" id="results">
            <input type="hidden" name="page" value="{$page}"/>
            <input type="hidden" name="STATE" value="{$rState}"/>
            <input type="hidden" name="invokedComponent" value="ResultsComponent"/>
            <input type="hidden" name="TARGET_PAGE" value="{$page}"/>
            <input type="hidden" name="DEST_FORM_ID" value="results"/>
            <xsl:call-template name="paging"/>
            <xsl:call-template name="table"/>
            <xsl:call-template name="column-tools"/>
            <xsl:call-template name="form-tools"/>
            <xsl:call-template name="selection-tools"/>
            <xsl:if test="not($readOnly)"><xsl:call-template name="edit-tools"/></xsl:if>
          </form>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="button">
    <xsl:param name="event"/>
    <xsl:param name="label"/>
    <button type="submit" name="EVENT" value="{$event}"><xsl:value-of select="$label"/></button>
    <xsl:text> </xsl:text>
  </xsl:template>

  <!-- Tabs of the related classes. -->
  <xsl:template name="tabs">
    <xsl:if test="count($rc/RelatedInfos/RelatedInfo) &gt; 1">
      <p>
        <xsl:text>Tabs: </xsl:text>
        <xsl:for-each select="$rc/RelatedInfos/RelatedInfo">
          <xsl:choose>
            <xsl:when test="@state = $rState"><b>[<xsl:value-of select="@label"/>]</b></xsl:when>
            <xsl:otherwise>
              <a href="{$rURL}&amp;EVENT=searchrelated&amp;NEXT_STATE={@state}">[<xsl:value-of select="@label"/>]</a>
            </xsl:otherwise>
          </xsl:choose>
          <xsl:if test="@isroot = 'false'">
            <small> (<a href="xslt?page={$page}&amp;STATE={@state}&amp;EVENT=removerelated">remove</a>)</small>
          </xsl:if>
          <xsl:text> </xsl:text>
        </xsl:for-each>
        <a href="{$rURL}&amp;EVENT=removeallrelated">remove all tabs</a>
      </p>
    </xsl:if>
  </xsl:template>

  <!-- Hidden columns, shown again one by one or all. -->
  <xsl:template name="hidden-columns">
    <xsl:if test="$rc/HiddenProperties/HiddenProperty">
      <form method="post" action="xslt">
        <xsl:call-template name="hidden-fields">
          <xsl:with-param name="state" select="$rState"/>
          <xsl:with-param name="event" select="'showhiddencolumn'"/>
        </xsl:call-template>
        Hidden columns:
        <select name="SELECTED_COLUMN_ALIAS">
          <option value="showall">(all)</option>
          <xsl:for-each select="$rc/HiddenProperties/HiddenProperty">
            <option value="{@alias}"><xsl:value-of select="@label"/></option>
          </xsl:for-each>
        </select>
        <input type="submit" value="Show"/>
      </form>
    </xsl:if>
  </xsl:template>

  <xsl:template name="paging">
    <p>
      <xsl:text>Items </xsl:text>
      <xsl:value-of select="$items/@startindex"/>
      <xsl:text>&#8211;</xsl:text>
      <xsl:value-of select="$items/@endindex"/>
      <xsl:if test="$rc/NumberOfItems != '-1'"> of <xsl:value-of select="$rc/NumberOfItems"/></xsl:if>
      <xsl:if test="$rc/NumberOfPages/@totalpages != '-1' and $rc/NumberOfPages/@currentpagenumber != '0'">
        (page <xsl:value-of select="$rc/NumberOfPages/@currentpagenumber"/> of <xsl:value-of select="$rc/NumberOfPages/@totalpages"/>)
      </xsl:if>
      <xsl:if test="$items/@isUnique = 'true'"> distinct</xsl:if>
      <xsl:text> </xsl:text>
      <xsl:if test="$items/@hasprevious = 'true'">
        <xsl:call-template name="button"><xsl:with-param name="event" select="'previous'"/><xsl:with-param name="label" select="'&#171; Previous'"/></xsl:call-template>
      </xsl:if>
      <xsl:if test="$items/@hasnext = 'true'">
        <xsl:call-template name="button"><xsl:with-param name="event" select="'next'"/><xsl:with-param name="label" select="'Next &#187;'"/></xsl:call-template>
      </xsl:if>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'countpages'"/><xsl:with-param name="label" select="'Count'"/></xsl:call-template>
      Page <input type="text" name="DESTINATION_PAGE_NUMBER" size="3"/>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'jumptopage'"/><xsl:with-param name="label" select="'Go'"/></xsl:call-template>
      <xsl:if test="$rc/BatchSizes">
        Rows per page
        <select name="BATCH_SIZE">
          <xsl:for-each select="$rc/BatchSizes/BatchSize">
            <option value="{.}">
              <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="."/>
            </option>
          </xsl:for-each>
        </select>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'changeBatchSize'"/><xsl:with-param name="label" select="'Change'"/></xsl:call-template>
      </xsl:if>
    </p>
  </xsl:template>

  <xsl:template name="table">
    <table border="1" cellpadding="3">
      <tr>
        <th>Sel.</th>
        <xsl:for-each select="$fixedForm/XDFormProperty">
          <th><xsl:value-of select="@label"/> (frozen)</th>
        </xsl:for-each>
        <xsl:for-each select="$form/XDFormProperty">
          <th>
            <xsl:if test="@isUnderPointer = 'true'"><small><xsl:value-of select="@PointerProperty"/></small><br/></xsl:if>
            <xsl:value-of select="@label"/>
            <xsl:if test="@UOM"> [<xsl:value-of select="@UOM"/>]</xsl:if>
            <xsl:if test="@sortdir = 'ASCENDING'"> &#9650;</xsl:if>
            <xsl:if test="@sortdir = 'DESCENDING'"> &#9660;</xsl:if>
          </th>
        </xsl:for-each>
        <th/>
      </tr>
      <!-- search row -->
      <tr>
        <td><xsl:call-template name="button"><xsl:with-param name="event" select="'search'"/><xsl:with-param name="label" select="'Search'"/></xsl:call-template></td>
        <xsl:for-each select="$fixedForm/XDFormProperty">
          <td><input type="text" name="s_{@alias}" value="{@value}" size="{@visualSearchTextFieldLength}"/></td>
        </xsl:for-each>
        <xsl:for-each select="$form/XDFormProperty">
          <td>
            <xsl:choose>
              <xsl:when test="@displaytype = 'BOOLEAN'">
                <select name="b_{@alias}">
                  <option value=""/>
                  <option value="true"><xsl:if test="@value = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>yes</option>
                  <option value="false"><xsl:if test="@value = 'false'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>no</option>
                  <option value="None"><xsl:if test="@value = '@'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>(empty)</option>
                </select>
              </xsl:when>
              <xsl:otherwise>
                <input type="text" name="s_{@alias}" value="{@value}" size="{@visualSearchTextFieldLength}"/>
                <!-- the unit in use (s_u_<alias>); the units dialog, in a window of its own: the value typed
                     here in each unit of the column; the one picked is written back here -->
                <xsl:if test="@hasUOM = 'true'">
                  <input type="text" name="s_u_{@alias}" value="{@UOMName}" size="4"/>
                  <button type="submit" formtarget="uomdialog" formaction="xslt?EVENT=loaduomdialog&amp;SELECTED_PROP={@alias}&amp;TEXT_FIELD=s_{@alias}&amp;UOM_FIELD_NAME=s_u_{@alias}">Units</button>
                </xsl:if>
              </xsl:otherwise>
            </xsl:choose>
          </td>
        </xsl:for-each>
        <td>
          <xsl:call-template name="button"><xsl:with-param name="event" select="'clear'"/><xsl:with-param name="label" select="'Clear'"/></xsl:call-template>
        </td>
      </tr>
      <xsl:for-each select="$items/Row">
        <xsl:variable name="row" select="."/>
        <tr>
          <td>
            <xsl:if test="@obj_id">
              <input type="checkbox" name="row_selection" value="o_{@row_id}_{@obj_id}">
                <xsl:if test="@selected = 'true'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
              </input>
            </xsl:if>
            <xsl:if test="@iserror = 'true'"> <span class="error">!</span></xsl:if>
          </td>
          <xsl:for-each select="$fixedItems/Row[@row_id = $row/@row_id]/Col">
            <td><xsl:value-of select="text()"/></td>
          </xsl:for-each>
          <xsl:for-each select="Col">
            <!-- the cell's own text; a long text also comes whole in a ColumnValue child -->
            <xsl:variable name="v" select="string(text())"/>
            <td>
              <xsl:choose>
                <xsl:when test="not($readOnly) and $row/@markedforedit = 'true' and @isEditable = 'yes'">
                  <input type="text" name="e_{$row/@row_id}_{@alias}" value="{$v}"/>
                </xsl:when>
                <xsl:when test="@isUrl = 'yes' and $v != ''"><a href="{$v}"><xsl:value-of select="$v"/></a></xsl:when>
                <xsl:when test="@isPicture = 'yes' and $v != ''"><img src="{$v}" alt="" height="32"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="$v"/></xsl:otherwise>
              </xsl:choose>
            </td>
          </xsl:for-each>
          <td>
            <small>
              <a href="{$rURL}&amp;EVENT=loaddetail&amp;SELECTED_ROWS={@row_id}">details</a>
              | <a href="{$rURL}&amp;EVENT=loadprint&amp;SELECTED_ROWS={@row_id}">print</a>
              <xsl:if test="@hasNotes = 'true'"> | <a href="{$rURL}&amp;EVENT=loadnotes&amp;SELECTED_ROWS={@row_id}">notes</a></xsl:if>
              <xsl:if test="@hasAttachments and @hasAttachments != '0'"> | <a href="{$rURL}&amp;EVENT=loadattachments&amp;SELECTED_ROWS={@row_id}">attachments</a></xsl:if>
              <xsl:if test="@editoperation"> (<xsl:value-of select="@editoperation"/>)</xsl:if>
              <xsl:if test="@errmsg"> <span class="error"><xsl:value-of select="@errmsg"/></span></xsl:if>
            </small>
          </td>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:if test="not($items/Row)"><p>No items found.</p></xsl:if>
  </xsl:template>

  <xsl:template name="column-tools">
    <p>
      Column
      <select name="SELECTED_COLUMN_ALIAS">
        <xsl:for-each select="$fixedForm/XDFormProperty">
          <option value="{@alias}"><xsl:value-of select="@label"/> (frozen)</option>
        </xsl:for-each>
        <xsl:for-each select="$form/XDFormProperty">
          <option value="{@alias}"><xsl:value-of select="@label"/></option>
        </xsl:for-each>
      </select>
      <xsl:text> </xsl:text>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'ascsort'"/><xsl:with-param name="label" select="'Sort ascending'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'dscsort'"/><xsl:with-param name="label" select="'Sort descending'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'nosort'"/><xsl:with-param name="label" select="'No sort'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'hidecolumn'"/><xsl:with-param name="label" select="'Hide'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'freezecolumn'"/><xsl:with-param name="label" select="'Freeze'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'unfreezecolumn'"/><xsl:with-param name="label" select="'Unfreeze'"/></xsl:call-template>
      <xsl:choose>
        <xsl:when test="$rc/FreezeViewColumn = 'true'">
          <xsl:call-template name="button"><xsl:with-param name="event" select="'unfreezeviewcolumn'"/><xsl:with-param name="label" select="'Unfreeze view column'"/></xsl:call-template>
        </xsl:when>
        <xsl:otherwise>
          <xsl:call-template name="button"><xsl:with-param name="event" select="'freezeviewcolumn'"/><xsl:with-param name="label" select="'Freeze view column'"/></xsl:call-template>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadsortselection'"/><xsl:with-param name="label" select="'Sort by several columns...'"/></xsl:call-template>
    </p>
  </xsl:template>

  <xsl:template name="form-tools">
    <p>
      <xsl:if test="$rc/FormTypes/FormType">
        Form
        <select name="VIEW_NAME">
          <xsl:for-each select="$rc/FormTypes/FormType">
            <option value="{@name}">
              <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@label"/>
            </option>
          </xsl:for-each>
        </select>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'changeForm'"/><xsl:with-param name="label" select="'Change form'"/></xsl:call-template>
      </xsl:if>
      <xsl:if test="$rc/SearchPatterns/SearchPattern">
        Pattern
        <select name="PATTERN_NAME">
          <xsl:for-each select="$rc/SearchPatterns/SearchPattern">
            <option value="{@patternName}">
              <xsl:if test="@selected = 'Yes'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
              <xsl:value-of select="@patternLabel"/>
            </option>
          </xsl:for-each>
        </select>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'changePattern'"/><xsl:with-param name="label" select="'Apply pattern'"/></xsl:call-template>
      </xsl:if>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadconfiguration'"/><xsl:with-param name="label" select="'Choose form and pattern...'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'toggledistinctsearch'"/><xsl:with-param name="label" select="'Distinct on/off'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'refresh'"/><xsl:with-param name="label" select="'Refresh'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadpowersearch'"/><xsl:with-param name="label" select="'Power search...'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadrelated'"/><xsl:with-param name="label" select="'Add related class...'"/></xsl:call-template>
      <a href="xslt?page=ResultsNavigatorTreePage&amp;EVENT=load&amp;CLS_NAME={$form/@classdbname}&amp;STATE={$rState}&amp;INVOKER=ResultsComponent&amp;invokerPage={$page}">Related classes (tree)...</a>
    </p>
  </xsl:template>

  <xsl:template name="selection-tools">
    <p>
      With the selected items:
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadsubcategorybrowser'"/><xsl:with-param name="label" select="'Pick subclass...'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'jumptooriginalclass'"/><xsl:with-param name="label" select="'Original class'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadcompare'"/><xsl:with-param name="label" select="'Compare'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'export'"/><xsl:with-param name="label" select="'Export'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadaggregatepage'"/><xsl:with-param name="label" select="'Aggregate'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadchart'"/><xsl:with-param name="label" select="'Chart'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadowc'"/><xsl:with-param name="label" select="'Spreadsheet'"/></xsl:call-template>
      <!-- doLoadPrint takes the row numbers in SELECTED_ROWS (the edit tools' Rows field when shown) -->
      <xsl:if test="$readOnly"><input type="hidden" name="SELECTED_ROWS"/></xsl:if>
      <button type="submit" name="EVENT" value="loadprint" onclick="var r = []; var c = this.form.querySelectorAll('input[name=row_selection]:checked'); for (var i = 0; i &lt; c.length; i++) r.push(c[i].value.split('_')[1]); this.form.elements['SELECTED_ROWS'].value = r.join(',');">Print</button>
      <xsl:text> </xsl:text>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'clearallselecteditems'"/><xsl:with-param name="label" select="'Clear selection'"/></xsl:call-template>
      <xsl:if test="$rc/ToolItems/ToolItem">
        Tool
        <select name="SELECTEDTOOL">
          <xsl:for-each select="$rc/ToolItems/ToolItem">
            <option value="{@name}"><xsl:value-of select="@label"/></option>
          </xsl:for-each>
        </select>
        <xsl:call-template name="button"><xsl:with-param name="event" select="'loadToolItem'"/><xsl:with-param name="label" select="'Run tool'"/></xsl:call-template>
      </xsl:if>
    </p>
  </xsl:template>

  <!-- Shown only when the licence allows editing. -->
  <xsl:template name="edit-tools">
    <p>
      Rows (numbers, comma separated) <input type="text" name="SELECTED_ROWS" size="8"/>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'markformodify'"/><xsl:with-param name="label" select="'Mark to modify'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'markfordelete'"/><xsl:with-param name="label" select="'Mark to delete'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'markfornoop'"/><xsl:with-param name="label" select="'Unmark'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'createnewitems'"/><xsl:with-param name="label" select="'New rows (count in Rows)'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'editmarkeditems'"/><xsl:with-param name="label" select="'Save edits'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'cancelinlineediting'"/><xsl:with-param name="label" select="'Cancel edits'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'delete'"/><xsl:with-param name="label" select="'Delete selected'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadedit'"/><xsl:with-param name="label" select="'Edit selected'"/></xsl:call-template>
      <xsl:call-template name="button"><xsl:with-param name="event" select="'loadbulkupdate'"/><xsl:with-param name="label" select="'Bulk update'"/></xsl:call-template>
    </p>
  </xsl:template>

</xsl:stylesheet>
