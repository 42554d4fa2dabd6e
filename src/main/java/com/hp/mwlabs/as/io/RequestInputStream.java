package com.hp.mwlabs.as.io;

import com.hp.mw.common.io.LocalizedIOException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * RequestInputStream represents the server-side input stream
 * for requests into the Application Server.
 * It contains a raw input stream and optionally, a map of headers.
 *
 * @see javax.servlet.http.HttpServletRequest
 */
public abstract class RequestInputStream extends InputStream {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS = RequestInputStream.class.getName();


  // Instance Variables
  /** The input stream. */
  protected InputStream m_inputStream;

  /** The buffer of data. */
  protected byte[] m_buffer;

  /** The size of the buffer. */
  protected int m_size;

  /** The length of the buffer. */
  protected int m_length;

  /** The index used for reading. */
  protected int m_index;

  /** The mapping of headers. */
  protected BasicHeaders m_headers;

  /** The headers read flag. */
  protected boolean m_headersRead;

  /** The string buffer for <code>readLine()</code>. */
  protected StringBuffer m_stringBuffer;


  // Constructors
  /**
   * Creates an uninitialized RequestInputStream without any headers.
   * <code>close</code> need not be called.
   *
   * @see #close
   */
  public RequestInputStream() {
    // The stream stays unusable until setInputStream is called, because checkClosed rejects a null
    // stream.
    m_inputStream = null;
    m_buffer = null;
    m_size = 0;
    m_length = 0;
    m_index = 0;
    m_headers = null;
    m_headersRead = false;
    m_stringBuffer = null;
  }


  //RequestInputStream Methods
  /**
   * Initializes this request input stream with the specified stream
   * to read from and a buffer size for reading streams. The buffer size
   * is the maximum number of bytes the input stream may read in one block.
   * In addition, the header information is cleared for this new stream.
   *
   *<p>In reading from the given stream, is accomplished by using a buffer
   *to read in chunks of data. The maximum size of this buffer is determined
   *by the given buffer size. This effectively allocates up-to the given buffer
   *size to hold the data from each input stream read. The idea is to obtain
   *only enough data for each read, and yet not cause memory allocation to occur,
   *thereby potentially reducing the amount of garbage collection.
   *</p>
   *
   *
   * @param inputStream the stream to read from
   * @param bufferSize  the size of the buffer to use for reading from the stream
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized void setInputStream(final InputStream inputStream,
                                          final int bufferSize)
    throws IOException {
    m_inputStream = inputStream;
    // A size of at least 1 makes fill always request a byte. A zero-length read returns 0, which
    // would leave the buffer empty and look like end of stream.
    m_size = Math.max(bufferSize, 1);

    // The array is only ever grown, so one instance can be reused across streams without
    // reallocating. An array larger than m_size is used only up to m_size.
    if ((m_buffer == null) || (m_size > m_buffer.length)) {
      m_buffer = new byte[m_size];
    }

    // Any bytes still buffered from the previous stream are discarded.
    m_length = 0;
    m_index = 0;

    // The headers object is reused but emptied, and the read flag is cleared so readHeaders may
    // run again for the new stream.
    if (m_headers != null) {
      m_headers.clear();
    }

    m_headersRead = false;
  }

  /**
   * Returns the underlying input stream.
   *
   * @return the underlying input stream
   */
  public InputStream getInputStream() {
    return m_inputStream;
  }

  /**
   * Returns the underlying buffer size for reading from the underlying input stream.
   *
   * @return the underlying buffer size for reading from the underlying input stream
   */
  public int getBufferSize() {
    return m_size;
  }


