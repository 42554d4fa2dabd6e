/*
 * Stand-in for the security framework's login module (an outside program, not part of this
 * project): checks a name and password against the realm that the access provider hands in its
 * options ("realm", "realmName"), and puts the user, realm and primary principals into the subject.
 */
package standins;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.hp.mw.security.PrimaryPrincipal;
import com.hp.mw.security.RealmPrincipal;
import com.hp.mw.security.UserNamePrincipal;

public class RealmLoginModule implements LoginModule {

    private Subject m_subject;

    private CallbackHandler m_handler;

    private Map<String, ?> m_options;

    private String m_user;

    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
        m_subject = subject;
        m_handler = handler;
        m_options = options;
    }

    public boolean login() throws LoginException {
        Object realm = m_options.get("realm");
        if (!(realm instanceof FileRealm)) {
            throw new LoginException("no realm for this login module");
        }
        NameCallback name = new NameCallback("name");
        PasswordCallback password = new PasswordCallback("password", false);
        try {
            m_handler.handle(new Callback[] {name, password});
        } catch (Exception e) {
            throw new LoginException(e.toString());
        }
        if (password.getPassword() == null
            || !((FileRealm) realm).authenticate(name.getName(), new String(password.getPassword()))) {
            throw new FailedLoginException("wrong name or password for " + name.getName());
        }
        m_user = name.getName();
        return true;
    }

    /** Adds the principals of a user this module logged in; a module whose login failed adds none. */
    public boolean commit() {
        if (m_user == null) {
            return false;
        }
        UserNamePrincipal user = new UserNamePrincipal(m_user);
        RealmPrincipal realm = new RealmPrincipal((String) m_options.get("realmName"));
        m_subject.getPrincipals().add(user);
        m_subject.getPrincipals().add(realm);
        m_subject.getPrincipals().add(new PrimaryPrincipal(user, realm));
        return true;
    }

    public boolean abort() {
        m_user = null;
        return true;
    }

    public boolean logout() {
        m_subject.getPrincipals().clear();
        return true;
    }
}
