/*
 * Streams an XML file through a Xerces SAX parser and replays it into an XMLData as start tags
 * with attribute tables, end tags and text. The constructor only stores the file and the target.
 * The parse method opens the file, turns off loading of external entities and external DTDs, and
 * registers this object as content handler. The three callbacks then fire in document order while
 * parse runs.
 */
package com.i2.ui.excalibur.demo;

import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

  class XMLParser extends DefaultHandler
{

File _file;
/**
 * Receives every callback, so it must be non-null before parse is called.
 */
XMLData _xmlData;

public XMLParser(File file, XMLData xmlData)
{
   try{
        _file=file;
        _xmlData=xmlData;
      }
   finally
   {
   }
}


  public  void parse() throws SAXException , IOException
                                                {
                                                    // A new parser is made on each call, so no parser
                                                    // state carries over between parses.
                                                    SAXParser parser = new SAXParser();
                                                    // do not resolve external entities or DTDs
                                                    ((AbstractSAXParser) parser).setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                    ((AbstractSAXParser) parser).setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                                    ((AbstractSAXParser) parser).setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                                    ((AbstractSAXParser) parser).setContentHandler(this);
                                                    // The features set above must be in place before
                                                    // parse is called to take effect.
                                                    InputSource in = new InputSource(new FileInputStream(_file));
                                                    ((AbstractSAXParser) parser).parse(in);
                                                }

        public void startElement(String uri , String local, String qName,Attributes atts)throws SAXException
                                                    {

                                                        // Attributes are keyed by local name, so a repeated
                                                        // local name keeps only the last value. An element
                                                        // without attributes still gets an empty table.
                                                        Hashtable ht = new Hashtable();

                                                        for(int i = 0; i < atts.getLength(); i++) {
                                                            String name = atts.getLocalName(i);
                                                            String value = atts.getValue(i);
                                                            ht.put(name, value);
                                                        }
                                                        // Elements are recorded by local name, so any prefix
                                                        // in the qualified name is dropped.
                                                        _xmlData.addStartTag(local,ht);

                                                    }


        public void endElement(String uri, String local, String qName) throws SAXException
        {
            // Uses the same local name as addStartTag, so the XMLData sees matching start and end
            // pairs in document order.
            _xmlData.addEndTag(local);
        }

        public void characters(char[] text, int start, int length)
        {
            try{
                      // SAX may split one run of text over several calls, so one text node can
                      // arrive as several addString pieces. Whitespace between elements arrives
                      // here too.
                      String content=new String(text, start, length);
                      _xmlData.addString(content);
              }catch(Exception e)
              {}
        }}
