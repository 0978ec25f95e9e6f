/*
 * Wraps multipart form uploads parsed by the com.oreilly.servlet MultipartRequest. It gives access
 * to the form parameters and turns each uploaded file into an in-memory byte array keyed by its
 * original file name. The constructor parses the request and saves the uploads under the current
 * working directory. getFilesData then reads and deletes those files, while cleanUp deletes them
 * without reading them. A static getFileData does the parse and the read in one call, and the
 * remaining static helpers rewrite file names and find the application root.
 */
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;

public class FileHelper
{
   /**
    * Upload limit in bytes, computed once at class load from the configured megabytes using int
    * arithmetic; for example, 10 gives 10485760.
    */
   public static int maxfilesize = UIPropertyManager.maxFileSizeInMegaBytes() * 1024 * 1024;
   MultipartRequest multiPartRequest;

  public FileHelper( HttpServletRequest request ) throws Exception
  {
     // DefaultFileRenamePolicy gives a saved upload a new name when its name already exists in the
     // directory, instead of overwriting the existing file.
     this.multiPartRequest = new MultipartRequest(request, ".", maxfilesize, new DefaultFileRenamePolicy());
  }

  /**
   * The three parameter getters return null when no request was parsed and otherwise delegate to
   * the parsed multipart request, which holds the form fields of the multipart body.
   */
  public Enumeration getParameterNames() {
    if (this.multiPartRequest == null) return null;
    return this.multiPartRequest.getParameterNames();
  }

  public String getParameter(String param) {
    if (this.multiPartRequest == null) return null;
    return this.multiPartRequest.getParameter(param);
  }

  public String[] getParameterValues(String param) {
    if (this.multiPartRequest == null) return null;
    return this.multiPartRequest.getParameterValues(param);
  }


/**
 *  Reads the uploaded files into a Properties keyed by file name
 *  and deletes the temporary files.
 */
 public Properties getFilesData()
  throws Exception
  {
    Properties p = new Properties();
    try{
      byte[] content = null;
      System.out.println("Files:");
      Enumeration files = this.multiPartRequest.getFileNames();
      while (files.hasMoreElements()) {
        String name = (String)files.nextElement();
        String filename = this.multiPartRequest.getOriginalFileName(name);
        String type = this.multiPartRequest.getContentType(name);
        File f = this.multiPartRequest.getFile(name);
        System.out.println("name: " + name);
        System.out.println("filename: " + filename);
        System.out.println("type: " + type);
        // A file field left empty yields a null File and is skipped, so it adds no key.
        if (f != null) {
          System.out.println("length: " + f.length());
          System.out.println("");

          ByteArrayOutputStream bout = new ByteArrayOutputStream();
          BufferedInputStream buf = new BufferedInputStream( new FileInputStream(f));

          int b = 0;
          // Bytes are copied one at a time through the buffered stream until read returns -1 at
          // end of file.
          while ( (b=buf.read()) != -1 )
          {
            bout.write(b);
          }
          content = new byte[ (bout.toByteArray()).length ];
          content = bout.toByteArray();
          System.out.println("after read bytes"); 
          
          buf.close();
          bout.close();
          
          // The temporary file is deleted once it has been read; the boolean result of delete is
          // printed, not checked.
          System.out.println ("FileHelperHelper.getFilesData() - f.delete() is done!" + f.delete());
          
          // Keys are the original client file names, so when two uploads share a name, only the
          // last one's bytes remain.
          p.put(filename, content);
          content = null;
        }
      }
      
      return p;
     }
     catch(Exception e)
     {
       System.out.println("Exception generated : com.i2.ui.util.FileHelper.getFilesData(): " + e.getMessage());
       // Any failure, including I/O on a temporary file, is printed and rethrown as a new
       // Exception that carries neither the message nor the cause.
       throw new Exception();
     }
  }
  
  
  /**
   * Deletes every saved upload without reading it. After getFilesData has run, the files are
   * already gone and delete just returns false.
   */
  public void cleanUp() {
    
    Enumeration files = this.multiPartRequest.getFileNames();
    while (files.hasMoreElements()) {
      String name = (String)files.nextElement();
      File f = this.multiPartRequest.getFile(name);
      if (f != null) {
        System.out.println ("FileHelperHelper.cleanUp() - f.delete() is done!" + f.delete());
      }
    }
  }

/**
 *  Static variant of getFilesData() that parses the multipart request itself.
 */
  public static Properties getFileData(HttpServletRequest request)
     throws Exception
  {
    Properties p = new Properties();


    try{
     byte[] content = null;
     // Follows the same read-and-delete flow as getFilesData, with the same directory and size
     // limit, but on its own MultipartRequest, so no FileHelper instance is needed.
     MultipartRequest multi =
      new MultipartRequest(request, ".", maxfilesize, new DefaultFileRenamePolicy());

      System.out.println("Files:");
      Enumeration files = multi.getFileNames();
      while (files.hasMoreElements()) {
        String name = (String)files.nextElement();
        String filename = multi.getOriginalFileName(name);
        String type = multi.getContentType(name);
        File f = multi.getFile(name);
        System.out.println("name: " + name);
        System.out.println("filename: " + filename);
        System.out.println("type: " + type);
        if (f != null) {
          System.out.println("length: " + f.length());
          System.out.println("");

          ByteArrayOutputStream bout = new ByteArrayOutputStream();
          BufferedInputStream buf = new BufferedInputStream( new FileInputStream(f));

          int b = 0;
          while ( (b=buf.read()) != -1 )
          {
            bout.write(b);
          }
          content = new byte[ (bout.toByteArray()).length ];
          content = bout.toByteArray();
          System.out.println("after read bytes");
          buf.close();
          bout.close();
          f.delete();
          System.out.println("CmtHelper.getFileData - f.delete() is done!");
          p.put(filename, content);
          content = null;

        }
      }

      return p;
 }
 catch(Exception e)
 {
       System.out.println("Exception generated : com.i2.ui.util.FileHelper.getFileData(): " + e.getMessage());
       throw new Exception();
 }
 } //end of getFileData

