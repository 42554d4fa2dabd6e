package com.hp.mwlabs.as.io.http;

import com.hp.mw.common.io.LocalizedIOException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;
import com.hp.mwlabs.as.io.RequestInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * An HttpRequestInputStream parses incoming Http requests.
 *
 */
public class HttpRequestInputStream 
	extends RequestInputStream {

    //---- Constants
	
	/** The fully-qualified class name used for logging, loading resources, 
        looking up parameters,  etc. */
	public static final String CLASS = HttpRequestInputStream.class.getName();

	
	//---- Fields
	
	/** A buffer for reading characters into */
	private char[] m_chars = new char[2048];
	
	/** The number of characters in the character buffer */
	private int m_charCount;
	
	/** An array of character offsets into the character buffer */
	private int[] m_indices = new int[32];
	
	/** The number of indices in the index buffer */
	private int m_indexCount;
	
	/** The HTTP method ("GET", "POST", etc) of the request */
	private String m_method;
	
	/** The URI of the requested resource. */
	private String m_uri;
	
	/** The protocol of the request HTTP/1.0 or HTTP/1.1 */
	private String m_protocol;


	//---- Methods
	
	/**
	 * Set the input stream from which the request is read.
	 * @param inputStream The stream.
	 * @param bufferSize The buffer size to use for the buffer 
	 *        containing the most recently read input.
	 */
	public synchronized void setInputStream(
		InputStream inputStream,
		int bufferSize)
		throws IOException {
		
		super.setInputStream(inputStream, bufferSize);			
		m_method = null;
		m_uri = null;
		m_protocol = null;
	}

	/**
	 * Read the first line of the input stream and parse and store the 
	 * HTTP method, the URI, and the HTTP protocol.  Then
	 * read the headers off the stream and parse and store them in the 
	 * Headers object.
	 * @exception IOException Thrown if the format of the first line is invalid.
	 */
	protected void readHeadersImpl() throws IOException {
		readRequestLine();
		parseRequestLine();
		readNameValuePairs();
		parseNameValuePairs();
	}
	
    /**
     * Read the request line and save the characters in the buffer.
     * @exception IOException Thrown if the stream does not contain at least a 
     *    request line.
     */    
    private final void readRequestLine() throws IOException {
		// m_charCount points to next free position of m_chars
		m_charCount = 0; 
		 
		// m_indexCount points to next free position of m_indices
		m_indexCount = 0; 
		
		// We read the request line until we get the end of the 
		// first line of the request or the end of the stream.
		boolean keepReading = true;
						
	    // The previous character read. Used to handle multiple
	    // spaces separating parts of the request line.
		char previousCh = (char) 0;
		
		do {
			// If the current buffer is completely read then fill it.
			if (m_index == m_length) {
				fill();
			}
			
			// If the stream is exhausted then throw an exception.
			if (m_index >= m_length) {
				throw new LocalizedIOException(CLASS, "MSG_MISSING_REQUEST_LINE");
			}
			// Process the character obtained from the buffer
			// handling special cases and storing the character
			// into the character buffer.
			char ch = (char)(m_buffer[m_index++] & 0xff);
			
			// Discard all carriage returns
			if (ch == '\r') {
				continue;
			}
			
			// Read ends upon a linefeed
			if (ch == '\n') {
				keepReading = false;
			}
			
			// Discard all but the first of multiple successive spaces.  
			// Save the offset of the character after the space in the 
			// index array.
			else if (ch == ' ') {
				if (previousCh != ' ') {							
					if (m_indexCount == m_indices.length) {
						reallocateIndices();
					}
					m_indices[m_indexCount++] = m_charCount;
				} 
			} 
			
			// Save all other characters in the buffer.
			else {
				
				// Enlarge the character buffer if need be.
				if (m_charCount == m_chars.length) {
					reallocateChars();
				}
				m_chars[m_charCount++] = ch;
			}
			
			// Save the character for use by the next round of processing
			previousCh = ch;
					
		} while (keepReading);
	}
    
	/**
	 * Parse the HTTP method, uri, and protocol from the request line
	 * stored in the character buffer.
     * @exception IOException Thrown if the request line does not consist 
     *   of three non-empty parts separated by spaces.
	 */
	private final void parseRequestLine() throws IOException {
		if (m_indexCount != 2 || m_indices[0] <= 0 || m_indices[1] <= m_indices[0]
				|| m_indices[1] >= m_charCount) {
			throw new LocalizedIOException(CLASS, "MSG_INVALID_REQUEST_LINE");
		}

		String requestLine = new String(m_chars, 0, m_charCount);		
		m_method = requestLine.substring(0, m_indices[0]);		
		m_uri = requestLine.substring(m_indices[0], m_indices[1]);		
		m_protocol = requestLine.substring(m_indices[1]);				
	}    

	/**
	 * Read all of the name value pairs from the input stream.
	 * @exception IOException Thrown if the stream ends before the empty line
	 *   that terminates the headers.
	 */
	private final void readNameValuePairs() throws IOException {
		// m_charCount points to next free position of m_chars
		m_charCount = 0; 
		 
		// m_indexCount points to next free position of m_indices
		m_indexCount = 0; 
		
		// We read header lines until we get an empty line
		// or the end of the stream.
		boolean keepReading = true;
						
	    // The previous character read. Used to check for consequtive
	    // newlines which signal the end of header lines.
		char previousCh = (char) '\n';
		
		do {			
			// If the current buffer is completely read then fill it.
			if (m_index == m_length) {
				fill();
			}
			
			// If the stream is exhausted then throw an exception.
			if (m_index >= m_length) {
				throw new LocalizedIOException(CLASS, "MSG_MISSING_EMPTY_LINE");
			}
			
			// Process the character obtained from the buffer
			// handling special cases and storing the character
			// into the character buffer.
			char ch = (char)(m_buffer[m_index++] & 0xff);
			
			// Discard all carriage returns
			if (ch == '\r') {
				continue;
			}
			
			// A space or tab following a newline continues the previous
			// header line: the line end is dropped and the space or tab
			// is replaced by a comma.
			if (ch == '\n') {
				if (previousCh == '\n') {
					keepReading = false;
				} else {
					if (m_indexCount == m_indices.length) {
						reallocateIndices();
					}
					m_indices[m_indexCount++] = m_charCount;
				}
			} else {
				if (previousCh == '\n' && (ch == ' ' || ch == '\t')) {
					// A first header line cannot continue a previous one.
					if (m_indexCount == 0) {
						throw new LocalizedIOException(CLASS, "MSG_ZERO_LENGTH_HEADER_NAME");
					}
					ch = ',';
					m_indexCount--;
				}
			
				// Save all other characters in the buffer.
				// Enlarge the character buffer if need be.
				if (m_charCount == m_chars.length) {
					reallocateChars();
				}
				m_chars[m_charCount++] = ch;
			}
			// Save the character for use by the next round of processing
			previousCh = ch;			
		} while (keepReading);		
	}
	
	/**
	 * Parse the HTTP header name, values from the name-value pair lines
	 * stored in the character buffer.  Add the header name and value
	 * to the headers.
     * @exception IOException Thrown if a header line has an empty name
     *   or no colon.
	 */
	private final void parseNameValuePairs() throws IOException {
		// We read each header and store the key and value in the headers.			
		if (m_indexCount > 0) {				
			String nameValuePairs = new String(m_chars, 0, m_charCount);			
			
			int start = 0;
			int finish = 0;
			
			for (int headerCount = 0; headerCount < m_indexCount; headerCount++) {
				start = finish;
				finish = m_indices[headerCount];
				
				int colonPosition = nameValuePairs.indexOf(':', start);											
				if (colonPosition <= start) {
					throw new LocalizedIOException(CLASS, "MSG_ZERO_LENGTH_HEADER_NAME");
				}				
				if (colonPosition >= finish) {
					throw new LocalizedIOException(CLASS, "MSG_ZERO_LENGTH_HEADER_VALUE");					
				}				
				
				String name = nameValuePairs.substring(start, colonPosition);			
				String value = nameValuePairs.substring(colonPosition + 1, finish);										
				addHeader(name, value);			
			}
		}			
	}
	
	/**
	 * Double the size of the character buffer and copy the characters from
	 * the current buffer into the new buffer.
	 */
	private final void reallocateChars() {
		char [] newChars = new char[m_chars.length * 2];
		System.arraycopy(m_chars, 0, newChars, 0, m_chars.length);
		m_chars = newChars;
	}
	
	/**
	 * Double the size of the index buffer and copy the indices from
	 * the current buffer into the new buffer.
	 */
	private final void reallocateIndices() {
		int [] newIndices = new int[m_indices.length * 2];
		System.arraycopy(m_indices, 0, newIndices, 0, m_indices.length);
		m_indices = newIndices;
	}	

	
	//---- Accessor Methods
	
	/**
	 * Get the HTTP method of the request
	 * @return String containing the HTTP method of the request.
	 */
	public String getMethod() {		
		if (!areHeadersRead()) {
			throw new LocalizedIllegalStateException(CLASS, "MSG_CANNOT_GET_METHOD");
		}
		return m_method;
	}
	
	/**
	 * Get the URI that the client has requested to be returned.
	 * @return String containing the URI that was requested.
	 */
	public String getURI() {
		if (!areHeadersRead()) {
			throw new LocalizedIllegalStateException(CLASS, "MSG_CANNOT_GET_URI");			
		}
		return m_uri;
	}
	
	/**
	 * Get the protocol of the HTTP request.
	 * @return String containing the protocol (HTTP/1.0 or HTTP/1.1) used by the request.
	 */
	public String getProtocol() {
		if (!areHeadersRead()) {
			throw new LocalizedIllegalStateException(CLASS, "MSG_CANNOT_GET_PROTOCOL");
		}
		return m_protocol;
	}	

}
