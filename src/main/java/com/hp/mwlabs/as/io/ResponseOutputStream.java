package com.hp.mwlabs.as.io;

import com.hp.mw.common.io.LocalizedIOException;
import com.hp.mw.common.lang.LocalizedIllegalStateException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * <code>ResponseOutputStream</code> represents the server-side output stream
 * for responses from the Application Server.
 * It contains a raw output stream and optionally, a map of headers.
 * To aid in performance, all data is buffered until the response is to
 * be committed and returned (although it can be flushed to the network
 * by way of calling <code>flush()</code>), and headers are written
 * just before the data is to be written to initially
 * or explicitly by calling <code>writeHeaders()</code>.
 *
 * <p>Once written, the headers can <b>not</b> be changed.</p>
 *
 * @see javax.servlet.http.HttpServletResponse
 */
public abstract class ResponseOutputStream extends OutputStream {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS = ResponseOutputStream.class.getName();


  // Instance Variables
  /** The output stream. */
  protected OutputStream m_outputStream;

  /** The buffer of data. */
  protected byte[] m_buffer;

  /** The size of the buffer. */
  protected int m_size;

  /** The length of the buffer. */
  protected int m_length;

  /** The flag indicating whether the output has been flushed. */
  protected boolean m_flushed;

  /** The mapping of headers. */
  protected BasicHeaders m_headers;

  /** The headers written flag. */
  protected boolean m_headersWritten;


  // Constructors
  /**
   * Creates an uninitialized <code>ResponseOutputStream</code>
   * without any headers.
   * <code>close()</code> need not be called.
   *
   * @see #close
   */
  public ResponseOutputStream() {
    // The stream stays unusable until setOutputStream is called, because checkClosed rejects a
    // null stream.
    m_outputStream = null;
    m_buffer = null;
    m_size = 0;
    m_length = 0;
    m_flushed = false;
    m_headers = null;
    m_headersWritten = false;
  }


  // ResponseOutputStream Methods
  /**
   * Initializes this response output stream with the specified stream
   * to write to and a buffer size for writing streams. The buffer size
   * is the maximum number of bytes the output stream may write in one block.
   * In addition, the header information is cleared for this new stream.
   *
   *<p>In writting to the given stream, is accomplished by using a buffer
   *to read and write in chunks of data. The maximum size of this buffer is determined
   *by the given buffer size. This effectively allocates up-to the given buffer
   *size to hold the data from each output stream write.
   *The idea is to obtain only enough data for each write, and yet not cause memory allocation to occur,
   *thereby potentially reducing the amount of garbage collection.
   *</p>
   *
   * @param outputStream the stream to write to
   * @param bufferSize the size of the buffer for writing to the underlying stream
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public void setOutputStream(final OutputStream outputStream,
                              final int bufferSize) throws IOException {
    // The state is reset before setBufferSize, which refuses to run once data is buffered, flushed
    // or headers are written. Reversing the order would make reuse of this object fail.
    m_outputStream = outputStream;
    m_flushed = false;
    m_length = 0; //buffer is empty
    m_headersWritten = false; //headers not written

    // The headers object is reused but emptied for the new response.
    if (m_headers != null) {
      m_headers.clear();
    }

    setBufferSize(bufferSize);
  }

  /**
   * returns the OutputStream for this ResponseOutputStream
   *
   */
  protected OutputStream getOutputStream(){
    return m_outputStream;
  }

  /**
   * Sets the buffer size for this response output stream for writing to the underlying stream.
   * The buffer size is the maximum number of bytes the output stream may write in one block.
   *
   * <p>The ouput stream can <b>not</b> have data already written to it,
   * otherwise an <code>IOException</code> is thrown.</p>
   *
   * @param size the size of the buffer for writing to the underlying stream
   *
   * @exception java.io.IOException the stream is in an illegal state
   */
  public void setBufferSize(final int size) throws IOException {
    // The size may change only before any byte is buffered, flushed or headers are written.
    if ((m_length == 0) && !m_flushed && !m_headersWritten) {
      // A new array is made only when none exists or the size exceeds the current m_size. A
      // smaller size keeps the array, and m_size limits how much of it is used.
      if ((m_buffer == null) || (size > m_size)) {
        m_buffer = new byte[size];
      }

      m_size = size;
    }

    else {
      throw new LocalizedIOException(CLASS, (short)6);
    }
  }

