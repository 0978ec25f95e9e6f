<?xml version="1.0" encoding="UTF-8"?>
<!--
  ChartDrawPage and ChartPDFPage: the chart of ChartPage (com.i2.ui.excalibur.ChartComponent,
  EVENT=drawChart) drawn from the laid-out Chart/Drawing.
  ChartDrawPage (format svg, SVGFormat): the chart as SVG.
  ChartPDFPage (format pdf, SVGPDFFormat): called twice; with processmode=svg it gives the SVG,
  which is turned into the JPEG file chartJPGFile, and with processmode=pdf it gives the XSL-FO
  document of the PDF: the title, that JPEG and the table of values.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg"
    xmlns:fo="http://www.w3.org/1999/XSL/Format"
    exclude-result-prefixes="fo">

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:param name="processmode" select="'svg'"/>
  <xsl:param name="chartJPGFile"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$processmode = 'pdf'">
        <xsl:call-template name="pdf"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="svg"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="svg">
    <xsl:variable name="chart" select="//Chart"/>
    <xsl:choose>
      <xsl:when test="$chart/Drawing">
        <xsl:for-each select="$chart/Drawing">
          <svg version="1.1" width="{@width}" height="{@height}" viewBox="0 0 {@width} {@height}"
              zoomAndPan="{@zoomAndPan}" font-family="sans-serif">
            <title><xsl:value-of select="$chart/@title"/></title>
            <xsl:apply-templates select="*"/>
          </svg>
        </xsl:for-each>
      </xsl:when>
      <xsl:otherwise>
        <svg version="1.1" width="400" height="60" font-family="sans-serif">
          <rect x="0" y="0" width="400" height="60" fill="#ffffff" stroke="#cccccc"/>
          <text x="10" y="35" font-size="14">
            <xsl:choose>
              <xsl:when test="//Error"><xsl:value-of select="(//Error)[1]"/></xsl:when>
              <xsl:otherwise>No chart drawn yet.</xsl:otherwise>
            </xsl:choose>
          </text>
        </svg>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="Rect">
    <rect x="{@x}" y="{@y}" width="{@width}" height="{@height}" fill="{@fill}" stroke="{@stroke}"/>
  </xsl:template>

  <xsl:template match="Line">
    <line x1="{@x1}" y1="{@y1}" x2="{@x2}" y2="{@y2}" stroke="{@stroke}" stroke-width="1"/>
  </xsl:template>

  <xsl:template match="Polyline">
    <polyline points="{@points}" fill="none" stroke="{@stroke}" stroke-width="2"/>
  </xsl:template>

  <xsl:template match="Circle">
    <circle cx="{@cx}" cy="{@cy}" r="{@r}" fill="{@fill}"/>
  </xsl:template>

  <xsl:template match="Path">
    <path d="{@d}" fill="{@fill}" stroke="{@stroke}" stroke-width="1"/>
  </xsl:template>

  <xsl:template match="Text">
    <text x="{@x}" y="{@y}" text-anchor="{@anchor}" font-size="{@size}" fill="{@fill}">
      <xsl:if test="@rotate">
        <xsl:attribute name="transform">rotate(<xsl:value-of select="@rotate"/><xsl:text> </xsl:text><xsl:value-of select="@x"/><xsl:text> </xsl:text><xsl:value-of select="@y"/>)</xsl:attribute>
      </xsl:if>
      <xsl:value-of select="."/>
    </text>
  </xsl:template>

  <xsl:template match="*"/>

  <xsl:template name="pdf">
    <xsl:variable name="chart" select="//Chart"/>
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-width="21cm" page-height="29.7cm" margin="1.5cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body" font-family="sans-serif" font-size="10pt">
          <fo:block font-size="16pt" font-weight="bold" space-after="0.5cm">
            <xsl:choose>
              <xsl:when test="$chart/@title != ''"><xsl:value-of select="$chart/@title"/></xsl:when>
              <xsl:otherwise>Chart</xsl:otherwise>
            </xsl:choose>
          </fo:block>
          <xsl:if test="$chartJPGFile != ''">
            <fo:block space-after="0.5cm">
              <fo:external-graphic src="url('file:{$chartJPGFile}')" content-width="scale-down-to-fit"
                  content-height="scale-down-to-fit" width="18cm"/>
            </fo:block>
          </xsl:if>
          <xsl:choose>
            <xsl:when test="$chart/ChartValues/Point">
              <fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
                <fo:table-body>
                  <fo:table-row font-weight="bold">
                    <fo:table-cell border="0.5pt solid black" padding="2pt">
                      <fo:block><xsl:value-of select="$chart/AxisProperties/Property[@xAxis = 'true']/@label"/></fo:block>
                    </fo:table-cell>
                    <xsl:for-each select="$chart/ChartValues/Series">
                      <fo:table-cell border="0.5pt solid black" padding="2pt">
                        <fo:block><xsl:value-of select="@label"/></fo:block>
                      </fo:table-cell>
                    </xsl:for-each>
                  </fo:table-row>
                  <xsl:for-each select="$chart/ChartValues/Point">
                    <fo:table-row>
                      <fo:table-cell border="0.5pt solid black" padding="2pt">
                        <fo:block><xsl:value-of select="@label"/></fo:block>
                      </fo:table-cell>
                      <xsl:for-each select="Value">
                        <fo:table-cell border="0.5pt solid black" padding="2pt">
                          <fo:block text-align="end"><xsl:value-of select="@value"/></fo:block>
                        </fo:table-cell>
                      </xsl:for-each>
                    </fo:table-row>
                  </xsl:for-each>
                </fo:table-body>
              </fo:table>
            </xsl:when>
            <xsl:otherwise>
              <fo:block>No chart drawn yet.</fo:block>
            </xsl:otherwise>
          </xsl:choose>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

</xsl:stylesheet>
