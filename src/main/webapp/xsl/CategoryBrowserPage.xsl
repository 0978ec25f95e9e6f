<?xml version="1.0" encoding="UTF-8"?>
<!--
  CategoryBrowserPage: the class tree of the catalogue (com.i2.ui.excalibur.CategoryBrowserComponent,
  then EZSearchComponent for the quick search box) in its tree, picture and index views.
  Events: init; changeviewmode&BROWSER_MODE=tree|picture|index;
  selectclassintreeview&CLS_LABEL=<class name>; selectclassinindexview / selectclassinpictureview
  &CLS_LABEL=<class label>; next / previous; find&FIND_PATTERN=; changeprefix&PREFIX=;
  viewhierarchy; show|hide description, systemclasses, count.
  A class that is not a folder opens on ResultsPage or PowerSearchPage (EVENT=load&CLS_NAME=).
  The edit link is shown only when the session's licence is not read-only.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>
  <xsl:import href="EZSearch.xsl"/>

  <xsl:variable name="cats" select="//Categories"/>
  <xsl:variable name="cbState" select="string((//SessionInfo/@STATE)[1])"/>
  <xsl:variable name="cbURL" select="concat('xslt?page=', $page, '&amp;STATE=', $cbState)"/>
  <xsl:variable name="readOnly" select="not((//SessionInfo/@isReadOnlyLicense)[1] = 'false')"/>

  <xsl:template match="/">
    <html>
      <head><title>Categories</title></head>
      <body>
        <h1><xsl:call-template name="title"/></h1>
        <p>
          <a href="xslt?page=HomePage">Home</a> |
          <a href="xslt?page=PowerSearchPage&amp;EVENT=load">Power search</a>
        </p>
        <xsl:call-template name="messages"/>
        <xsl:call-template name="ezsearch"/>
        <xsl:call-template name="options"/>
        <xsl:choose>
          <xsl:when test="$cats/@view = 'picture'"><xsl:call-template name="picture-view"/></xsl:when>
          <xsl:when test="$cats/@view = 'index'"><xsl:call-template name="index-view"/></xsl:when>
          <xsl:otherwise><xsl:call-template name="tree-view"/></xsl:otherwise>
        </xsl:choose>
        <!-- the picture view marks the class picked there lastselected -->
        <xsl:for-each select="$cats/CurrentClass | $cats[@view = 'picture' and not(CurrentClass)]/AllChildren/Children/DBClass[@lastselected = 'true']">
          <h2>
            <xsl:value-of select="@label"/>
            <xsl:if test="@type = 'FOLDER'"> (folder)</xsl:if>
          </h2>
          <xsl:call-template name="class-actions"/>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="title">Categories</xsl:template>

  <!-- Links for the current class (context node CurrentClass). -->
  <xsl:template name="class-actions">
    <xsl:if test="@type != 'FOLDER'">
      <p>
        <a href="xslt?page=ResultsPage&amp;EVENT=load&amp;CLS_NAME={@dbname}&amp;invokerPage={$page}">Show items</a> |
        <a href="xslt?page=PowerSearchPage&amp;EVENT=load&amp;CLS_NAME={@dbname}&amp;invokerPage={$page}">Power search</a>
        <xsl:if test="not($readOnly) and @isbottomclass = 'true'">
          | <a href="xslt?page=EditPage&amp;EVENT=load&amp;CLS_NAME={@dbname}&amp;invokerPage={$page}">New item</a>
        </xsl:if>
      </p>
    </xsl:if>
  </xsl:template>

  <xsl:template name="options">
    <p>
      <xsl:text>View: </xsl:text>
      <a href="{$cbURL}&amp;EVENT=changeviewmode&amp;BROWSER_MODE=tree">tree</a> |
      <a href="{$cbURL}&amp;EVENT=changeviewmode&amp;BROWSER_MODE=picture">picture</a> |
      <a href="{$cbURL}&amp;EVENT=changeviewmode&amp;BROWSER_MODE=index">index</a>
      <xsl:text> &#8212; </xsl:text>
      <xsl:choose>
        <xsl:when test="$cats/@showDescription = 'true'"><a href="{$cbURL}&amp;EVENT=hidedescription">hide descriptions</a></xsl:when>
        <xsl:otherwise><a href="{$cbURL}&amp;EVENT=showdescription">show descriptions</a></xsl:otherwise>
      </xsl:choose>
      <xsl:text> | </xsl:text>
      <xsl:choose>
        <xsl:when test="$cats/@showSystemClasses = 'true'"><a href="{$cbURL}&amp;EVENT=hidesystemclasses">hide system classes</a></xsl:when>
        <xsl:otherwise><a href="{$cbURL}&amp;EVENT=showsystemclasses">show system classes</a></xsl:otherwise>
      </xsl:choose>
      <xsl:text> | </xsl:text>
      <xsl:choose>
        <xsl:when test="$cats/@showCount = 'true'"><a href="{$cbURL}&amp;EVENT=hidecount">hide counts</a></xsl:when>
        <xsl:otherwise><a href="{$cbURL}&amp;EVENT=showcount">show counts</a></xsl:otherwise>
      </xsl:choose>
    </p>
  </xsl:template>

  <!-- One class entry; mode-specific event and CLS_LABEL value come as parameters. -->
  <xsl:template name="class-link">
    <xsl:param name="event"/>
    <xsl:param name="value"/>
    <a href="{$cbURL}&amp;EVENT={$event}&amp;CLS_LABEL={$value}">
      <xsl:choose>
        <xsl:when test="@selected = 'true' or @lastselected = 'true'"><b><xsl:value-of select="@label"/></b></xsl:when>
        <xsl:otherwise><xsl:value-of select="@label"/></xsl:otherwise>
      </xsl:choose>
    </a>
    <xsl:if test="@count and @count != '-1'"> (<xsl:value-of select="@count"/>)</xsl:if>
    <xsl:if test="@hasChildren = 'true'"> &#187;</xsl:if>
    <xsl:if test="@description"><br/><small><xsl:value-of select="@description"/></small></xsl:if>
  </xsl:template>

  <xsl:template name="tree-view">
    <p>
      <xsl:if test="$cats/@startClassLabel">Starting at <b><xsl:value-of select="$cats/@startClassLabel"/></b></xsl:if>
    </p>
    <table border="1" cellpadding="4">
      <tr valign="top">
        <xsl:for-each select="$cats/DBClasses[DBClass]">
          <td>
            <xsl:if test="@parentlabel"><i><xsl:value-of select="@parentlabel"/></i><br/></xsl:if>
            <xsl:for-each select="DBClass">
              <xsl:call-template name="class-link">
                <xsl:with-param name="event" select="'selectclassintreeview'"/>
                <xsl:with-param name="value" select="@escapedName"/>
              </xsl:call-template>
              <br/>
            </xsl:for-each>
          </td>
        </xsl:for-each>
      </tr>
    </table>
  </xsl:template>

  <xsl:template name="paging">
    <p>
      <xsl:if test="$cats/@hasprevious = 'true'"><a href="{$cbURL}&amp;EVENT=previous">&#171; previous</a> </xsl:if>
      <xsl:if test="$cats/@hasnext = 'true'"><a href="{$cbURL}&amp;EVENT=next">next &#187;</a></xsl:if>
    </p>
  </xsl:template>

  <xsl:template name="picture-view">
    <p>
      <xsl:for-each select="$cats/Parents/Parent">
        <xsl:if test="position() &gt; 1"> &gt; </xsl:if>
        <a href="{$cbURL}&amp;EVENT=selectclassinpictureview&amp;CLS_LABEL={@label}"><xsl:value-of select="@label"/></a>
      </xsl:for-each>
    </p>
    <table border="1" cellpadding="4">
      <xsl:for-each select="$cats/AllChildren/Children">
        <tr valign="top">
          <xsl:for-each select="DBClass">
            <td>
              <xsl:if test="@imageUrl != ''"><img src="{@imageUrl}" alt="{@label}" height="48"/><br/></xsl:if>
              <xsl:call-template name="class-link">
                <xsl:with-param name="event" select="'selectclassinpictureview'"/>
                <xsl:with-param name="value" select="@label"/>
              </xsl:call-template>
            </td>
          </xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
    <xsl:call-template name="paging"/>
  </xsl:template>

  <xsl:template name="index-view">
    <form method="get" action="xslt">
      <xsl:call-template name="hidden-fields">
        <xsl:with-param name="state" select="$cbState"/>
        <xsl:with-param name="event" select="'find'"/>
      </xsl:call-template>
      Find: <input type="text" name="FIND_PATTERN" value="{$cats/@findPattern}"/>
      <input type="submit" value="Find"/>
    </form>
    <p>
      <xsl:call-template name="prefixes">
        <xsl:with-param name="letters" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'"/>
      </xsl:call-template>
    </p>
    <table border="1" cellpadding="4">
      <tr valign="top">
        <xsl:for-each select="$cats/DBClasses[DBClass]">
          <td>
            <xsl:for-each select="DBClass">
              <xsl:call-template name="class-link">
                <xsl:with-param name="event" select="'selectclassinindexview'"/>
                <xsl:with-param name="value" select="@label"/>
              </xsl:call-template>
              <br/>
            </xsl:for-each>
          </td>
        </xsl:for-each>
      </tr>
    </table>
    <xsl:if test="not($cats/DBClasses/DBClass)"><p>No classes found.</p></xsl:if>
    <xsl:call-template name="paging"/>
    <p><a href="{$cbURL}&amp;EVENT=viewhierarchy">Show the selected class in the hierarchy</a></p>
  </xsl:template>

  <xsl:template name="prefixes">
    <xsl:param name="letters"/>
    <xsl:if test="string-length($letters) &gt; 0">
      <xsl:variable name="letter" select="substring($letters, 1, 1)"/>
      <xsl:choose>
        <xsl:when test="$cats/@prefix = $letter"><b><xsl:value-of select="$letter"/></b></xsl:when>
        <xsl:otherwise><a href="{$cbURL}&amp;EVENT=changeprefix&amp;PREFIX={$letter}"><xsl:value-of select="$letter"/></a></xsl:otherwise>
      </xsl:choose>
      <xsl:text> </xsl:text>
      <xsl:call-template name="prefixes">
        <xsl:with-param name="letters" select="substring($letters, 2)"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>
