/*
 * Collects every file in the web application's temp/unittest directory whose name contains ".xml"
 * and copies its text line by line into the page's XML data. The result is one Scenarios element
 * that holds a Scenario element for each file, tagged with its file name.
 */
package com.i2.ui.excalibur.unittest;

import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import javax.servlet.ServletRequest;

public class AllUnitTest
{
    public static final String T_Scenarios = "Scenarios";
    public static final String T_Scenario  = "Scenario";
    
    /**
     * Reused for every Scenario start tag and cleared before each file, so it carries only that
     * file's name.
     */
    protected Hashtable _attrs = new Hashtable();

    /**
     * Writes every scenario XML file of the temp/unittest directory into the page data.
     */
    public void invoke(PageRequest request) throws Exception
    {
        XMLData xmlData = request.getXMLData();
        // Real file-system path of the web application root, which is the base for temp/unittest.
        String contextPath = ((ServletRequest)request.getServletRequest()).getRealPath("/");
        String unitTestPath = new StringBuffer().append(contextPath).append(
               File.separator).append("temp").append(
               File.separator).append("unittest").toString();
        File unitTestDirectory = new File(unitTestPath);
        File[] scenarioFiles = unitTestDirectory.listFiles();
        xmlData.addStartTag(T_Scenarios);
        for(int i=0; i<scenarioFiles.length; i++)
        {
            // Matches ".xml" anywhere in the name, so "a.xml.bak" is included as well as "a.xml".
            if(scenarioFiles[i].getName().indexOf(".xml")!=-1)
            {
                FileReader fr = new FileReader(scenarioFiles[i]);
                BufferedReader br = new BufferedReader(fr);
                _attrs.clear();
                _attrs.put("filename", scenarioFiles[i].getName());
                xmlData.addStartTag(T_Scenario, _attrs);
                while(true)
                {
                    String line = br.readLine();
                    if(line==null)
                    {
                        break;
                    }
                    // readLine strips line terminators, so the lines are added back to back in
                    // file order.
                    xmlData.addString(line, false);
                }
                br.close();
                xmlData.addEndTag(T_Scenario);
            }
        }
        xmlData.addEndTag(T_Scenarios);        
    }



}