  /**
   * Returns the underlying buffer size for writing to the underlying output stream.
   *
   * @return the underlying buffer size for writing to the underlying output stream
   */
  public int getBufferSize() {
    return m_size;
  }


  // OutputStream Methods
  /**
   * Writes the specified integer to this buffer. if no room is available in
   * this buffer, <code>flush()</code> is called to flush this buffer and
   * thus allow more data to be written.
   *
   * @param value the data to write to this buffer
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   */
  public synchronized void write(final int value) throws IOException {
    checkClosed();

    // A full buffer is flushed first, which also writes the headers if they are not yet written.
    if (m_length == m_size) {
      flush();
    }

    // Only the low 8 bits of the int are stored.
    m_buffer[m_length] = (byte)value;
    m_length++;
  }

  /**
   * Writes the specified number of bytes from the given byte array
   * to the buffer starting at the given offsets. If the given byte count
   * is greater than the number of bytes left in this buffer,
   * <code>flush()</code> is called and then writing continues.
   * At the end of this writing, the remaining bytes are queued in this buffer.
   *
   * @param bytes    the contents to write to this buffer
   * @param offset   the start offset in the data
   * @param byteSize the number of bytes to write
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   * @see #flush
   */
  public synchronized void write(final byte[] bytes,
                                 int offset,
                                 int byteSize) throws IOException {
    checkClosed();

    do {
      // Data is copied in chunks of the free space. For example, with m_size 8, m_length 5 and 10
      // bytes to write, 3 bytes are copied, the buffer is flushed, and then 7 bytes are copied and
      // stay buffered. A byteSize of 0 copies nothing and does not flush.
      int size = m_size - m_length;

      if (size > byteSize) {
        size = byteSize;
      }

      System.arraycopy(bytes, offset, m_buffer, m_length, size);
      m_length += size;
      offset += size; // advance starting offset
      byteSize -= size; // reduce counter by what was written

      // Flushing only when bytes remain leaves the last chunk buffered, so resetBuffer can still
      // discard it.
      if (byteSize > 0) {
        flush();
      }
    }
    while (byteSize > 0);
  }

  /**
   * Writes bytes from the specified byte array to this buffer. Flushing
   * of the buffer to the underlying resource occurs when this buffer
   * is full, see <code>write(byte[], int, int)</code>.
   *
   * @param bytes data to write to this buffer
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   *
   * @see #flush
   * @see #write(byte[], int, int)
   */
  public synchronized void write(final byte[] bytes) throws IOException {
    write(bytes, 0, bytes.length);
  }

  /**
   * Writes a string to this output stream. A <code>null</code> string is
   * written as <code>"null"</code>.
   * Flushing of the buffer to the underlying resource occurs when this buffer
   * is full, see <code>write(byte[], int, int)</code>.
   *
   * @param value string for this buffer
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   *
   * @see #flush
   * @see #write(java.lang.String, boolean)
   */
  public synchronized void write(final String value) throws IOException {
    write(value, true);
  }

  /**
   * Writes a string to this output stream. A <code>null</code> string is
   * written as <code>"null"</code>.
   *
   * @param value    string for this buffer
   * @param buffered <code>true</code> if the string is to be buffered;
   *                 <code>false</code> if the string is to be directly written to the underlying stream
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   */
  protected synchronized void write(String value,
                                    boolean buffered) throws IOException {
    if (value == null) {
      // This matches String.valueOf(null).
      value = "null";
    }

    if (buffered) {
      // String.getBytes() encodes with the platform default charset.
      write(value.getBytes());
    }

    else {
      // This path skips the buffer and the header writing, so these bytes reach the stream ahead
      // of anything still buffered.
      m_outputStream.write(value.getBytes());
    }
  }

