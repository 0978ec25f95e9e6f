package com.i2.ui.servlet;

import com.i2.ui.utils.Output;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Response output that is sent gzip-compressed once it grows beyond the buffer size (the
 * threshold); output that stays within it is sent as it is when the stream is closed.
 */
public class CompressionResponseStream extends ServletOutputStream
{
	protected HttpServletResponse _response;
	protected OutputStream _output = null;
	protected GZIPOutputStream _gzipStream = null;
	protected byte[] _buffer = new byte[0];
	protected int _bufferCount = 0;
	protected boolean _closed = false;
	private int _debug = 0;

	public CompressionResponseStream(HttpServletResponse response)
		throws IOException
	{
		_response = response;
		_output = response.getOutputStream();
	}

	public void setDebugLevel(int debug)
	{
		_debug = debug;
	}

	/**
	 * Sets the threshold: the number of bytes kept before compression starts.
	 */
	public void setBuffer(int threshold)
	{
		_buffer = new byte[Math.max(0, threshold)];
		_bufferCount = 0;
	}

	public void write(int b)
		throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len)
		throws IOException
	{
		if (_closed)
			throw new IOException("Cannot write to a closed output stream");
		if (len == 0)
			return;
		if (_gzipStream == null && _bufferCount + len <= _buffer.length)
		{
			System.arraycopy(b, off, _buffer, _bufferCount, len);
			_bufferCount += len;
			return;
		}
		startCompression();
		_gzipStream.write(b, off, len);
	}

	private void startCompression()
		throws IOException
	{
		if (_gzipStream != null)
			return;
		if (_debug > 1)
			Output.write("CompressionResponseStream: compressing the response");
		_response.setHeader("Content-Encoding", "gzip");
		_gzipStream = new GZIPOutputStream(_output);
		if (_bufferCount > 0)
			_gzipStream.write(_buffer, 0, _bufferCount);
		_bufferCount = 0;
	}

	public void flush()
		throws IOException
	{
		if (_closed)
			return;
		if (_gzipStream != null)
			_gzipStream.flush();
	}

	/**
	 * Sends what is left: the buffered bytes as they are, or the end of the compressed data.
	 */
	public void close()
		throws IOException
	{
		if (_closed)
			return;
		_closed = true;
		if (_gzipStream != null)
		{
			_gzipStream.finish();
			_gzipStream.close();
		}
		else
		{
			if (_bufferCount > 0)
				_output.write(_buffer, 0, _bufferCount);
			_bufferCount = 0;
			_output.close();
		}
	}

	public boolean isReady()
	{
		return !_closed;
	}

	public void setWriteListener(WriteListener listener)
	{
		throw new IllegalStateException("Asynchronous output is not supported");
	}
}
