/*
 * Serves one HTTP request on an accepted socket. executeImpl wraps the socket's streams in
 * 8192-size buffered request and response streams, then reads the request headers. It fills the
 * request and response contexts with the method, URI, protocol, streams, scheme, secure flag and
 * server name, and passes both contexts to the container. One canContinue flag carries failure
 * across these steps. A false container result or a MapperException produces a 404, while a stream
 * setup failure, a missing context or container, a ContainerException or any other throwable
 * produces a 500. httpError rewrites the status on the same output stream, which is closed before
 * the input stream on every path.
 */
package com.hp.mwlabs.as.services.listeners.http;

import com.hp.mw.as.ContainerException;
import com.hp.mw.as.MapperException;
import com.hp.mw.as.RequestConstants;
import com.hp.mw.as.ResponseConstants;
import com.hp.mw.as.services.listeners.BaseRequestHandler;
import com.hp.mw.as.services.listeners.RequestHandler;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mwlabs.as.io.http.HttpRequestInputStream;
import com.hp.mwlabs.as.io.http.HttpResponseOutputStream;

import java.io.IOException;

/**
 * Handles an HTTP request on an accepted client socket.
 **/
public class HttpRequestHandler extends  BaseRequestHandler implements RequestHandler
{
    /** default HTTP port number. */
    public static final String DEFAULT_PORT = "80";

    /** self class name */
    public static final String CLASS        = HttpRequestHandler.class.getName();

    /** disposition for internal server error */
    private static final String HTTP500     = "HTTP: 500";
    /** disposition for file not found error */
    private static final String HTTP404     = "HTTP: 404";

    /** HTTP header name; server name. */
    public static final String SERVER       = "Server";
    /** HTTP request header name; request DNS host name. */
    public static final String HOST         = "Host";
    /** HTTP response header value; response server name. */
    public static final String SERVER_NAME  = "HP-IS Http Listener/1.0";

    /** incoming stream to read HTTP requests from the client. */
    protected HttpRequestInputStream   m_inputStream  = new HttpRequestInputStream();
    /** outgoing stream to send HTTP responses to the client. */
    protected HttpResponseOutputStream m_outputStream = new HttpResponseOutputStream();

    /** specifies HTTP scheme; default=<code>http</code>. */
    protected String                   m_scheme       = "http";
    /**
     * specifies whether or not client should secure
     * request over HTTPS; default=<code>false</code>
     */
    protected String                   m_secure       = "false";

    /**
     * Returns server name that is associated with this client
     * request.
     *
     * @return server host name
     */
    private String getServerName()
    {
        // Prefers the client's Host header, falls back to the pool's configured server name, and
        // uses an empty string last, so the loop below never sees null.
        String serverName = m_inputStream.getHeader(HOST);
        if (serverName == null)
        {
            serverName = m_requestHandlerPool.getServerName();
            if (serverName == null)
            {
                serverName = ""; // default to empty string
            }
        }

        // Scans backwards for the last colon and cuts the name there, so "example.com:8080"
        // becomes "example.com"; a name without a colon is returned unchanged.
        char hostName[] = serverName.toCharArray();
        int len = hostName.length;
        // The post-decrement tests len before lowering it, so indices length-1 down to 0 are
        // checked; for an empty name the body never runs.
        while (len-- != 0)
        {
            if (hostName[len] == ':')
            {
                // remove port specification
                serverName = serverName.substring(0, len);
                break;
            }
        }

        return serverName;
    }

