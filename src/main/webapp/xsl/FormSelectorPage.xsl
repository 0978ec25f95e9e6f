<?xml version="1.0" encoding="UTF-8"?>
<!--
  FormSelectorPage: picks a form of the alert's class (com.i2.ui.corealerts.user.FormSelectorComponent).
  Opened by the alert configuration wizard (EVENT=load, invokerForm = the name of the wizard's
  field that takes the form, invokerComponent). Choosing a form writes its name into that field
  of the opening window and closes this one; the wizard's own list offers the same forms.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:import href="common/common.xsl"/>

  <xsl:variable name="selector" select="/PageData/FormSelectorComponent/FormSelector"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Choose a form</title>
        <script type="text/javascript">
          function choose(field, name) {
            if (window.opener &amp;&amp; !window.opener.closed) {
              var fields = window.opener.document.getElementsByName(field);
              if (fields.length &gt; 0) {
                fields[0].value = name;
                window.close();
                return false;
              }
            }
            document.getElementById('chosen').innerHTML = 'Chosen: ' + name;
            return false;
          }
        </script>
      </head>
      <body>
        <h1>Choose a form</h1>
        <xsl:call-template name="messages"/>
        <xsl:choose>
          <xsl:when test="$selector/Form">
            <ul>
              <xsl:for-each select="$selector/Form">
                <li>
                  <a href="#" onclick="return choose('{$selector/@invokerForm}', '{@name}');"><xsl:value-of select="@name"/></a>
                </li>
              </xsl:for-each>
            </ul>
            <p id="chosen"></p>
          </xsl:when>
          <xsl:otherwise><p>The class has no forms.</p></xsl:otherwise>
        </xsl:choose>
        <p><a href="#" onclick="window.close(); return false;">Close</a></p>
      </body>
    </html>
  </xsl:template>

</xsl:stylesheet>
