<?xml version="1.0" encoding="UTF-8"?>
<!--
  NotesPage: the notes of an item or a class, NotesComponent (NotesXMLData).
  Events: view (NOTE_INDEX), add, cancel, popupOK (NOTE_TITLE, NOTE_TEXT, NOTE_TYPE) adds a note,
  delete (NOTE_INDEX).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="notes" select="/PageData/NotesComponent/Notes"/>
  <xsl:variable name="pageURL" select="concat('xslt?page=', $page, '&amp;STATE=', $currentState)"/>
  <xsl:variable name="readOnly" select="$notes/@readOnly = 'true'"/>

  <xsl:template match="/">
    <html>
      <head><title>Notes</title></head>
      <body>
        <h1>Notes</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="$notes">
          <xsl:choose>
            <xsl:when test="$notes/Note">
              <table border="1">
                <tr><th>Title</th><th>Type</th><th>Created</th><th></th></tr>
                <xsl:for-each select="$notes/Note">
                  <tr>
                    <td><xsl:value-of select="@label"/><xsl:if test="@urgent = 'true'"> (urgent)</xsl:if></td>
                    <td><xsl:value-of select="@type"/></td>
                    <td><xsl:value-of select="@created"/></td>
                    <td>
                      <a href="{concat($pageURL, '&amp;EVENT=view&amp;NOTE_INDEX=', @index)}">View</a>
                      <xsl:if test="not($readOnly)">
                        <xsl:text> | </xsl:text>
                        <a href="{concat($pageURL, '&amp;EVENT=delete&amp;NOTE_INDEX=', @index)}">Delete</a>
                      </xsl:if>
                    </td>
                  </tr>
                </xsl:for-each>
              </table>
            </xsl:when>
            <xsl:otherwise><p>No notes.</p></xsl:otherwise>
          </xsl:choose>

          <xsl:for-each select="$notes/Note[@selected = 'true']">
            <h2><xsl:value-of select="@label"/></h2>
            <p>Type: <xsl:value-of select="@type"/></p>
            <pre><xsl:value-of select="."/></pre>
          </xsl:for-each>

          <xsl:if test="not($readOnly)">
            <xsl:choose>
              <xsl:when test="$notes/@action = 'add'">
                <h2>New note</h2>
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
                    <input type="submit" value="Add"/>
                    <xsl:text> </xsl:text>
                    <a href="{concat($pageURL, '&amp;EVENT=cancel')}">Cancel</a>
                  </p>
                </form>
              </xsl:when>
              <xsl:otherwise>
                <p><a href="{concat($pageURL, '&amp;EVENT=add')}">Add a note</a></p>
              </xsl:otherwise>
            </xsl:choose>
          </xsl:if>
          <xsl:if test="$notes/@invokerPage and $notes/@invokerPage != 'no'">
            <p><a href="{concat('xslt?page=', $notes/@invokerPage, '&amp;EVENT=refresh&amp;STATE=', $currentState)}">Back</a></p>
          </xsl:if>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