 /**
  * Each of / \ : * ? " < > | becomes '-', so "a/b:c.txt" returns "a-b-c.txt". A null name throws
  * NullPointerException at the first indexOf.
  */
 public static String encodeFileName( String filename )
  {
     // replace characters that are not safe in file names with '-'
     if ( filename.indexOf("/") != -1)
       filename = filename.replace ('/', '-');
     if ( filename.indexOf("\\") != -1)
       filename = filename.replace ('\\', '-');
     if ( filename.indexOf(":") != -1)
       filename = filename.replace (':', '-');
     if ( filename.indexOf("*") != -1)
       filename = filename.replace ('*', '-');
     if ( filename.indexOf("?") != -1)
       filename = filename.replace ('?', '-');
     if ( filename.indexOf("\"") != -1)
       filename = filename.replace ('"', '-');
     if ( filename.indexOf("<") != -1)
       filename = filename.replace ('<', '-');
     if ( filename.indexOf(">") != -1)
       filename = filename.replace ('>', '-');
     if ( filename.indexOf("|") != -1)
       filename = filename.replace ('|', '-');

       return filename;

  }

  public static String getApplicationRoot()
  {

      ResourceBundle rb = UIPropertyManager.getProperties();
      // ResourceBundle.getString throws MissingResourceException when the key is absent.
      String approot = rb.getString("SRM.ApplicationRoot");

      // One trailing slash is stripped, so "/srm/" becomes "/srm".
      if ( approot != null && approot.endsWith("/"))
        approot = approot.substring(0, approot.length()-1);

      return approot;

  }
  
  public static String getApplicationRoot( PageRequest request)
  {
      
      // Takes the web application root from the servlet context as a file-system path. getRealPath
      // returns null when the container cannot map it to a path.
      String approot = ((GenericServlet)request.getHttpServlet()).getServletContext().getRealPath("/");
      return approot;

  }


  public static void main(String args[] )
  {

  }

}
