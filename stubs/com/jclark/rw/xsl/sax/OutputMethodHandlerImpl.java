/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

/**
 * Tells a processor where its result goes.
 */
public class OutputMethodHandlerImpl
{
	private XSLProcessor _processor;
	private Destination _destination;

	public OutputMethodHandlerImpl(XSLProcessor processor)
	{
		_processor = processor;
	}

	public void setDestination(Destination destination)
	{
		_destination = destination;
	}

	public Destination getDestination()
	{
		return _destination;
	}
}
