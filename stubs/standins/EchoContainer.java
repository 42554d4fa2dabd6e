/*
 * Stand-in for a container (a web or application container is an outside program, not part of
 * this project), run as a service and found by the mapper as a com.hp.mw.as.Container. It accepts
 * requests whose URI starts with its <echo-container prefix="..."/> (default "/") and answers with
 * the method, URI and, over TLS, the cipher suite it read from the request.
 */
package standins;

import java.io.IOException;

import com.hp.mw.as.Container;
import com.hp.mw.as.ContainerException;
import com.hp.mw.as.RequestContext;
import com.hp.mw.as.ResponseContext;
import com.hp.mw.csf.ConfigurationException;
import com.hp.mw.csf.Initializable;
import com.hp.mw.csf.Service;
import com.hp.mw.csf.ServiceContext;
import com.hp.mw.csf.ServiceException;
import com.hp.mwlabs.as.io.http.HttpResponseOutputStream;

public class EchoContainer implements Service, Initializable, Container {

    private ServiceContext m_context;

    private String m_prefix = "/";

    public void setServiceContext(ServiceContext context) {
        m_context = context;
    }

    public void initializeService() throws ServiceException {
        String prefix = m_context.cloneConfiguration().getDocumentElement().getAttribute("prefix");
        if (prefix.length() > 0) {
            m_prefix = prefix;
        }
    }

    public boolean processRequest(RequestContext request, ResponseContext response) throws ContainerException {
        String uri = (String) request.getProperty("$URI$");
        if (uri == null || !uri.startsWith(m_prefix)) {
            return false;
        }
        StringBuilder body = new StringBuilder().append(request.getProperty("$METHOD$")).append(' ').append(uri).append('\n');
        if (request.getProperty("$CIPHER_SUITE$") != null) {
            body.append("cipher ").append(request.getProperty("$CIPHER_SUITE$")).append('\n');
        }
        if (request.getProperty("$CERTIFICATES$") != null) {
            body.append("client certificates ").append(((byte[]) request.getProperty("$CERTIFICATES$")).length).append(" bytes\n");
        }
        HttpResponseOutputStream out = (HttpResponseOutputStream) response.getProperty("$RESPONSE_OUTPUT_STREAM$");
        try {
            out.setHeader("Content-type", "text/plain");
            byte[] bytes = body.toString().getBytes();
            out.setHeader("Content-length", String.valueOf(bytes.length));
            out.write(bytes);
        } catch (IOException e) {
            throw new ContainerException(getClass().getName(), 1, e);
        }
        return true;
    }
}
