/*
 * Reads an XML file named by the request's File parameter from the xml directory under the
 * application root, and parses it into the request's XML data. The name is resolved and checked to
 * stay inside that directory before any parsing. Any failure is printed and rethrown as an
 * ExcaliburException.
 */
package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.utils.FileHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;

public class XMLFileReaderComponent
{

    public XMLFileReaderComponent()
    {
        super();
    }


 public  void invoke(PageRequest request)throws ExcaliburException
                            {
                                try {

                                        // A missing File parameter is allowed; getXMLFile then
                                        // falls back to test.xml.
                                        String fileName=request.getParameter("File");

                                        File xmlFile = getXMLFile(fileName);
                                        // Parsed content goes into the request's own XMLData, so
                                        // the result stays with this request.
                                        XMLParser xmlParser = new XMLParser(xmlFile, request.getXMLData());

                                        xmlParser.parse();
                                        return;
                                    } catch(Exception e) {
                                          e.printStackTrace();
                                        throw new ExcaliburException(e);
                                    }

                            }

          // resolves the file name below <application root>/xml, defaulting to test.xml
          private File getXMLFile(String fileName) throws Exception
                                        {
                                          try {

                                               String applicationroot = FileHelper.getApplicationRoot();


                                                // With no application root the method returns null;
                                                // opening a null file then throws, and invoke wraps
                                                // that exception.
                                                if (applicationroot != null) {
                                                    if (fileName == null)
                                                        fileName = "test.xml";


                                                    File xmlDir = new File(applicationroot + File.separator + "xml");
                                                    // For example, root /app and name a.xml give
                                                    // /app/xml/a.xml. The name ../a.xml canonicalises to
                                                    // /app/a.xml, which fails the check below.
                                                    fileName = applicationroot + File.separator + "xml" + File.separator + fileName;
                                                    // The separator appended to the directory path in
                                                    // the check stops a sibling directory such as xmlold
                                                    // from passing the prefix test. It also rejects a
                                                    // name that resolves to the xml directory itself.
                                                    File file = new File(fileName);
                                                    // keep the requested file inside the xml directory
                                                    if (!file.getCanonicalPath().startsWith(xmlDir.getCanonicalPath() + File.separator))
                                                        throw new Exception("Invalid file name: " + fileName);

                                                    return file;
                                                }
                                            } catch(Exception e) {
                                                throw e;
                                            }
                                            return null;
                                        }
 }