    /**
     * Executes this request handler. Reads user data from the socket's
     * input stream to determine resource to be retrieved.
     *
     * @param context execution context of this request
     */
    protected void executeImpl(ExecutionContext context) throws ExecutionException
    {
        // Cleared by any failed step; when it is still false at the end, a 500 response is
        // written.
        boolean canContinue = true;

        try
        {
            // A failure here only clears the flag; the output stream below is still attached so
            // that an error reply can be sent.
            m_inputStream.setInputStream(m_socket.getInputStream(),
                                            8192);
            m_inputStream.readHeaders();
        }
        catch (IOException exception_e)
        {
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                          CLASS, exception_e);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING,
                          CLASS, 103,
                          exception_e.getMessage());
            canContinue = false;
        }

        // Runs even when header reading failed, because httpError needs a working output stream to
        // report the 500.
        try
        {
            m_outputStream.setOutputStream(m_socket.getOutputStream(),
                                            8192);
        }
        catch (IOException exception_e)
        {
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                          CLASS, exception_e);
            m_channel.log(LogConstants.LOG_LEVEL_WARNING,
                          CLASS, 104,
                          exception_e.getMessage());
            canContinue = false;
        }

        // The protocol is read only when both streams were set up. The response is always labelled
        // HTTP/1.0 with 200 OK as a default, which httpError overrides on errors.
        String protocol = canContinue ? m_inputStream.getProtocol() : null;
        m_outputStream.setProtocol("HTTP/1.0");
        m_outputStream.setStatusCode(200);
        m_outputStream.setReasonPhrase("OK");

        if (canContinue)
        {
            String uri = m_inputStream.getURI();
            // A missing or empty request target is treated as the root path, so the container
            // never receives a null or empty URI.
            if ((uri == null) || (uri.length() == 0))
            {
                uri = "/";
            }

            // Both the execution context and the container are required; if either is missing, the
            // request ends with a 500 after logging which one was absent.
            if ((context != null) && (m_container != null))
            {
                try
                {
                    // The request and response contexts each hold a reference to the other and to
                    // the socket, so the container can reach both sides from either context.
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_RESPONSE_CONTEXT, m_responseContext);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_SOCKET, m_socket);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_METHOD, m_inputStream.getMethod());
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_URI, uri);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_PROTOCOL, protocol);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_REQUEST_INPUT_STREAM, m_inputStream);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_SCHEME, m_scheme);
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_SECURE, m_secure);
                    // The server name comes from the Host header with any port removed.
                    m_requestContext.setProperty(
                        RequestConstants.PROPERTY_SERVER_NAME, getServerName());

                    m_responseContext.setProperty(
                        ResponseConstants.PROPERTY_REQUEST_CONTEXT, m_requestContext);
                    m_responseContext.setProperty(
                        ResponseConstants.PROPERTY_SOCKET, m_socket);
                    m_responseContext.setProperty(
                        ResponseConstants.PROPERTY_PROTOCOL, protocol);
                    m_responseContext.setProperty(
                        ResponseConstants.PROPERTY_RESPONSE_OUTPUT_STREAM, m_outputStream);

                    // The container's boolean result is assigned and tested in one step; false
                    // means no content matched the request.
                    if (!(canContinue = m_container.processRequest(
                                            m_requestContext, m_responseContext)))
                    {
                        // content not found
                        m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                                                    CLASS, 110);
                        httpError(404, "Not Found",
                                  HTTP404);
                        // Reset to true after the 404 body is written, so the 500 branch below
                        // does not overwrite the not-found response.
                        canContinue =true;
                    }
                }
                catch (MapperException mapperException_e)
                {
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                                        CLASS, 109);
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                                  CLASS, mapperException_e);

                    // A mapping failure is treated the same as a false container result and
                    // answered with 404.
                    httpError(404, "Not Found",
                              HTTP404);
                    canContinue =true;
                }
                catch (ContainerException containerException_e)
                {
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR,
                                        CLASS, 110);
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                                  CLASS, containerException_e);
                    // Container failures are not answered here; clearing the flag lets the shared
                    // 500 branch below write the response.
                    canContinue =false;
                }
                catch (Throwable throwable_e)
                {
                    // server error
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR,
                                        CLASS, 111, throwable_e.getMessage());
                    m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                                  throwable_e);
                    canContinue =false;
                }
            }
            else
            {
                canContinue =false;

                if (context == null)
                {
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR,
                                        CLASS, 107);
                }

                if (m_container == null)
                {
                    m_channel.log(LogConstants.LOG_LEVEL_ERROR,
                                        CLASS, 108);
                }
            }
        }

        // The only place a 500 is produced, reached by every failure path above that cleared the
        // flag.
        if (!canContinue)
        {
            httpError(500,
                      "Internal Server Error", HTTP500);
        }

        try
        {
            // The output stream is closed first so the response is finished before input is
            // released. Close failures are logged and not rethrown, so the input stream below is
            // still closed.
            m_outputStream.close();
        }
        catch (IOException exception_e)
        {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING,
                            CLASS, 106, exception_e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                          CLASS, exception_e);
        }

        try
        {
            m_inputStream.close();
        }
        catch (IOException exception_e)
        {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING,
                            CLASS, 105, exception_e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                          CLASS, exception_e);
        }
    }

    /**
     * Sends the HTTP ERROR response to the user.
     *
     * @param statusCode code to embed in the HTTP response header
     * @param reason    message to embed in the HTTP response header
     * @param error     message to embed in the HTTP response body
     */
    private void httpError(int statusCode, String reason, String error)
    {
        // A null reason becomes an empty phrase and a null body falls back to the 500 text, so the
        // length computation below never sees null.
        if (reason == null) reason = "";
        if (error == null) error = HTTP500;

        try
        {
            m_outputStream.setStatusCode(statusCode);
            m_outputStream.setReasonPhrase(reason);
            // The length is the body's character count, which equals its byte count for the ASCII
            // constants used here: "HTTP: 404" gives 9.
            m_outputStream.setHeader("Content-length", String.valueOf(error.toCharArray().length));
            m_outputStream.setHeader("Content-type", "text/plain");

            // Any failure while writing the error is logged and swallowed, so executeImpl still
            // goes on to close both streams.
            m_outputStream.write(error);
        }
        catch (Exception exception_e)
        {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING,
                            CLASS, 111, exception_e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG,
                          CLASS, exception_e);
        }
    }
}
