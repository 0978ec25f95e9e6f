<?xml version="1.0" encoding="UTF-8"?>
<!--
  UOMDialogPage: the units of a property with the entered value converted into each,
  UOMDialogComponent (UOMDialogXMLData; EVENT=load with TEXT_FIELD, TEXT_FIELD_VALUE, UOM_FIELD,
  DEST_FORM_ID, invokerComponent, invokerPage). Choosing a unit writes the converted value and the
  unit into the fields of the invoking page's form (PageAttributes) when the dialog was opened in
  a window of its own; the link back returns to the invoking page.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="dialog" select="/PageData/UOMDialogComponent"/>
  <xsl:variable name="attrs" select="$dialog/PageAttributes"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Units of <xsl:value-of select="$attrs/@propertylabel"/></title>
        <script type="text/javascript">
          function takeUnit(value, unit) {
            var form = window.opener ? window.opener.document.getElementById(document.getElementById('destForm').value) : null;
            if (!form) return true;
            var text = form.elements[document.getElementById('textField').value];
            var uom = form.elements[document.getElementById('uomField').value];
            if (text &amp;&amp; value != '') text.value = value;
            if (uom) uom.value = unit;
            window.close();
            return false;
          }
        </script>
      </head>
      <body>
        <h1>Units of <xsl:value-of select="$attrs/@propertylabel"/></h1>
        <xsl:call-template name="messages"/>
        <input type="hidden" id="destForm" value="{$attrs/@destFormId}"/>
        <input type="hidden" id="textField" value="{$attrs/@selectedTextFieldName}"/>
        <input type="hidden" id="uomField" value="{$attrs/@selectedUomFieldName}"/>
        <xsl:if test="$dialog/Uoms/@hasError = 'true'">
          <p class="error">The value could not be converted into every unit.</p>
        </xsl:if>
        <table border="1">
          <tr><th>Unit</th><th>Description</th><th>Value</th></tr>
          <xsl:for-each select="$dialog/Uoms/Uom">
            <!-- HASERROR: the value could not be converted; only the unit is taken -->
            <xsl:variable name="value" select="@convertedVal[. != 'HASERROR']"/>
            <tr>
              <td>
                <a href="#" onclick="return takeUnit('{$value}', '{@name}');">
                  <xsl:value-of select="@label"/>
                </a>
                <xsl:if test="@name = $attrs/@displayUOM"> (display unit)</xsl:if>
              </td>
              <td><xsl:value-of select="@desc"/></td>
              <td><xsl:value-of select="$value"/></td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:if test="$attrs/@invokerPage">
          <p><a href="{concat('xslt?page=', $attrs/@invokerPage, '&amp;EVENT=refresh&amp;STATE=', $attrs/@state)}">Back</a></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
