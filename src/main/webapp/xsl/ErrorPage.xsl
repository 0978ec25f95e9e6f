<?xml version="1.0" encoding="UTF-8"?>
<!-- ErrorPage: the errors of the page that failed last. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:template match="/">
    <html>
      <head><title>Error</title></head>
      <body>
        <h1>Error</h1>
        <xsl:call-template name="messages"/>
        <xsl:if test="not(//Error) and not(//Alerts)">
          <p>No error was recorded.</p>
        </xsl:if>
        <p><a href="./">Start page</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
