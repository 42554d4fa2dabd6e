package com.hp.mwlabs.as.io.http;

import com.hp.mw.common.lang.LocalizedIllegalArgumentException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mwlabs.as.io.BasicHeaders;
import com.hp.mwlabs.as.io.ResponseOutputStream;
import com.hp.mwlabs.as.services.listeners.http.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * An HttpResponseOutputStream wraps a transport specific output
 * stream and converts responses into a transport specific format.
 *
 */
public class HttpResponseOutputStream 
	extends ResponseOutputStream {
	
    //---- Constants
	
	/** The fully-qualified class name used for logging, loading resources, 
	    looking up parameters,  etc. */
	public static final String CLASS = HttpResponseOutputStream.class.getName();

	
	//---- Fields
	
	/** The name of this server */
	private static final String SERVER = "HP-IS Http Listener/1.0";


	/** The HTTP protocol used in the response.  Should be HTTP/1.0 or HTTP/1.1 */
	private String m_protocol;
	
	/** The status code returned in the response */
	private int m_statusCode;

	/** The reason phrase for the associated status code */
	private String m_reasonPhrase;


	//---- Methods
	
	/**
	 * Set the output stream to which the response output stream
	 * writes and the size of the buffer used to hold its output. 
	 * Initialize the protocol, status code and reason phrase to 
	 * defaults.
	 * @param outputStream The stream to which the response output stream writes.
	 * @param bufferSize The size of the buffer used to hold its output. 
	 */
	public void setOutputStream(OutputStream outputStream, int bufferSize)  
	  throws IOException
	{
		super.setOutputStream(outputStream, bufferSize);
		
		m_protocol = "HTTP/1.1";
		m_statusCode = 200;	// 200 means OK
		m_reasonPhrase = "OK";
	}
	
	
    /**
     * Write the status line and the headers.
     * @exception IOException Thrown if there is an error writing the headers.
     */
    protected void writeHeadersImpl() throws IOException {		

		// Assemble the Http Status-Line
    	StringBuffer statusLine = new StringBuffer(256);
		
		// The first line follows this format </r/n>:
		// <HTTP protocol> <status code> <reason phrase>
		statusLine.append(m_protocol);
		statusLine.append(' ');
		statusLine.append(m_statusCode);
		statusLine.append(' ');
		statusLine.append(m_reasonPhrase);
		statusLine.append("\r\n");
		
		statusLine.append("Server");
		statusLine.append(": ");
		statusLine.append(SERVER);
		statusLine.append("\r\n");
		
		statusLine.append("Date");
		statusLine.append(": ");
		statusLine.append(HttpUtil.getHttpDate());
		statusLine.append("\r\n");
		                           
		BasicHeaders responseHeaders = getHeaders();

		// Write out the prepared headers.
		if (responseHeaders != null) {
			Enumeration headerNames = responseHeaders.getHeaderNames();
			
			while (headerNames.hasMoreElements()) {
				String headerTypeName = (String) headerNames.nextElement();
				
				// Special handling for Set-Cookie, which can have
				// several separate values with the same name.
				if (!headerTypeName.equals("Set-Cookie")) {	
					String headerValue = responseHeaders.getHeaderString(headerTypeName, false);
					
					statusLine.append(headerTypeName);
					statusLine.append(": ");
					statusLine.append(headerValue);
					statusLine.append("\r\n");
				} else {
					Enumeration values = responseHeaders.getHeaders(headerTypeName, false);
					while (values.hasMoreElements()) {
						statusLine.append("Set-Cookie: ");
						statusLine.append(values.nextElement());
						statusLine.append("\r\n");						
					}
				}
			}			
		}			
		
		// A CRLF is always sent to terminate the last header even if there are no headers otherwise.
		statusLine.append("\r\n");
		
		// Write the string to the output stream.
		write(statusLine.toString(), false);
    }    
	
    
	/**
	 * Resets the headers, status code and reason phrase of this stream, clearing any previous values.
	 * @see com.hp.mwlabs.as.io.ResponseOutputStream#reset()
	 */
	public synchronized void reset() throws IOException {
		super.reset();
			
		// Reset unique data needed to be reset.
		m_statusCode = 200;	// 200 means OK
		m_reasonPhrase = "OK";
    }

	
	// Accessor methods
	/**
	 * Set the protocol (HTTP/1.0 or HTTP/1.1) for the HTTP response.
	 * @param protocol The protocol of the response.  Should be HTTP/1.0 or HTTP/1.1
     * @exception LocalizedIllegalArgumentException Thrown if the protocol is null
     *  or zero length.
     * @exception LocalizedIllegalStateException Thrown if the headers have 
     *  already been written.
	 */
	public void setProtocol(String protocol) {
		if (!areHeadersWritten()) {
			if (protocol == null || protocol.length() <= 0) {
				throw new LocalizedIllegalArgumentException(
					LocalizedIllegalArgumentException.CLASS,
					5, 
					"protocol");
			}
			m_protocol = protocol;
		} else {
			throw new LocalizedIllegalStateException(CLASS, 1);							
		}
	}


	/**
	 * Set the status code of the response.  It must lie between 100 and 999.
	 * @param statusCode The status code.
     * @exception LocalizedIllegalArgumentException Thrown if the status code
     *  is out of range.
     * @exception LocalizedIllegalStateException Thrown if the headers have 
     *  already been written.
	 */
	public void setStatusCode(int statusCode) {
    	if (!areHeadersWritten()) {
	    	if (statusCode >= 100 && statusCode <= 999) {			
		    	m_statusCode = statusCode;
	    	} else {
		    	throw new LocalizedIllegalArgumentException(
			    	CLASS,
        			2,
					new Integer(statusCode));
	    	}
    	} else {
	    	throw new LocalizedIllegalStateException(CLASS, 3);
    	}
	}


	public void setReasonPhrase(String reasonPhrase) {
    	if (!areHeadersWritten()) {
	    	if (reasonPhrase != null && reasonPhrase.length() > 0) {			
		    	m_reasonPhrase = reasonPhrase;
	    	} else {
		    	throw new LocalizedIllegalArgumentException(
			    	LocalizedIllegalArgumentException.CLASS,
					5, 
					"reasonPhrase");
	        	}
    	} else {
	    	throw new LocalizedIllegalStateException(CLASS, 4);
    	}
	}

}
