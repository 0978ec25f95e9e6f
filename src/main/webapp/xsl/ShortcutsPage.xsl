<?xml version="1.0" encoding="UTF-8"?>
<!--
  ShortcutsPage: the dashboard folders and the saved queries as a folder tree
  (com.i2.ui.excalibur.ShortcutsComponent).
  EVENT=openfolder&SELECTED_ORG_ITEM=<Subfolder/@Objectid>&SELECTED_ORG_ITEM_LEVEL=<Subfolder/@Level>
  opens a folder and lists its items (LeafItems); an item is launched as on the dashboard
  (EVENT=<Item/@Event>&OBJ_ID=...); EVENT=deletesavedqueries deletes the saved queries ticked in
  savedqueries_selection; EVENT=refresh reads the folders again.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="DashBoardPage.xsl"/>

  <xsl:key name="folder" match="Folder" use="@Level"/>

  <xsl:template match="/">
    <xsl:variable name="shortcuts" select="//ShortcutsComponent"/>
    <html>
      <head><title>Shortcuts</title></head>
      <body>
        <h1>Shortcuts</h1>
        <p>
          <xsl:variable name="back" select="(//SessionInfo/@returnHandler)[last()]"/>
          <xsl:if test="$back"><a href="{$back}">Back</a> | </xsl:if>
          <a href="xslt?page=HomePage">Home</a> |
          <a href="{$pageURL}&amp;EVENT=refresh">Refresh</a>
        </p>
        <xsl:call-template name="messages"/>
        <table border="0" width="100%">
          <tr valign="top">
            <td width="40%">
              <xsl:for-each select="$shortcuts/Folder[@Level = 'menu1_1']">
                <xsl:choose>
                  <xsl:when test="Subfolder">
                    <ul><xsl:apply-templates select="Subfolder" mode="tree"/></ul>
                  </xsl:when>
                  <xsl:otherwise><p>No folders.</p></xsl:otherwise>
                </xsl:choose>
              </xsl:for-each>
            </td>
            <td>
              <xsl:for-each select="$shortcuts/LeafItems">
                <h2><xsl:value-of select="../SelectedOrganizerItem/@name"/></h2>
                <xsl:if test="not(Item)"><p>The folder is empty.</p></xsl:if>
                <!-- apart from the delete form: a launch on rows is a form of its own -->
                <xsl:if test="Item[not(@SavedQuery = 'yes')]">
                  <ul>
                    <xsl:for-each select="Item[not(@SavedQuery = 'yes')]">
                      <li><xsl:call-template name="item-link"/></li>
                    </xsl:for-each>
                  </ul>
                </xsl:if>
                <xsl:if test="Item[@SavedQuery = 'yes']">
                  <form method="post" action="xslt">
                    <xsl:call-template name="hidden-fields">
                      <xsl:with-param name="event" select="'deletesavedqueries'"/>
                    </xsl:call-template>
                    <ul>
                      <xsl:for-each select="Item[@SavedQuery = 'yes']">
                        <li>
                          <input type="checkbox" name="savedqueries_selection" value="{@Objectid}"/>
                          <xsl:text> </xsl:text>
                          <xsl:call-template name="item-link"/>
                        </li>
                      </xsl:for-each>
                    </ul>
                    <input type="submit" value="Delete selected queries"/>
                  </form>
                </xsl:if>
              </xsl:for-each>
            </td>
          </tr>
        </table>
      </body>
    </html>
  </xsl:template>

  <!-- A folder: its open link, then its own subfolders (the Folder element of its level). -->
  <xsl:template match="Subfolder" mode="tree">
    <li>
      <a href="{$pageURL}&amp;EVENT=openfolder&amp;SELECTED_ORG_ITEM={@Objectid}&amp;SELECTED_ORG_ITEM_LEVEL={@Level}">
        <xsl:choose>
          <xsl:when test="@selected = 'yes'"><b><xsl:value-of select="@Label"/></b></xsl:when>
          <xsl:otherwise><xsl:value-of select="@Label"/></xsl:otherwise>
        </xsl:choose>
      </a>
      <xsl:variable name="children" select="key('folder', @Level)/Subfolder"/>
      <xsl:if test="$children">
        <ul><xsl:apply-templates select="$children" mode="tree"/></ul>
      </xsl:if>
    </li>
  </xsl:template>

</xsl:stylesheet>
