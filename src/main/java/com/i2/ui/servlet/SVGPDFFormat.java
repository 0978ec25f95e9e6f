/*
 * Renders a page as a PDF in three passes, then redirects the browser to the result. execute makes
 * a per-session folder under the web app's temp/chart directory. generateSVG runs the page
 * stylesheet in svg mode and writes pageName.svg. drawJPEG transcodes that SVG with Batik into
 * pageName.jpg. generatePDF runs the same stylesheet in pdf mode, passing the JPEG path, and hands
 * the output to FOP to write pageName.pdf. The passes must run in this order because each one
 * reads the file the one before it wrote, and both stylesheet passes go through xslProcess, which
 * differs only in the parameters it sets.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.ChartCleaner;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.jclark.rw.xsl.sax.Destination;
import com.jclark.rw.xsl.sax.FileDestination;
import com.jclark.rw.xsl.sax.OutputMethodHandlerImpl;
import com.jclark.rw.xsl.sax.OutputStreamDestination;
import com.jclark.rw.xsl.sax.XSLProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.XMLAbstractTranscoder;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.fop.apps.Driver;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;

/**
 *  Generate a pdf file
 *
 */
public class SVGPDFFormat extends XTXSLFormat {

	/**
	 * Each extension is appended to the page name, so the three files for one request sit side by
	 * side in the same session folder, e.g. Report.svg, Report.jpg and Report.pdf.
	 */
	private static String SVG_FILEEXT = ".svg";
	private static String JPG_FILEEXT = ".jpg";
	private static String PDF_FILEEXT = ".pdf";

	public SVGPDFFormat() throws Exception {
		super();
	}

	/**
	 *  Generate page in PDF format
	 */
	public boolean execute(String pageName, PageController controller, PageRequest pageRequest) throws OutputFormatException {
		UITimer timer = new UITimer();
		try {
			HttpServletRequest request = pageRequest.getServletRequest();
			HttpServletResponse response = pageRequest.getServletResponse();

			// getRealPath("/") gives the filesystem root of the web app, so files written below it
			// can be reached through the relative URL built for the redirect.
			String contextPath = ((GenericServlet) pageRequest.getHttpServlet()).getServletContext().getRealPath("/");

			// The path starts with "/" and is used twice: as a suffix of the filesystem folder
			// and, after the leading slash is removed, as the redirect URL. Each session gets its
			// own subfolder named from the encoded session id.
			String chartPath = new StringBuffer().append("/temp/chart").append(File.separator).append(FileHelper.encodeFileName(request.getSession().getId())).toString();
			File chartPathDir = new File(new StringBuffer().append(contextPath).append(File.separator).append(chartPath).toString());

			if (!chartPathDir.exists()) {
				chartPathDir.mkdirs();
			}
			// The cleaner is stored on the session only once, and it is given the shared
			// temp/chart parent rather than this session's subfolder.
			if (null == pageRequest.getSessionAttribute("Chart.Cleaner")) {
				request.getSession().setAttribute("Chart.Cleaner", new ChartCleaner(chartPathDir.getParent()));
			}

			if (Output.Debug) {
				Output.write(timer.getElapsedTime("START of SVG-PDF"), 1);
			}

			// The SVG file returned here is the input for drawJPEG, and the JPEG it writes is
			// named again by generatePDF through the chartJPGFile parameter.
			File svgFile = generateSVG(pageName, controller, pageRequest, chartPathDir, timer);
			drawJPEG(pageName, chartPathDir, svgFile, timer);
			generatePDF(pageName, controller, pageRequest, chartPathDir, timer);

			// This turns the folder path into a relative URL, e.g. "/temp/chart\abc" on Windows
			// becomes "temp/chart/abc", so the redirect goes to "temp/chart/abc/Report.pdf".
			chartPath = chartPath.substring(1).replace('\\', '/');
			response.sendRedirect(new StringBuffer().append(chartPath).append("/").append(pageName).append(PDF_FILEEXT).toString());

		} catch (Exception e) {
			// Any failure in the three passes or the redirect is wrapped here, so the debug end
			// timing below is skipped for failed requests.
			throw new OutputFormatException(e);
		}

		if (Output.Debug) {
			Output.write(timer.getTotalTime("END of SVG-PDF"), 1);
		}
		return true;
	}

