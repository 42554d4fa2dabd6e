/*
 * Collects string constants with no behavior: dollar-delimited PROPERTY_ names and a few plain
 * source values. A class that implements this interface inherits every constant and can use it
 * unqualified. All are compile-time constants, so code that uses them embeds the string values.
 */
package com.hp.mw.as;

public interface RequestConstants {
    
    /**
     * Each PROPERTY_ value wraps its name in dollar signs; for example PROPERTY_URI is "$URI$".
     * Keep new keys distinct, since two equal strings name the same entry in any map keyed by
     * them.
     */
    public static final String PROPERTY_RESPONSE_CONTEXT = "$RESPONSE_CONTEXT$";
    public static final String PROPERTY_SOCKET = "$SOCKET$";
    public static final String PROPERTY_REQUEST_INPUT_STREAM = "$REQUEST_INPUT_STREAM$";
    public static final String PROPERTY_METHOD = "$METHOD$";
    public static final String PROPERTY_URI = "$URI$";
    public static final String PROPERTY_PROTOCOL = "$PROTOCOL$";
    /**
     * This value has no underscore, "$LBBPROTOCOL$", unlike the other LBB keys such as
     * "$LBB_HOST$", so build no key by joining name parts.
     */
    public static final String PROPERTY_LBB_PROTOCOL = "$LBBPROTOCOL$";
    public static final String PROPERTY_SCHEME = "$SCHEME$";
    public static final String PROPERTY_SECURE = "$SECURE$";
    public static final String PROPERTY_AUTH_TYPE = "$AUTH_TYPE$";
    public static final String PROPERTY_REQUEST = "$REQUEST$";
    public static final String PROPERTY_SESSION_MANAGER_CONNECTION = "$SESSION_MANAGER_CONNECTION$";
    public static final String PROPERTY_APPLICATION = "$APPLICATION$";
    public static final String PROPERTY_PATH = "$PATH$";
    public static final String PROPERTY_NAME = "$NAME$";
    public static final String PROPERTY_ATTRIBUTES = "$ATTRIBUTES$";
    public static final String PROPERTY_PARAMETERS = "$PARAMETERS$";
    public static final String PROPERTY_CHARACTER_ENCODING = "$CHARACTER_ENCODING$";
    public static final String PROPERTY_INPUT_STREAM = "$INPUT_STREAM$";
    public static final String PROPERTY_READER = "$READER$";
    public static final String PROPERTY_LOCALES = "$LOCALES$";
    public static final String PROPERTY_REMOTE_ADDR = "$REMOTE_ADDR$";
    public static final String PROPERTY_REMOTE_HOST = "$REMOTE_HOST$";
    public static final String PROPERTY_SERVER_NAME = "$SERVER_NAME$";
    public static final String PROPERTY_SERVER_PORT = "$SERVER_PORT$";
    public static final String PROPERTY_CONTEXT_PATH = "$CONTEXT_PATH$";
    public static final String PROPERTY_SERVLET_PATH = "$SERVLET_PATH$";
    public static final String PROPERTY_COOKIES = "$COOKIES$";
    public static final String PROPERTY_PATH_INFO = "$PATH_INFO$";
    public static final String PROPERTY_QUERY_STRING = "$QUERY_STRING$";
    /**
     * QUERY_STRING and QUERY_STRINGS differ only by the trailing S, so picking the wrong constant
     * silently selects the other key.
     */
    public static final String PROPERTY_QUERY_STRINGS = "$QUERY_STRINGS$";
    public static final String PROPERTY_INITIAL_REQUEST = "$INITIAL_REQUEST$";
    public static final String PROPERTY_SESSION = "$SESSION$";
    public static final String PROPERTY_JSESSIONID = "$JSESSIONID$";
    public static final String PROPERTY_JSESSIONID_SOURCE = "$JSESSIONID_SOURCE$";
    public static final String PROPERTY_SESSION_AFFINITY_ID = "$SESSION_AFFINITY_ID$";
    public static final String PROPERTY_SESSION_AFFINITY_ID_SOURCE = "$SESSION_AFFINITY_ID_SOURCE$";
    /**
     * Unlike the keys above, these are bare values. The JSESSIONID pair and the session-affinity
     * pair use the same strings, so "URL" compares equal to either URL constant.
     */
    public static final String JSESSIONID_SOURCE_URL = "URL";
    public static final String JSESSIONID_SOURCE_COOKIE = "COOKIE";
    public static final String SESSION_AFFINITY_ID_SOURCE_URL = "URL";
    public static final String SESSION_AFFINITY_ID_SOURCE_COOKIE = "COOKIE";
    public static final String PROPERTY_LBB_HEADER = "$LBB_HEADER$";
    public static final String PROPERTY_LBB_HOST = "$LBB_HOST$";
    public static final String PROPERTY_LBB_PORT = "$LBB_PORT$";
    public static final String PROPERTY_LBB_QOS = "$LBB_QOS$";
    public static final String PROPERTY_CERTIFICATES = "$CERTIFICATES$";
    public static final String PROPERTY_CIPHER_SUITE = "$CIPHER_SUITE$";
    public static final String PROPERTY_KEY_SIZE = "$KEY_SIZE$";
    public static final String PROPERTY_SECURITY_ROLE_REFS = "$SECURITY_ROLE_REFS$";
    public static final String PROPERTY_FORWARD = "$FORWARD$";
}
