/*
 * Stand-in for a security realm (the realms are outside programs, not part of this project). Its
 * users, passwords and roles come from the XML file named by its dataURL option:
 *   <users><user name="alice" password="..." roles="admin,user"/></users>
 * A user or role it does not know is asked of its delegate realm.
 */
package standins;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.mw.security.Realm;
import com.hp.mw.security.UserNamePrincipal;

public class FileRealm extends Realm {

    private Map<String, String> m_passwords = new HashMap<String, String>();

    private Map<String, List<String>> m_roles = new HashMap<String, List<String>>();

    private long m_loaded;

    public synchronized void initialize() {
        Map<String, String> passwords = new HashMap<String, String>();
        Map<String, List<String>> roles = new HashMap<String, List<String>>();
        String data = getOption("dataURL");
        if (data != null) {
            try (InputStream in = new URL(data).openStream()) {
                NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("user");
                for (int i = 0; i < users.getLength(); i++) {
                    Element user = (Element) users.item(i);
                    passwords.put(user.getAttribute("name"), user.getAttribute("password"));
                    roles.put(user.getAttribute("name"), Arrays.asList(user.getAttribute("roles").split("\\s*,\\s*")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("realm " + getRealmName() + " cannot read " + data + ": " + e);
            }
        }
        m_passwords = passwords;
        m_roles = roles;
        m_loaded = System.currentTimeMillis();
    }

    public void refresh() {
        initialize();
    }

    public synchronized void destroy() {
        m_passwords = new HashMap<String, String>();
        m_roles = new HashMap<String, List<String>>();
    }

    public synchronized long getLastModifiedTimeStamp() {
        return m_loaded;
    }

    /** Whether the name and password are those of a user here or in the delegate realm. */
    public synchronized boolean authenticate(String name, String password) {
        if (m_passwords.containsKey(name)) {
            return m_passwords.get(name).equals(password);
        }
        return getDelegateRealm() instanceof FileRealm && ((FileRealm) getDelegateRealm()).authenticate(name, password);
    }

    public synchronized boolean isUserInRole(Subject subject, String role) {
        for (UserNamePrincipal user : subject.getPrincipals(UserNamePrincipal.class)) {
            List<String> roles = m_roles.get(user.getName());
            if (roles != null && roles.contains(role)) {
                return true;
            }
        }
        return getDelegateRealm() != null && getDelegateRealm().isUserInRole(subject, role);
    }

    public boolean isUserInRoles(Subject subject, String[] roles) {
        for (String role : roles) {
            if (isUserInRole(subject, role)) {
                return true;
            }
        }
        return false;
    }
}