  /**
   * Fills the buffer with data from the underlying input stream.
   * Reading continues while data is available without blocking
   * and the buffer is not full.
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  protected void fill() throws IOException {
    // fill is only called once every buffered byte has been consumed, so resetting here drops no
    // unread data.
    m_length = 0;
    m_index = 0;

    int size;

    // The first read may block. Further reads happen only while bytes are available without
    // blocking and room remains. For example, with m_size 8192, a first read of 1000 bytes and 500
    // more available, a second read of up to 7192 bytes follows. When the buffer is full, the
    // requested size is 0, the read returns 0, and the loop ends.
    do {
      size = m_size - m_length;
      // At end of stream read returns -1, so m_length stays 0 and callers see end of stream.
      size = m_inputStream.read(m_buffer, m_length, size);

      if (size > 0) {
        m_length += size; // advance nbbr of bytes read
      }
    }
    while ((size > 0) && (m_inputStream.available() > 0));
  }

  /**
   * Reads the next byte from this input stream. If no data
   * is available in this input stream, <code>fill()</code> is
   * called to fill this buffer with more data. If
   * <code>fill()</code> reads no more data, the end of the stream has been reached.
   *
   * @return <code>-1</code> if the end of the stream is reached;
   *         the next data byte otherwise
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized int read() throws IOException {
    checkClosed();

    // Refill only when the buffer has been fully consumed.
    if (m_index == m_length) {
      fill();
    }

    int value;

    if (m_index < m_length) {
      // The mask makes byte 0xFF return 255 rather than -1, which would signal end of stream.
      value = (int)m_buffer[m_index] & 0xff;
      m_index++;
    }

    else {
      value = -1;
    }

    return value;
  }

  /**
   * Reads up to <code>byteSize</code> bytes of data from this
   * input stream into an array of bytes. If no data is available
   * in this input stream, <code>fill()</code> is
   * called to fill this buffer with more data. If
   * <code>fill()</code> reads no more data, the end of the stream has been reached.
   *
   * @param bytes    the buffer into which the data is read
   * @param offset   the start offset of the data
   * @param byteSize the maximum number of bytes to read
   *
   * @return the number of bytes read into the buffer; <code>-1</code> if
   *         there is no more data because the end of the stream has been reached
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized int read(final byte[] bytes,
                               final int offset,
                               final int byteSize) throws IOException {
    checkClosed();

    int available = m_length - m_index;
    int length;

    // After fill, m_index is 0, so the whole new length is available.
    if (available == 0) {
      fill();
      available = m_length;
    }

    if (available > 0) {
      // At most the bytes already buffered are returned; this never waits to fill byteSize, so
      // callers must loop for a full count.
      length = Math.min(available, byteSize);
      System.arraycopy(m_buffer, m_index, bytes, offset, length);
      m_index += length;
    }

    else {
      length = -1;
    }

    return length;
  }

  /**
   * Reads some number of bytes from this input stream into an array of bytes.
   *
   * @param bytes the buffer into which the data is read
   *
   * @return the number of bytes read into the buffer; <code>-1</code> if
   *         there is no more data because the end of the stream has been reached
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized int read(final byte[] bytes) throws IOException {
    return read(bytes, 0, bytes.length);
  }

  /**
   * Reads the bytes of one line and copies them
   * to the specified buffer at offset.
   * Reading stops after a <code>\n</code> or once <code>length</code>
   * bytes have been read.
   *
   * @param bytes   the buffer into which the data is read
   * @param offset  the start offset of the data
   * @param length  the maximum number of bytes to read
   *
   * @return the number of bytes read into the buffer; <code>-1</code> if
   *         the end of the stream has been reached
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized int readLine(final byte[] bytes,
                                   int offset,
                                   final int length) throws IOException {
    checkClosed();

    int nbbrOfBytesRead = 0;
    int value;

    do {
      // The '\n' byte is copied and counted, so the line "ab\n" returns 3.
      value = read();

      if (value != -1) {
        bytes[offset++] = (byte)value;
        nbbrOfBytesRead++;
      }

      else {
        // End of stream: the bytes already copied are returned, or -1 if there were none.
        if (nbbrOfBytesRead == 0) {
          nbbrOfBytesRead = -1;
        }
        break;
      }
    }
    while (((nbbrOfBytesRead != -1) && (nbbrOfBytesRead < length)) &&
    (value != (int)'\n'));

    return nbbrOfBytesRead;
  }

  /**
   * Reads the next line of text from the input stream.
   * A line is represented by zero or more characters followed by <code>\n</code>,
   * <code>\r\n</code> or the end of the stream.
   * The string does <b>not</b> include any line-termination characters.
   * <code>null</code> is returned if the end of the input stream has been reached.
   *
   * @return a <code>String</code> containing the contents of the line,
   *         or <code>null</code> if the end of the stream has been reached
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized String readLine() throws IOException {
    String result = null;

    checkClosed();

    // One StringBuffer is reused across calls. Each line is returned as a String built from it, so
    // later calls do not change earlier results.
    if (m_stringBuffer == null) {
      m_stringBuffer = new StringBuffer(256);
    }

    if (m_index == m_length) {
      fill();
    }

    // Only end of stream on entry returns null. An empty line "\n" returns "".
    if (m_index < m_length) {
      m_stringBuffer.setLength(0);

      byte value = m_buffer[m_index];

      do {

        // The current byte is only looked at here. It is consumed only when it is not '\n', so the
        // loop stops positioned on the newline.
        if (value != '\n') {
          m_index++;
          m_stringBuffer.append((char)(value & 0xFF));

          // A line may span buffer refills; the characters read so far stay in the StringBuffer.
          if (m_index == m_length) {
            fill();
          }

          if (m_index < m_length) {
            value = m_buffer[m_index];
          }
        }
      }
      while ((m_index < m_length) && (value != '\n'));

      // When the loop stopped on '\n', this steps past it so the next read starts on the following
      // line.
      m_index++;

      // One trailing '\r' is removed, so "Host: x\r\n" yields "Host: x".
      if ((m_stringBuffer.length() > 0) &&
      (m_stringBuffer.charAt(m_stringBuffer.length() - 1) == '\r')) {
        m_stringBuffer.deleteCharAt(m_stringBuffer.length() - 1);
      }

      return m_stringBuffer.toString();
    }

    return result;
  }


  /**
   * Reads the headers from the input stream and keeps them internally.
   * The standard HTTP header continueation sequence is not supported:
   * <I>A CRLF immediately followed by a LWS is treated as a SP (blank).</I>
   * <p>The set of headers is permitted to be empty, however,
   * once <code>readHeaders</code> has been called on this stream instance,
   * it can not be called again.
   *
   * @exception java.io.IOException if headers have already been read
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized void readHeaders() throws IOException {
    if (!areHeadersRead()) {
      // Any headers given through setHeaders are replaced. The new object must exist before
      // readHeadersImpl, because addHeader writes into it.
      m_headers = new BasicHeaders();
      readHeadersImpl();
      // The flag is set only after readHeadersImpl returns. If that throws, the flag stays false
      // and readHeaders may be called again.
      m_headersRead = true;
    }

    else {
      throw new LocalizedIOException(CLASS, (short)1);
    }
  }

  /**
   * Implementation specific method to read
   * the headers from the input stream and keep them internally.
   * The standard HTTP header continueation sequence is not supported:
   * <I>A CRLF immediately followed by a LWS is treated as a SP (blank).</I>
   * <p>The set of headers is permitted to be empty, however,
   * once <code>readHeaders</code> has been called on this stream instance,
   * it can not be called again.
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  protected abstract void readHeadersImpl() throws IOException;

  /**
   * Checks if headers have been read or not.
   *
   * @return <code>true</code> if headers have been read; <code>false</code> otherwise
   */
  public boolean areHeadersRead() { return m_headersRead; }