	/**
	 * Generate the PDF file
	 * 
	 */
	public void generatePDF(String pageName, PageController controller, PageRequest pageRequest, File chartPathDir, UITimer timer) throws OutputFormatException {
		if (Output.Debug) {
			Output.write("Start SVGPDFFormat=>generatePDF", 1);
		}
		pageRequest.getServletResponse();
		Driver driver = null;
		FileOutputStream fout = null;
		try {
			// create destination
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The pdf-mode stylesheet output is kept in memory, not in a file, because it is only
			// the input handed to FOP below.
			Destination dest = new OutputStreamDestination(bout, null);

			// create class that handles all parameters
			HashMap processorParams = new HashMap();
			processorParams.put("processmode", "pdf");

			// This must match the name drawJPEG writes (session folder, separator, page name,
			// .jpg), so that the stylesheet can point the PDF at the image.
			processorParams.put("chartJPGFile", new StringBuffer().append(chartPathDir.getPath()).append(File.separator).append(pageName).append(JPG_FILEEXT).toString());

			xslProcess(pageName, controller, pageRequest, processorParams, dest);

			if (Output.Debug) {
				Output.write(timer.getElapsedTime("XSL Parse"), 1);
			}

			// Generate the PDF

			driver = new Driver();
			File pdfFile = new File(chartPathDir, new StringBuffer().append(pageName).append(PDF_FILEEXT).toString());
			fout = new FileOutputStream(pdfFile);
			driver.setOutputStream(fout);
			// The buffered stylesheet output is read back as a character source, and FOP renders
			// it as PDF into the file stream opened above.
			driver.setInputSource(new InputSource(new StringReader(bout.toString())));
			driver.setRenderer(Driver.RENDER_PDF);
			driver.run();

			if (Output.Debug) {
				Output.write(timer.getElapsedTime("PDF Transformation"), 1);
			}

		} catch (Exception e) {
			throw new OutputFormatException(e);
		} finally {
			driver = null;
			// The file stream is closed even when rendering fails, and any error from close is
			// ignored. A partly written PDF can therefore remain in the folder.
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ce) {// nothing much to do
				}
			}
		}

		if (Output.Debug) {
			Output.write("End SVGPDFFormat=>generatePDF", 1);
		}
	}

	/**
	 * Generate the JPEG file that is included in the PDF.
	 * 
	 */
	public void drawJPEG(String pageName, File chartPathDir, File svgFile, UITimer timer) throws OutputFormatException {
		if (Output.Debug) {
			Output.write("Start SVGPDFFormat=>drawJPEG", 1);
		}

		JPEGTranscoder transcoder = null;
		OutputStream ostream = null;
		TranscoderInput input = null;
		TranscoderOutput output = null;
		// This is built the same way as the chartJPGFile parameter in generatePDF, so both refer
		// to the same file.
		String jpegFileName = new StringBuffer().append(chartPathDir).append(File.separator).append(pageName).append(JPG_FILEEXT).toString();
		try {
			// create a JPEG transcoder
			transcoder = new JPEGTranscoder();

			// set the transcoding hints
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(0.8));
			// Quality is 0.8 on Batik's 0–1 scale, SVG onload scripts are run before rasterising,
			// and a Xerces SAX parser is named for reading the SVG.
			transcoder.addTranscodingHint(ImageTranscoder.KEY_EXECUTE_ONLOAD, new Boolean(true));
			transcoder.addTranscodingHint(XMLAbstractTranscoder.KEY_XML_PARSER_CLASSNAME, "org.apache.xerces.parsers.SAXParser");

			// create the transcoder input
			input = new TranscoderInput(svgFile.toURL().toString());
			if (Output.Debug) {
				Output.write(timer.getElapsedTime("Created TranscoderInput"), 1);
			}
			// These three writes are not guarded by Output.Debug, so every JPEG request logs the
			// transcoder, the input and its URI.
			Output.write(new StringBuffer().append("JPEGTranscoder : ").append(transcoder).toString());
			Output.write(new StringBuffer().append("TranscoderInput : ").append(input).toString());
			Output.write(input.getURI());

			if (Output.Debug) {
				Output.write((String) transcoder.getTranscodingHints().get(XMLAbstractTranscoder.KEY_XML_PARSER_CLASSNAME));
			}
			
			if (Output.Debug) {
				Output.write(new StringBuffer().append(" parserClassname = ").append(XMLResourceDescriptor.getXMLParserClassName()).toString());
			}
			if (Output.Debug) {
				Output.write(" Changed  class = ");
			}
			
			// Set up the output
			ostream = new FileOutputStream(jpegFileName);
			output = new TranscoderOutput(ostream);
			if (Output.Debug) {
				Output.write(timer.getElapsedTime("Created TranscoderOutput"), 1);
			}
			// Do the transcoding
			transcoder.transcode(input, output);
			if (Output.Debug) {
				Output.write(timer.getElapsedTime("Completed Transcoding"), 1);
			}
		} catch (Throwable e) {
			// The stack trace is printed into a string only so that it can go into the debug log;
			// the exception itself is kept in e for the final throw.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bout);
			e.printStackTrace(ps);

			if (Output.Debug) {
				Output.write(new StringBuffer().append("SVGPDFFormat=>drawJPEG:Exception : ").append(bout.toString()).toString(), 1);
			}
			// retry the transcoding once before giving up
			try {
				// The retry reuses the same input and writes to a freshly opened output file. If it
				// also fails, the first failure is the one thrown, and the second is only logged in
				// debug mode.
				if (ostream != null) {
					// Reopening the file by name truncates it, so the retry writes into an empty
					// JPEG rather than appending to the failed attempt.
					ostream.close();
					ostream = new FileOutputStream(jpegFileName);
					output = new TranscoderOutput(ostream);
				}
				transcoder.transcode(input, output);
			} catch (Throwable ee) {
				if (Output.Debug) {
					Output.write(new StringBuffer().append("SVGPDFFormat=>drawJPEG:InnerException : ").append(ee.getLocalizedMessage()).toString(), 1);
				}
				// A Throwable that is not an Exception, such as an Error, is wrapped in a new
				// Exception so that OutputFormatException can carry it.
				throw new OutputFormatException(e instanceof Exception ? (Exception) e : new Exception(e));
			}
		} finally {
			try {
				// The stream is flushed and closed whether or not transcoding succeeded. If it was
				// never opened, the resulting exception is swallowed by the catch below.
				ostream.flush();
				ostream.close();
				ostream = null;
			} catch (Throwable e) {// nothing much to do
			}
		}
		if (Output.Debug) {
			Output.write("End SVGPDFFormat=>drawJPEG", 1);
		}
	}

	/**
	 * Create the SVG file from the transformation
	 * 
	 */
	protected File generateSVG(String pageName, PageController controller, PageRequest pageRequest, File chartPathDir, UITimer timer) throws OutputFormatException {
		if (Output.Debug) {
			Output.write("Start SVGPDFFormat=>generateSVG", 1);
		}
		File svgFile = null;
		try {
			// create destination
			svgFile = new File(chartPathDir, new StringBuffer().append(pageName).append(SVG_FILEEXT).toString());
			Destination dest = new FileDestination(svgFile);

			HashMap processorParams = new HashMap();
			// In both modes the same page stylesheet is used; only these parameters differ from
			// the pdf pass.
			processorParams.put("processmode", "svg");
			// mark the output for the batik process
			processorParams.put("batikProcess", "true");

			xslProcess(pageName, controller, pageRequest, processorParams, dest);

			if (Output.Debug) {
				Output.write(timer.getElapsedTime("XSL Parse"), 1);
			}
		} catch (Exception e) {
			throw new OutputFormatException(e);
		}
		if (Output.Debug) {
			Output.write("End SVGPDFFormat=>generateSVG", 1);
		}
		return svgFile;
	}

	/**
	 * Do the xsl transform
	 */
	protected void xslProcess(String pageName, PageController controller, PageRequest pageRequest, HashMap processorParams, Destination destination) throws OutputFormatException {
		XSLProcessor xslProcessor = null;
		String xmlDataStr = pageRequest.getXMLData().toString();

		try {
			HttpServletRequest request = pageRequest.getServletRequest();
			HttpServletResponse response = pageRequest.getServletResponse();
			String styleSheetFileName = null;
			// Get the stylesheet
			styleSheetFileName = controller.getPageStyleSheet(pageName, Format.getLocale(request, response), getOrgName(request));

			// The processor returned is a clone of the cached one with its own parser, so the
			// output handler and parameters set below stay with this request.
			xslProcessor = getCachedXSLProcesser(request, response, styleSheetFileName, pageName);

			// set the Output Method handler
			OutputMethodHandlerImpl outputMethodHandler = new OutputMethodHandlerImpl(xslProcessor);
			// Set da XSL Processor's Outmethod handler
			xslProcessor.setOutputMethodHandler(outputMethodHandler);

			// set the destination
			outputMethodHandler.setDestination(destination);

			// get the user variables into the processor
			HashMap userVars = getUserVarsForProcessor(request);

			Iterator iterate = null;
			Map.Entry entry = null;
			iterate = userVars.entrySet().iterator();
			while (iterate.hasNext()) {
				entry = (Map.Entry) iterate.next();
				xslProcessor.setParameter((String) entry.getKey(), (String) entry.getValue());
			}

			// get the processor params into the processor
			if (null != processorParams) {
				// Processor parameters are set after the user variables, so if both use the same
				// name, the later setParameter call is the one from processorParams.
				iterate = processorParams.entrySet().iterator();
				while (iterate.hasNext()) {
					entry = (Map.Entry) iterate.next();
					xslProcessor.setParameter((String) entry.getKey(), (String) entry.getValue());
				}
			}
			// Parse the data
			((Parser) xslProcessor).parse(new InputSource(new StringReader(xmlDataStr)));
		} catch (PageControllerException e) {
			throw new OutputFormatException(e);
		} catch (Exception e) {
			throw new OutputFormatException(e);
		}
	}
}
