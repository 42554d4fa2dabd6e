/*
 * Names the keys under which response objects are stored, such as the socket, output stream,
 * writer, encoding, locale and content length, plus flags recording whether session cookies were
 * set; each key but DATE is wrapped in dollar signs.
 */
package com.hp.mw.as;

public interface ResponseConstants {
	public static final String PROPERTY_REQUEST_CONTEXT = "$REQUEST_CONTEXT$";
	public static final String PROPERTY_SOCKET = "$SOCKET$";
	public static final String PROPERTY_RESPONSE_OUTPUT_STREAM = "$RESPONSE_OUTPUT_STREAM$";
	public static final String PROPERTY_PROTOCOL = "$PROTOCOL$";
	public static final String PROPERTY_RESPONSE = "$RESPONSE$";
	public static final String PROPERTY_CHARACTER_ENCODING = "$CHARACTER_ENCODING$";
	public static final String PROPERTY_LOCALE = "$LOCALE$";
	public static final String PROPERTY_SERVLET_OUTPUT_STREAM = "$SERVLET_OUTPUT_STREAM$";
	public static final String PROPERTY_WRITER = "$WRITER$";
	public static final String PROPERTY_CONTENT_LENGTH = "$CONTENT_LENGTH$";
	public static final String PROPERTY_JSESSIONID_COOKIE_SET = "$JSESSIONID_COOKIE_SET$";
	public static final String PROPERTY_SESSION_AFFINITY_ID_COOKIE_SET = "$SESSION_AFFINITY_ID_COOKIE_SET$";
	/**
	 * DATE is the only constant without the dollar-sign wrapping.
	 */
	public static final String DATE = "Date";
}