  /**
   * Writes headers to the underlying stream, if the headers are not already written.
   * Once invoked, the headers can <b>not</b> be changed.
   *
   * <p>If an I/O error occurs when writing the headers,
   *    the response is <b>incomplete</b> and probably has
   *    corrupted headers.</p>
   * <p>If the headers have already been written,
   *    then this method throws an exception.</p>
   *
   * @exception java.io.IOException  if headers have already been written
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   */
  public synchronized void writeHeaders() throws IOException {
    if (!m_headersWritten) {
      // The flag is set only after writeHeadersImpl returns. If that throws, the flag stays false
      // and a later flush calls writeHeaders again.
      writeHeadersImpl();
      m_headersWritten = true;
    }

    else {
      throw new LocalizedIOException(CLASS, (short)1);
    }
  }

  /**
   * Implementation specific method to write headers
   * in the specific implementation, whether it be a socket,
   * HTTP or HTTPS protocol.
   *
   * @throws IOException
   */
  protected abstract void writeHeadersImpl() throws IOException;

  /**
   * Returns the headers for this stream, if headers have been
   * added by calling <code>addHeader()</code>
   * or <code>setHeader()</code>.
   * Otherwise, <code>null</code> is returned.
   *
   * @return the headers for this stream or
   *         <code>null</code> if header names and values have not been set
   */
  protected BasicHeaders getHeaders() {
    return (m_headers);
  }

  /**
   * Returns the header binded to the given name.
   * If the given header is not present,
   * or the given name is <code>null</code>,
   * <code>null</code> is returned.
   *
   * @param name the name of the header
   *
   * @return the value of the header for the given name, or <code>null</code>
   *         if <code>name</code> is not present or <code>name</code> is <code>null</code>
   */
  public String getHeader(final String name) {
    String value = null;

    // The null checks avoid Hashtable's NullPointerException on a null name and the case where no
    // header was ever set.
    if ((name != null) && (m_headers != null)) {
      value = m_headers.getHeader(name, true);
    }

    return (value);
  }

  /**
   * Checks if headers have been written or not.
   *
   * @return <code>true</code> if headers have been written; <code>false</code> otherwise
   */
  public boolean areHeadersWritten() { return m_headersWritten; }

  /**
   * Sets the written status of headers.
   *
   * @param flag <code>true</code> if headers have been written;
   *             <code>false</code> otherwise
   */
  public void setHeadersWritten(final boolean flag) {
    // Setting this to true makes flush skip writeHeaders, and clearing it allows writeHeaders to
    // run again.
    m_headersWritten = flag;
  }

