/*
 * Streams a previously exported file back to the browser as an attachment. The file is looked up
 * under temp/export in the application root, inside a subdirectory named from the encoded session
 * id, so a request only reaches files of its own session. Failures are logged and printed instead
 * of being returned as an error status.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.Output;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadServlet extends HttpServlet
{

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    {
        Output.write("In com.i2.ui.servlet.Download.doGet()");
        try
        {
            // Passing false stops a request without a session from creating one; such requests get
            // an empty response.
            HttpSession session = req.getSession(false);;
            if(session!=null)
            {
                String exportfilename = req.getParameter("filename");
                // only plain file names inside the session's export directory are served
                if(exportfilename!=null && new File(exportfilename).getName().equals(exportfilename)
                        && exportfilename.indexOf("..") == -1)
                {
                    this.getServletContext();
                    String appendedfilename  = FileHelper.encodeFileName(session.getId())  + File.separator + exportfilename;
                    Output.write(" exportfilename is " + exportfilename, 1);
                    // For example, a file named report.csv resolves to <root>/temp/export/<encoded
                    // id>/report.csv.
                    String path =  FileHelper.getApplicationRoot() + File.separator + "temp" + File.separator + "export" + File.separator + appendedfilename;
                    Output.write("path string is " + path, 1);
                    File fobj = new File(path);

                    // A missing file throws FileNotFoundException here, and the outer catch logs
                    // it.
                    FileInputStream in = new FileInputStream(fobj);
                    try
                    {
                    OutputStream out = res.getOutputStream();
                    res.setContentType("Srm");
                    res.setHeader("Content-Disposition", " attachment; filename=" +exportfilename +";");
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    int c;
                    byte[] content = null;
                    if(in!=null)
                    {
                        // Copies one byte at a time into memory, so the whole file is buffered
                        // before anything is written to the response.
                        while((c = in.read())!= -1)
                        {
                            bout.write(c);
                        }
                        content = new byte[bout.toByteArray().length];
                        content = bout.toByteArray();
                    }
                    else
                    {
                         Output.write(" input stream is null : ", 1);
                    }
                    out.write(content);
                    in.close();
                    bout.close();
                    out.close();
                    }
                    finally
                    {
                        // Closes the input even if writing to the response fails.
                        in.close();
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Every exception ends here at log level 3, after whatever part of the response has
            // already been written.
            Output.write("com.i2.ui.srm.DownloadServlet.doGet()", e.getLocalizedMessage (), 3);
            e.printStackTrace ();
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
    {
        // POST is served exactly like GET.
        doGet(req, res);
    }

}
