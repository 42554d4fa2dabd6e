/*
 * Runs an HTTP request handler over an SSL socket. executeImpl registers the instance as a
 * handshake listener, starts the handshake and blocks until handshakeCompleted has recorded the
 * cipher suite, an estimated key size and, when client authentication was required, the client
 * certificate encodings. Those values are then put on the request context before the inherited
 * HTTP processing runs. The completion flag is shared between the two methods and guarded by the
 * instance's monitor, and clear resets the per-connection values so the instance can be reused.
 */
package com.hp.mwlabs.as.services.listeners.https;

import com.hp.mw.as.RequestConstants;
import com.hp.mw.as.services.listeners.RequestHandler;
import com.hp.mw.common.util.ExecutionContext;
import com.hp.mw.common.util.ExecutionException;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mwlabs.as.services.listeners.http.HttpRequestHandler;

import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

public class HttpsRequestHandler extends HttpRequestHandler
                                 implements RequestHandler, HandshakeCompletedListener {

    public static final String DEFAULT_PORT = "443";
    public static final String CLASS = HttpsRequestHandler.class.getName();

    /**
     * Server name
     */
    public static final String SERVER_NAME = "HP-IS Https Listener/1.0";

    /**
     * Pairs of cipher suite name fragment and key size in bits, scanned in order with the first
     * match winning; for example a suite named with "_WITH_RC4_128_" yields "128".
     */
    private final String cipherStrengths[][] = {{"_WITH_3DES_EDE_CBC_", "168"},
                                                {"_WITH_IDEA_CBC_",     "128"},
                                                {"_WITH_RC4_128_",      "128"},
                                                {"_WITH_DES_CBC_",       "56"},
                                                {"_WITH_RC2_CBC_40_",    "40"},
                                                {"_WITH_RC4_40_",        "40"},
                                                {"_WITH_DES40_CBC_",     "40"},
                                                {"_WITH_NULL_",           "0"}};

    private String m_cipherSuiteName;
    private String m_keySize;
    private byte[] m_clientCertificate;
    private boolean m_isHandshakeCompleted;

    /**
     * Constructor
     *
     */
    public HttpsRequestHandler() {
        super();
        m_scheme = "https";
        m_secure = "true";
        // Stays "-1" whenever the negotiated suite name contains none of the table fragments.
        m_keySize = "-1";
        m_isHandshakeCompleted = false;
    }

    /**
     * Executes the listener thread
     * @throws ExecutionException
     */
    protected void executeImpl(ExecutionContext context) throws ExecutionException {

        //initialize flag
        m_isHandshakeCompleted = false;

        try {
            //add handshake event listener
            ((SSLSocket)m_socket).addHandshakeCompletedListener(this);

            //start handshake
            ((SSLSocket)m_socket).startHandshake();

            //wait for handshake to complete
            // The flag is tested and waited on under the lock that handshakeCompleted takes to set
            // it, so its notifyAll cannot fall between the test and the wait.
            synchronized(this) {
                // The loop rechecks the flag because wait can return without a notify.
                while (m_isHandshakeCompleted == false) {
                    this.wait();
                }
            }

            //add cipher suite to request context
            m_requestContext.setProperty(RequestConstants.PROPERTY_CIPHER_SUITE, m_cipherSuiteName);

            //add key size to request context
            m_requestContext.setProperty(RequestConstants.PROPERTY_KEY_SIZE, m_keySize);

            //add client certificate if valid
            if (m_clientCertificate != null) {
                // The value is the encoded forms of the whole peer chain joined back to back, not
                // a single certificate.
                m_requestContext.setProperty(RequestConstants.PROPERTY_CERTIFICATES, m_clientCertificate);
            } else {
                // Reached when client authentication was not required or certificate collection
                // failed in handshakeCompleted.
                m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 114);
            }

            //call super class method
            super.executeImpl(context);
        }

        catch (SSLException e) {
            // A failed handshake is only logged, so the request is never passed to the HTTP
            // processing in the superclass.
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 113, e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
        }

        catch (Exception e) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, 111, e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
        }
    }

    /**
     * Receives notification about completion of
     * handshake event
     * @param event handshake event
     */
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        //get cipher suite name
        try {
            m_cipherSuiteName = event.getCipherSuite();

            //set key size
            int index=0;
            // The index is declared outside the loop but only the matched size is kept; no match
            // leaves m_keySize unchanged.
            for ( ; index<cipherStrengths.length; index++) {
                int pos = m_cipherSuiteName.lastIndexOf(cipherStrengths[index][0]);
                if (pos != -1) {
                    m_keySize = cipherStrengths[index][1];
                    break;
                }
            }

            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 201, m_cipherSuiteName, m_keySize);

            //add client certificates
            if (event.getSocket().getNeedClientAuth()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Certificate[] certs = event.getPeerCertificates();
                // Entries are written without separators in the order the peer sent them, its own
                // certificate first.
                for (int j=0; j<certs.length; j++) {
                    byte[] encoded = certs[j].getEncoded();
                    baos.write(encoded, 0, encoded.length);
                }

                m_clientCertificate = baos.toByteArray();
                // Assumes X.509 certificates and a non-empty chain; a failing cast or index falls
                // into the catch below.
                m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, 202, ((X509Certificate) certs[0]).getSubjectDN().getName());
            }
        }

        catch (Exception e) {
            m_channel.log(LogConstants.LOG_LEVEL_WARNING, CLASS, e.getMessage());
            m_channel.log(LogConstants.LOG_LEVEL_DEBUG, CLASS, e);
        }

        // Set even after an exception above, so the thread waiting in executeImpl is always
        // released once this listener runs.
        synchronized(this) {
            m_isHandshakeCompleted = true;
            this.notifyAll();
        }
    }

    /**
     * Clear all transient state associated with this instance
     */
    public void clear() {
        // Restores the constructor defaults; the handshake flag is reset at the start of
        // executeImpl instead.
        m_keySize = "-1";
        m_cipherSuiteName = null;
        m_clientCertificate = null;
        super.clear();
    }
}
