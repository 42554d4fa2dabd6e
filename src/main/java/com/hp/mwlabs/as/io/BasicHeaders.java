package com.hp.mwlabs.as.io;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * BasicHeaders is the server-side implementation of headers,
 * and is used to transport header information between communications end-points.
 *
 * <p>The headers obtained from HTTP messages conform to the Internet specfication
 * defined by <a href="http://www.ietf.org/rfc/rfc2616.txt?number=2616">RFC2616</a>.
 * In this specification, <i>word</i>s are defined as sequences of tokens,
 * which are defined as sequences of characters separated by linear white space (LWS).
 * <i>Proper</i> case, such as <code>"Content-Length"</code>, is defined
 * per <i>word</i> as containing an upper case character for the first letter
 * of the word and a lower case character for remaining letters in the word.
 * <i>Header names</i> are defined by the non-terminal <i>token</i>,
 * which is a sequence of words, separated by <code>-</code>
 * (e.g. <code>"Content-Length"</code>, <code>"User-Agent"</code>).
 * <i>Extension header names</i> allow the addition of non-standard, custom headers
 * to the HTTP specification.
 *
 * <p>Header names and values are stored as given, unless a name is
 * converted to proper case when it is added or set. When retrieving
 * headers, such as when using {@link #getHeader getHeader}, the name
 * may optionally be matched case insensitively.</p>
 *
 * @see javax.servlet.http.HttpServletResponse
 */
public final class BasicHeaders implements Serializable {

  // Class Variables
  /** The name of this class. */
  public static final String CLASS = BasicHeaders.class.getName();


  // Instance Variables
  /** The mapping of headers. */
  private Hashtable m_headers;


  // Constructors
  /**
   * Creates this headers implementation without any header information.
   */
  public BasicHeaders() {
    // Hashtable rejects null keys and values, so a null header name or value makes addHeader,
    // setHeader and the lookups throw NullPointerException.
    m_headers = new Hashtable();
  }


  // BasicHeaders Methods
  /**
   * Adds the specified header name and value to this set of headers.
   * If the specified name does not already exist, a new header is added;
   * otherwise, the existing value associated with this name is preserved and a
   * comma and space (<code>", "</code>) followed by the specified value is appended.
   * Specify <code>true</code> for the <code>properCase</code> parameter to
   * convert the name to proper case first; specify <code>false</code>
   * to add the header under the name as given.
   *
   * @param name       the header name
   * @param value      the header value
   * @param properCase <code>true</code> to convert the name to proper case;
   *                   <code>false</code> otherwise
   *
   */
  public final void addHeader(String name,
                              final String value,
                              final boolean properCase) {
    // The check skips rebuilding a name that is already proper case. properCase only changes
    // letter case, so the name keeps its length.
    if (properCase && !isProperCased(name)) {
      name = properCase(name);
    }

    // Putting first costs a single lookup for a new name. When a value was already there, it is
    // replaced straight away by the joined form. For example, adding "gzip" and then "deflate"
    // stores "gzip, deflate".
    final String previousValue = (String)(m_headers.put(name, value));

    if (previousValue != null) {
      m_headers.put(name, previousValue + ", " + value);
    }
  }

  /**
   * Sets the specified header name and value into this set of headers
   * overriding any previous value. Specify <code>true</code> for the
   * <code>properCase</code> parameter to convert the name to proper case first;
   * specify <code>false</code> to set the header under the name as given.
   *
   *
   * @param name       the header name
   * @param value      the header value
   * @param properCase <code>true</code> to convert the name to proper case;
   *                   <code>false</code> otherwise
   *
   * @see #addHeader addHeader
   */
  public final void setHeader(String name,
                              final String value,
                              final boolean properCase) {
    // The name is converted before storing, so the same name in different cases lands on one key
    // whenever properCase is true.
    if (properCase && !isProperCased(name)) {
      name = properCase(name);
    }

    m_headers.put(name, value);
  }

  /**
   * Retrieves this header value by name. In the case that multiple
   * values to a header name are present, the first value is returned.
   * If the specified name is not available, this method returns
   * <code>null</code>.
   *
   *<p>If <code>properCase</code> is <code>true</code> and no exact match
   *exists, the header name is matched case insensitively.</p>
   *
   *<p>A value containing <code>"GMT"</code> is treated as a date, such as
   *<code>"Sun, 06 Nov 1994 08:49:37 GMT"</code>, whose own comma must not
   *split it: if it contains a comma, its first two comma-separated parts are
   *returned joined by <code>", "</code>; otherwise the whole value is returned.</p>
   *
   *
   * @param name       the header name whose value is returned
   * @param properCase <code>true</code> to fall back to a case insensitive match;
   *                   <code>false</code> otherwise
   *
   * @return this header value represented by name; <code>null</code> if name
   *         is unavailable
   */
  public final String getHeader(final String name, final boolean properCase) {
    // An empty stored value must not reach the tokenizer: an enumeration over "" has no elements,
    // and nextElement would throw NoSuchElementException.
    String headerString = getHeaderString(name, properCase);

    if (headerString != null) {

      if (!headerString.equals("")){ // Protect against Empty string edge case
        final Enumeration enumeration = new HeaderEnumeration(headerString);
        // A value without "GMT" yields only its first trimmed comma-separated part, so "gzip,
        // deflate" gives "gzip".
        if (headerString.indexOf("GMT") == -1) {
          // A value of only commas has no part and gives "".
          headerString = enumeration.hasMoreElements() ? (String)enumeration.nextElement() : "";
        }else if ((headerString.indexOf("GMT") != -1) && (headerString.indexOf(",") != -1)) {

          // A date is split at its own comma and joined back: "Sun, 06 Nov 1994 08:49:37 GMT"
          // gives "Sun" and "06 Nov 1994 08:49:37 GMT", which are rejoined. If several dates were
          // added under one name, only the first is returned. A "GMT" value without a comma is
          // returned whole and untrimmed.
          // A date with a single non-empty part, such as "GMT,", gives that part alone.
          final Object first = enumeration.nextElement();
          headerString = enumeration.hasMoreElements() ? first + ", " + enumeration.nextElement() : (String)first;

        }
      } else {
        // Edge Case where headerString is an empty Sting
        headerString = "";
      }

    }

    return headerString;
  }

  /**
   * Returns an enumeration of all the header values associated with the
   * specified name. The Enumeration contains a String object for each
   * comma-separated value associated with this name. If the specified name does not exist,
   * this method returns an empty Enumeration. If the value is an empty string,
   * the enumeration contains a single empty string.
   *
   *<p>If <code>properCase</code> is <code>true</code> and no exact match
   *exists, the header name is matched case insensitively.</p>
   *
   * @param name       the header name whose values are returned
   * @param properCase <code>true</code> to fall back to a case insensitive match;
   *                   <code>false</code> otherwise
   *
   * @return an enumeration of String objects; may be empty
   */
  public final Enumeration getHeaders(final String name,
                                      final boolean properCase) {

    final String headerString = getHeaderString(name, properCase);

    Enumeration enumeration;

    if (headerString != null) {

      // A present but empty value gives one empty element, not none, so a caller can tell an empty
      // header from a missing one.
      if (!headerString.equals("")) {

        enumeration = new HeaderEnumeration(headerString);
      } else {
        // enumeration of a single empty string
        enumeration =  new EmptyStringEnumeration();
      }
    } else {
      //enumeration is empty
      enumeration = new HeaderEnumeration("");
    }

    return enumeration;
  }

  /**
   * Returns the header associated with the given name.
   * If this header is not present, <code>null</code> is returned.
   *
   * <p>This method returns the whole stored value without splitting it
   * into its comma-separated values.
   *
   * <p>If <code>properCase</code> is <code>true</code> and no exact match
   * exists, the header <code>name</code> is matched case insensitively.</p>
   *
   * @param name       the header name
   * @param properCase <code>true</code> to fall back to a case insensitive match;
   *                   <code>false</code> otherwise
   *
   * @return a string header associated with <code>name</code>;
   *         <code>null</code> otherwise
   */
  public final String getHeaderString(final String name,
                                      final boolean properCase) {
    // An exact lookup is tried first. The linear case-insensitive scan runs only on a miss.
    String value = (String)m_headers.get(name);

    // The size check avoids making an enumeration over an empty table.
    if ((value == null) && properCase && (m_headers.size() > 0)) {
      final Enumeration enumeration = m_headers.keys();

      // The scan stops at the first match. If names differing only in case were stored with
      // properCase false, which one wins depends on Hashtable order.
      while (enumeration.hasMoreElements() && (value == null)) {
        final String key = (String)(enumeration.nextElement());

        if (name.equalsIgnoreCase(key)) {
          value = (String)m_headers.get(key);
        }
      }
    }

    return value;
  }

  /**
   * Checks if the specified header name is present in this set of headers.
   * A valid header name exists if and only if it is present
   * in the underlying mapping of headers.
   * If <code>properCase</code> is <code>true</code> and no exact match
   * exists, the header name is matched case insensitively.
   *
   * @param name       the header name to check
   * @param properCase <code>true</code> to fall back to a case insensitive match;
   *                   <code>false</code> otherwise
   *
   * @return <code>true</code> if the header name is present
   *         in this set of headers; <code>false</code> otherwise
   */
  public final boolean containsHeader(final String name,
                                      final boolean properCase) {
    boolean containsKey = m_headers.containsKey(name);

    // Same fallback as getHeaderString: exact key first, then a case-insensitive scan that stops
    // at the first match.
    if ((!containsKey) && properCase && (m_headers.size() > 0)) {
      final Enumeration enumeration = m_headers.keys();

      while (enumeration.hasMoreElements() && (!containsKey)) {
        containsKey = name.equalsIgnoreCase((String)(enumeration.nextElement()));
      }
    }

    return containsKey;
  }

  /**
   * Returns an enumeration of all the header names in this set of headers.
   * Each element in the enumeration is a name.
   *
   * <p>The order of the names in this enumeration is not defined.</p>
   *
   * @return an enumeration of String objects in the header name set
   */
  public final Enumeration getHeaderNames() {
    // The enumeration runs over the live table, not a snapshot.
    return m_headers.keys();
  }

  /**
   * Clears this set of header information.
   */
  public final void clear() {
    m_headers.clear();
  }

  /**
   * Checks if the given header name in this situation is proper case,
   * i.e. all its words begin with an uppercase character (A-Z)
   * and consecutive characters are lowercase (a-z).
   *
   * @param name the header name to check
   *
   * @return <code>true</code> if the name is proper case;
   *         <code>false</code> otherwise.
   */
  protected final boolean isProperCased(final String name) {
    // An empty name passes because the loop never runs. A character that is neither upper nor
    // lower case, such as a digit, fails the test, and properCase then leaves that character
    // unchanged.
    boolean result = true;
    boolean useUpper = true;

    for (int index = 0; (index < name.length()) && result; index++) {
      final char c = name.charAt(index);

      // Consecutive hyphens simply keep the next letter expected upper case.
      if (c == '-') { // Next character is a start of word.
        useUpper = true;
      }

      else {

        // Determine next case per current character.
        if (useUpper) {
          result = Character.isUpperCase(c);
        }

        else {
          result = Character.isLowerCase(c);
        }

        // After any non-hyphen character, every following character up to the next hyphen must be
        // lower case.
        useUpper = false; // consecutive characters are lower case
      }
    }

    return result;
  }

  /**
   * Changes the case for the specified header name to be proper case,
   * i.e. all its words begin with an uppercase character (A-Z)
   * and consecutive characters are lowercase (a-z).
   *
   * @param name the header name to change
   *
   * @return the given name in proper case
   */
  protected final String properCase(final String name) {
    // For example, "content-TYPE" becomes "Content-Type". The length never changes, so indexing
    // the buffer by the original length stays in range.
    final StringBuffer buffer = new StringBuffer(name);
    boolean useUpper = true;

    for (int index = 0; index < name.length(); index++) {
      final char c = buffer.charAt(index);

      if (c == '-') { // Next character is a start of word.
        useUpper = true;
      }

      else {

        // Determine next case per current character.
        if (useUpper) {

          if (Character.isLowerCase(c)) {
            buffer.setCharAt(index, Character.toUpperCase(c));
          }
        }

        else {

          if (Character.isUpperCase(c)) {
            buffer.setCharAt(index, Character.toLowerCase(c));
          }
        }

        useUpper = false; // consecutive characters are lower case
      }
    }

    return buffer.toString();
  }

  /**
   * Returns a string representation of this object.
   *
   * @return a string representation of this object
   */
  public String toString() {
    // Header values are left out of this representation.
    return getClass().getName();
  }




    //Private Inner Classes

    /**
     * HeaderEnumeration private class implements an enumeration where each
     * element in the enumeration is a trimmed comma-separated header value.
     *
     */
    private final class HeaderEnumeration implements Enumeration{

      /**
       * Instance Variables
       */

      /** String tokenizer of header  */
      private StringTokenizer m_stringTokenizer;

      /**
       * Constructs an enumeration over the values of the given header string.
       */
      public HeaderEnumeration(final String headerString) {

        // Only ',' splits values. StringTokenizer skips empty segments, so "a,,b" yields "a" and
        // "b", and a value of only commas yields nothing.
        m_stringTokenizer = new StringTokenizer(headerString, ",");

      }

      /**
       * Checks if there is a more elements.
       * This method will return true until all items are returned.
       *
       * @return true when more exist otherwise false
       *
       */
      public final boolean hasMoreElements() {
        return m_stringTokenizer.hasMoreTokens();
      }

      /**
       * Retrieves the next element.
       *
       * @return the next element in this enumeration
       */

      public final Object nextElement( ) {

        // Spaces around each comma-separated value are dropped, so "a , b" yields "a" and "b".
        return (m_stringTokenizer.nextToken()).trim();
      }

    } // HeaderEnumeration private class

    /**
     * EmptyStringEnumeration private class implements an enumeration
     * whose only element is an empty string.
     *
     */
    private final class EmptyStringEnumeration implements Enumeration{

         /**
          * Constants
          */
         private static final String EMPTY_STRING = "";
         /**
          * private member variable.
          */
          private boolean m_returned = false;

          /**
          * Constructs
          */
          public EmptyStringEnumeration() {
        }

       /**
        * Checks if there is a more elements.
        * This method will return true until one item is returned.
        *
        * @return true when more exist otherwise false
        *
        */
       public final boolean hasMoreElements() {
        return !m_returned;
       }

       /**
        * Retrieves the next element.
        *
        * @return the next element in this enumeration
        */
      public final Object nextElement() {

        // The single element may be taken only once; a second call follows the Enumeration
        // contract and throws.
        if (m_returned){
            throw new NoSuchElementException();
        }

        m_returned = true;

        return EMPTY_STRING;
      }
     }  // EmptyStringEnumeration private class
}
