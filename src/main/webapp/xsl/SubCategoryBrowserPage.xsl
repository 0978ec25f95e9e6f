<?xml version="1.0" encoding="UTF-8"?>
<!--
  SubCategoryBrowserPage: a category browser (com.i2.ui.excalibur.SubCategoryBrowserComponent)
  opened from the results page (loadsubcategorybrowser, EVENT=init&START_CLASS&CLS_LABEL&invokerPage)
  to pick a subclass. The chosen class goes back to the results page (SessionInfo/@returnHandler)
  as EVENT=jumptosubclass&CLS_NAME=<class DB name>&STATE; Cancel returns with EVENT=noop.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="CategoryBrowserPage.xsl"/>

  <xsl:variable name="returnPage" select="string((//SessionInfo/@returnHandler)[1])"/>

  <xsl:template name="title">Pick a subclass</xsl:template>

  <xsl:template name="class-actions">
    <p>
      <a href="xslt?page={$returnPage}&amp;EVENT=jumptosubclass&amp;CLS_NAME={@dbname}&amp;STATE={$cbState}">Show the items of <xsl:value-of select="@label"/></a> |
      <a href="xslt?page={$returnPage}&amp;EVENT=noop&amp;STATE={$cbState}">Cancel</a>
    </p>
  </xsl:template>

</xsl:stylesheet>