  /**
   * Adds the specified header name and value to the current set
   * of headers. All headers must be set before they are written, such as
   * when the headers are written by way of calling <code>writeHeaders()</code>
   * or when this output stream is closed or flushed.
   *
   * @param name  the header name
   * @param value the header value
   *
   * @exception java.lang.IllegalStateException if headers have already been written
   */
  public synchronized void addHeader(final String name, final String value) {
    if (!areHeadersWritten()) {
      // The headers object is created on first use. Names are converted to proper case, so
      // "content-type" is stored as "Content-Type", and repeated adds are joined with ", ".
      if (m_headers == null) {
        m_headers = new BasicHeaders();
      }

      m_headers.addHeader(name, value, true);
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)2);
    }
  }

  /**
   * Sets the specified header name and value. Any previously set value
   * will be overridden. All headers must be set before they are written,
   * such as when the headers are written by way of calling <code>writeHeaders()</code>
   * or when this output stream is closed or flushed.
   *
   * @param name  the header name
   * @param value the header value
   *
   * @exception java.lang.IllegalStateException if headers have already been written
   */
  public synchronized void setHeader(final String name, final String value) {
    if (!areHeadersWritten()) {
      // The headers object is created on first use. Names are converted to proper case, and any
      // earlier value under that name is replaced.
      if (m_headers == null) {
        m_headers = new BasicHeaders();
      }

      m_headers.setHeader(name, value, true);
    }

    else {
      throw new LocalizedIllegalStateException(CLASS, (short)3);
    }
  }

  /**
   * Whether or not the return status contains a specific header.
   *
   * @param name The name of the header we are interested in.
   *
   * @return <code>true</code> if response header contains header named name
   */
  public boolean containsHeader(final String name) {
    final boolean result;

    if (m_headers != null) {
      result = m_headers.containsHeader(name, true);
    }

    else {
      result = false;
    }

    return result;
  }

  /**
   * Returns an enumeration of all the header names in this stream.
   * Each element in the enumeration is a name.
   *
   * <p>The order of the names in this enumeration is not defined.</p>
   *
   * @return an enumeration of String objects in the header name set for this stream;
   *         <code>null</code> if header has not been added yet
   */
  public Enumeration getHeaderNames() {
    final Enumeration result;

    if (m_headers != null) {
      result = m_headers.getHeaderNames();
    }

    else {
      // Callers get null, not an empty enumeration, until a header has been added.
      result = null;
    }

    return result;
  }

  /**
   * Clears any buffer data and the headers, but not the headers written state.
   *
   * @exception java.io.IOException The buffer has been flushed
   *
   * @see #resetBuffer
   */
  public synchronized void reset() throws IOException {
    // The buffer is reset first, so once the buffer has been flushed this throws and the headers
    // are left untouched.
    resetBuffer();

    if (m_headers != null) {
      m_headers.clear();
    }
  }

  /**
   * Clears any buffer data from this output stream, but does not alter the headers.
   * The headers can be reset by way of calling <code>reset()</code>.
   * Use this method if the entire entity can not fit into the buffer,
   * and re-write it again to the output stream.
   *
   * @exception java.io.IOException The buffer has been flushed
   *
   * @see #reset
   */
  public synchronized void resetBuffer() throws IOException {
    // Once anything has been committed, buffered data can no longer be withdrawn.
    if (!m_flushed) {
      m_length = 0;
    }

    else {
      throw new LocalizedIOException(CLASS, (short)4); // buffer has already been flushed
    }
  }

  /**
   * Writes bytes from this buffer to the underlying resource.
   * This allows the internal contents of the buffer to be flushed to
   * the underlying resource.
   * If headers have not yet been written, they will be written before
   * the data is committed to the resource.
   *
   * @exception java.io.IOException the stream has been closed or
   *            an I/O error has occurred
   */
  public synchronized void flush() throws IOException {
    if (m_outputStream != null) {
      // Headers always go out before the first body byte, even when the buffer is empty, so any
      // flush commits the headers.
      if (!m_headersWritten) {
        writeHeaders();
      }

      // The underlying stream is flushed only when buffer data was written.
      if (m_length > 0) {
        m_outputStream.write(m_buffer, 0, m_length);
        m_length = 0; // reset length of in-memory data (but not of reserved buffer)

        // Flush underlying stream.
        m_outputStream.flush();
      }
    }

    // Set to true at this point since we have committed
    m_flushed = true;
  }

  /**
   * Closes this output stream, by flushing any uncommited data or headers
   * and then releasing all the system resources
   * associated with the output stream.
   *
   * <p>Closing a stream that has already been closed has no effect.</p>
   *
   * @exception java.io.IOException the stream is in an illegal state or
   *            an I/O error has occurred
   */
  public synchronized void close() throws IOException {
    final OutputStream outputStream = m_outputStream;

    if (outputStream != null) {
      // Flushing happens while the stream is still set, so pending headers and data are written.
      // If flush throws, the field stays set and the underlying stream is not closed.
      flush();
      m_length = 0; // clear uncommited memory
      // Clearing the field makes a second close do nothing and makes checkClosed reject further
      // writes.
      m_outputStream = null;
      outputStream.close();
    }
  }

  /**
   * Checks if this output stream has not been closed. If this output
   * stream has been closed then an exception is thrown.
   *
   * @exception java.io.IOException the stream has been closed
   */
  protected void checkClosed() throws IOException {
    if (m_outputStream == null) {
      throw new LocalizedIOException(CLASS, (short)5);
    }
  }


  // Object Methods
  /**
   * Returns a string representation of this response
   * output stream.
   *
   * @return a string representation of this response output stream
   */
  public String toString() {
    return (getClass().getName() + "[outputStream=" + m_outputStream +
      ", size=" + m_size + ", length=" + m_length + ", flushed=" + m_flushed +
      ", headersWritten=" + m_headersWritten + "]");
  }
}
