package com.i2.ui.servlet;

import com.i2.ui.utils.Output;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Routes output through a CompressionResponseStream created lazily on the first getOutputStream or
 * getWriter; a response uses only one of the two.
 */
public class CompressionServletResponseWrapper extends HttpServletResponseWrapper
{

    /**
     * The original response object we are wrapping.
     */
    protected HttpServletResponse _origResponse = null;

    /**
     * General purpose info string.
     */
    protected static final String info = "CompressionServletResponseWrapper";


    /**
     * The ServletOutputStream that has been returned by
     * <code>getOutputStream()</code>, or <code>null</code> if
     * <code>getOutputStream()</code> has not been called.
     */
    protected ServletOutputStream _stream = null;


    /**
     * The PrintWriter that has been returned by
     * <code>getWriter()</code>, or <code>null</code> if
     * <code>getWriter()</code> has not been called.
     */
    protected PrintWriter _writer = null;

    /**
     * Threshold number of bytes, passed to the compression stream
     * as its buffer size.
     */
    protected int _threshold = 0;

    /**
     * Debug level for this servlet.
     */
    private int _debug = 0;

    protected String _contentType = null;

    /**
     * Calls the parent constructor which creates a ServletResponse
     * adaptor wrapping the given response object.
     *
     * @param response The servlet response we are creating a
     *                 wrapper for
     */
    public CompressionServletResponseWrapper(HttpServletResponse response)
    {
        super(response);
        _origResponse = response;
        // _debug is still 0 during construction, so this message is never written from here.
        if (_debug > 1 && Output.Access)
        {
            Output.write("CompressionServletResponseWrapper is called");
        }
    }

    public void setContentType(String contentType)
    {
        if (_debug > 1 && Output.Access)
        {
            Output.write("set content type to  " + contentType);
        }
        _contentType = contentType;
        _origResponse.setContentType(_contentType);
    }

    /**
     * Set the threshold number which decides if compression
     * should be performed on the output data.
     * @param threshold
     */
    public void setCompressionThreshold(int threshold)
    {
        if (_debug > 1 && Output.Access)
        {
            Output.write("set CompressionThreshold to " + threshold);
        }
        _threshold = threshold;
    }

    /**
     * Set the debug level for this response wrapper.
     * @param debug
     */
    public void setDebugLevel(int debug)
    {
        _debug = debug;
    }

    /**
     * Create a new compressing output stream for this Response.
     */
    public ServletOutputStream createOutputStream() throws IOException
    {
        if (_debug > 1 && Output.Access)
        {
            Output.write("createOutputStream is called");
        }

        // This local shadows the _stream field; the field is assigned only by getOutputStream and
        // getWriter.
        CompressionResponseStream _stream = new CompressionResponseStream(_origResponse);
        _stream.setDebugLevel(_debug);
        // The threshold and debug level are copied when the stream is created, so
        // setCompressionThreshold and setDebugLevel must be called before the first
        // getOutputStream or getWriter to take effect.
        _stream.setBuffer(_threshold);
        return  _stream;
    }




    public void finishResponse()
    {
        try
        {
            // Closing the PrintWriter also closes the stream beneath it, so the stream is closed
            // directly only when no writer was created.
            if (_writer != null)
            {
                _writer.close();
            }
            else
            {
                if (_stream != null)
                    _stream.close();
            }
        }
        catch (IOException e)
        {
        }
    }


    /**
     * Flush the buffer and commit this response.
     *
     * @exception IOException if an input/output error occurs
     */
    public void flushBuffer() throws IOException
    {

        // Requires getOutputStream or getWriter to have been called first; _stream is null until
        // then.
        if (_debug > 1 && Output.Access)
        {
            Output.write("flush buffer");
        }

        ((CompressionResponseStream) _stream).flush();

    }


     /**
     * Return the servlet output stream associated with this Response.
     *
     * @exception IllegalStateException if <code>getWriter</code> has
     *  already been called for this response
     * @exception IOException if an input/output error occurs
     */
    public ServletOutputStream getOutputStream() throws IOException
    {

        // Repeated calls return the same stream; once getWriter has run, the stream is no longer
        // available.
        if (_writer != null)
        {
            throw new IllegalStateException("already called");
        }

        if (_stream == null)
            _stream = createOutputStream();
        if (_debug > 1 && Output.Access)
        {
            Output.write("stream is set to " + _stream + "");
        }
        return _stream;

    }



    /**
     * Return the writer associated with this Response.
     *
     * @exception IllegalStateException if <code>getOutputStream</code> has
     *  already been called for this response
     * @exception IOException if an input/output error occurs
     */
    public PrintWriter getWriter() throws IOException
    {

        if (_writer != null)
        {
            return (_writer);
        }
        // getWriter also sets _stream, so this branch only fires when getOutputStream came first.
        if (_stream != null)
        {
            throw new IllegalStateException("already called");
        }


        _stream = createOutputStream();
        if (_debug > 1 && Output.Access)
        {
            Output.write("stream is set to " + _stream + "");
        }

        String charEnc = _origResponse.getCharacterEncoding();
        if (_debug > 1 && Output.Access)
        {
            Output.write("encoding is " + charEnc);
        }

        // Uses the wrapped response's encoding; with none, PrintWriter falls back to the platform
        // default encoding.
        if (charEnc != null)
        {
            _writer = new PrintWriter(new OutputStreamWriter(_stream,charEnc));
        }
        else
        {
            _writer = new PrintWriter(_stream);
        }
        return _writer;

    }

    /**
     * A length given by callers is never forwarded to the wrapped response.
     */
    public void setContentLength(int length)
    {
        // Ignore this call
    }


    /**
     *
     * Returns the charset specified in a Content-Type header.  If no charset is
     * specified, null is returned.
     *
     * The charset is specified like so:
     *
     * <code>Content-Type: text/html; charset=ISO-8859-4</code>
     *
     * @param type the Content-Type header
     * @return the charset, or null if not set
     */
    private static String getCharsetFromContentType(String type) {
        // Example: "text/html; charset=ISO-8859-4" yields "ISO-8859-4"; 8 is the length of
        // "charset=". Anything after the value is kept, so "charset=UTF-8; x=y" yields "UTF-8;
        // x=y".
        if (type == null) {
            return null;
        }
        int semi = type.indexOf(";");
        if (semi == -1) {
            return null;
        }
        String afterSemi = type.substring(semi + 1);
        int charsetLocation = afterSemi.indexOf("charset=");
        if (charsetLocation == -1) {
            return null;
        }
        String afterCharset = afterSemi.substring(charsetLocation + 8);

        String encoding = afterCharset.trim();

        return encoding;
    }

}
