<?xml version="1.0" encoding="UTF-8"?>
<!--
  BulkUpdateNotesPage: one note added to every item of a bulk update, by BulkUpdateNotesComponent
  (NotesXMLData). EVENT=popupOK with NOTE_TITLE, NOTE_TEXT, NOTE_TYPE and ADD_OPTION (add, or
  overwrite: a note of the same key is replaced).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="notes" select="/PageData/BulkUpdateNotesComponent/Notes"/>

  <xsl:template match="/">
    <html>
      <head><title>Add a note to all items</title></head>
      <body>
        <h1>Add a note to <xsl:value-of select="$notes/@itemCount"/> item(s)</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$notes">
          <form method="post" action="xslt">
            <xsl:call-template name="hidden-fields">
              <xsl:with-param name="event" select="'popupOK'"/>
            </xsl:call-template>
            <p>Title: <input type="text" name="NOTE_TITLE" value=""/></p>
            <p>
              Type:
              <select name="NOTE_TYPE">
                <xsl:for-each select="$notes/NoteTypes/NoteType">
                  <option value="{@label}"><xsl:value-of select="@label"/></option>
                </xsl:for-each>
              </select>
            </p>
            <p>Text:<br/><textarea name="NOTE_TEXT" rows="6" cols="60"></textarea></p>
            <p>
              <label><input type="radio" name="ADD_OPTION" value="add" checked="checked"/> add</label>
              <label><input type="radio" name="ADD_OPTION" value="overwrite"/> replace a note of the same key</label>
            </p>
            <p><input type="submit" value="Add the note"/></p>
          </form>
        </xsl:if>
        <p><a href="{concat('xslt?page=BulkUpdatePage&amp;EVENT=refresh&amp;STATE=', $currentState)}">Back to the bulk update</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