  /**
   * Returns the internally kept headers for this stream, which optionally
   * may be set by way of calling <code>setHeaders</code> or <code>readHeaders</code>,
   * or <code>null</code> if no headers exist yet on this stream.
   *
   * @return a <code>BasicHeaders</code> for this stream or
   *         <code>null</code> if no headers exist yet
   */
  public BasicHeaders getHeaders() {
    return (m_headers);
  }

  /**
   * Sets the internally kept headers for this stream overriding any previous value
   */
  public void setHeaders(final BasicHeaders headers) {
    m_headers = headers;
  }

  /**
   * Adds the specified header name and value to the current set
   * of headers. This method should be called for each header parsed from
   * the input stream.
   *
   * @param name  the header name
   * @param value the header value
   */
  protected void addHeader(final String name, final String value) {
    // Names are stored exactly as received. The lookups below fall back to case-insensitive
    // matching.
    m_headers.addHeader(name, value, false);
  }

  /**
   * Retrieves the specified header value from this stream.
   * Header names are case insensitive.
   *
   * @param name the header name whose value is returned
   *
   * @return this header value represented by name; <code>null</code> if name
   *         is unavailable
   *
   * @exception java.lang.IllegalStateException if headers have not yet been read
   */
  public String getHeader(final String name) {
    // Only readHeaders sets the flag, so headers supplied through setHeaders alone still make
    // these accessors throw.
    if (areHeadersRead()) {
      return (m_headers.getHeader(name, true));
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)2);
    }
  }

  /**
   * Returns an enumeration of all the header values associated with the
   * specified name. The Enumeration contains a String object for each
   * header value associated with this name. If the specified name does not exist,
   * this method returns an empty Enumeration.
   *
   * <p>The header name is case insensitive. You can use
   * this method with any request header.</p>
   *
   * @param name the header name whose values are returned
   *
   * @return an enumeration of String objects; may be empty
   *
   * @exception java.lang.IllegalStateException if headers have not yet been read
   */
  public Enumeration getHeaders(final String name) {
    if (areHeadersRead()) {
      return (m_headers.getHeaders(name, true));
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)3);
    }
  }

  /**
   * Returns an enumeration of all the header names in this stream.
   * Each element in the enumeration is a name.
   *
   * <p>The order of the names in this enumeration is not defined.</p>
   *
   * @return an enumeration of String objects in the header name set
   *
   * @exception java.lang.IllegalStateException if headers have not yet been read
   */
  public Enumeration getHeaderNames() {
    if (areHeadersRead()) {
      return (m_headers.getHeaderNames());
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)4);
    }
  }

  /**
   * Checks if the given header name exists in the set of headers for this stream.
   *
   * @param name the header name to check
   *
   * @return <code>true</code> if the header name exists in this stream
   *         <code>false</code> otherwise
   *
   * @exception java.lang.IllegalStateException if headers have not yet been read
   */
  public boolean containsHeader(final String name) {
    if (areHeadersRead()) {
      return (m_headers.containsHeader(name, true));
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)5);
    }
  }


  // InputStream Methods
  /**
   * Returns the number of bytes that can be read (or skipped over) from this
   * input stream without blocking. This includes any current data that may be
   * in this data buffer, which is the difference of the current length and current
   * index of this stream. The rest of the stream is then questioned as to how many
   * of the remaining bytes are available such as when calling <code>InputStream.available()</code>.
   *
   * @return the number of bytes that may be available before blocking
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized int available() throws IOException {
    checkClosed();

    // Bytes already buffered count as available, on top of what the underlying stream reports.
    return ((m_length - m_index) + m_inputStream.available());
  }

  /**
   * Closes this input stream and releases all the system resources
   * associated with the input stream.
   *
   * <p>Closing a stream that has already been closed has no effect.</p>
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized void close() throws IOException {
    // The field is cleared before closing the underlying stream, so a second close does nothing,
    // and the stream counts as closed even if the underlying close throws.
    final InputStream inputStream = m_inputStream;

    if (inputStream != null) {
      m_inputStream = null;
      m_length = 0;
      m_index = 0;
      inputStream.close();
    }
  }

  /**
   * Checks if this input stream has not been closed. If this input
   * stream has been closed then an exception is thrown.
   *
   * @exception java.io.IOException the stream is closed
   */
  protected void checkClosed() throws IOException {
    if (m_inputStream == null) {
      throw new LocalizedIOException(CLASS, (short)6);
    }
  }


  // Object Methods
  /**
   * Returns a string representation of this request input stream.
   *
   * @return a string representation of this request input stream
   */
  public String toString() {
    return (getClass().getName() + "[inputStream=" + m_inputStream +
      ", size=" + m_size + ", length=" + m_length + "headersRead=" +
    m_headersRead + "]");
  }
}
