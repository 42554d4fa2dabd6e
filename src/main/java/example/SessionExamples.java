package example;

import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionManagerConnection;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.config.DefaultClientProfile;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.ServiceContext;

import java.util.Properties;

/**
 * This example class shows common uses of the session manager API.
 */
public class SessionExamples {

	/**
	 * Every example acquires the session manager through this context.
	 */
	private ServiceContext m_serviceContext;

	/**
	 * Boots the kernel on a server file (default conf/examples.xml) and runs the examples with
	 * the session manager's context.
	 */
	public static void main(String[] args) throws Exception {
		Kernel kernel = Kernel.start(args.length > 0 ? args[0] : "conf/examples.xml");
		SessionExamples examples = new SessionExamples();
		examples.m_serviceContext = kernel.getServiceContext("session-manager");
		examples.simpleExample();
		examples.acquireReleaseExample();
		examples.sessionInfoExample();
		examples.notificationExample();
		kernel.stop();
	}

	/**
	 * This example shows the simplest use of the session manager
	 * and highlights most of the core methods of the API as shown below.
	 */
	public void simpleExample() {
		
		// Every example catches any exception and prints it, so callers never see a failure.
		try {
			//Get the session manager service from the service context.
			SessionManager sessionManager = (SessionManager)m_serviceContext.acquireService("");
			
			//Get a connection for this thread
			SessionManagerConnection sessionConnection = sessionManager.getConnection(new ExampleSessionOwner());
			
			//Create a store an object in the session manager
			Properties sessionObject = new Properties();
			sessionObject.setProperty("testProperty","test");
			// Only the id is kept, and every later call in this example looks the session up by
			// it.
			String sessionId = sessionConnection.addSession(sessionObject).getId();
			
			System.out.println("The session was stored with id : "+sessionId);
			
			//Retrieve the session from the manager
			SessionInfo sessionInfo = sessionConnection.getSession(sessionId);
			
			//Get the cached object from the session
			Properties cachedSessionObject = (Properties)sessionInfo.getSessionObject();
			
			System.out.println("The session with id : "+sessionId +" is "+cachedSessionObject);
			
			//You will need to update it for any local changes to propogate.
			cachedSessionObject.setProperty("testProperty","updated value");
			// The same SessionInfo returned by getSession is passed back along with the changed
			// object.
			sessionConnection.updateSession(sessionInfo, cachedSessionObject);
			
			//Get the new object from the session server
			cachedSessionObject = (Properties)sessionConnection.getSession(sessionId).getSessionObject();
			
			System.out.println("The session with id : "+sessionId +" is "+cachedSessionObject);
			
			//Invalidate your session when you are done with it
			sessionConnection.invalidateSession(sessionId);
			
			//Done
			sessionConnection.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This example shows how to acquire a session for updating in your thread
	 * and releasing it when you are done. Acquiring a session implicitly updates the session
	 * last accessed time and releases the session for updating in the manager.
	 */
	public void acquireReleaseExample() {
		
		try {
			//Get the session manager service from the service context.
			SessionManager sessionManager = (SessionManager)m_serviceContext.acquireService("");
			
			//Get a connection for this thread
			SessionManagerConnection sessionConnection = sessionManager.getConnection(new ExampleSessionOwner());
			
			//Create a store an object in the session manager
			Properties sessionObject = new Properties();
			String sessionId = sessionConnection.addSession(sessionObject).getId();
			
			//Retrieve the session from the manager and update it
			SessionInfo sessionInfo = sessionConnection.acquireSession(sessionId);
			Properties cachedSessionObject = (Properties)sessionInfo.getSessionObject();
			// The edit is made between acquireSession and releaseSession, while this thread holds
			// the session.
			cachedSessionObject.setProperty("testProperty","updated value");
			
			//Release the session to change the cached object and clear the lock.
			sessionConnection.releaseSession(sessionInfo);
			
			//Done
			sessionConnection.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This example shows how to work with additional information stored in the 
	 * session manager by using the SessionInfo interface.
	 */
	public void sessionInfoExample() {
		
		try {
			//Get the session manager service from the service context.
			SessionManager sessionManager = (SessionManager)m_serviceContext.acquireService("");
			
			//Get a connection for this thread
			SessionManagerConnection sessionConnection = sessionManager.getConnection(new ExampleSessionOwner());
			

			//Create a session object
			SessionInfo sessionInfo = sessionConnection.createSessionInfo( new Properties() );
			
			//Set up the additional information in the session info.
			sessionInfo.setId(sessionConnection.createSessionId());
			// 40000 ms gives the session 40 seconds of allowed idle time.
			sessionInfo.setMaxIdleTime(40000L);
			// The life timeout is an absolute time, not a duration: now plus 3600000 ms, so the
			// session lives for at most one hour from this call.
			sessionInfo.setLifeTimeout(System.currentTimeMillis()+3600000L);
			sessionInfo.setRemovedOnExpiration(true); //override provider specific setting on a specific session
			sessionInfo.setAccessedOnRead(true); // override manager access on create/update default.
			
			//store the session in the manager
			sessionConnection.addSession( sessionInfo );
			
			//You can only get a session with the sessionConnection that created it.
			sessionConnection.getSession(sessionInfo);

			//Update the idle timeout
			sessionInfo.setMaxIdleTime(40000L);
			sessionConnection.updateSessionInfo(sessionInfo);
			
			//Done
			sessionConnection.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This example shows how to apply a customized profile to a sessionManagerConnection instance. It also
	 * shows how to add your own EJB style session listener to handle invalidation and activation/passification
	 * events.
	 */
	public void notificationExample() {
		
		try {
			//Get the session manager service from the service context.
			SessionManager sessionManager = (SessionManager)m_serviceContext.acquireService("");
			
			//Configure a profile for this application
			DefaultClientProfile profile = new DefaultClientProfile();
			
			//Notify this application when its sessions idle time has expired
			//and they are about to be removed. It is then up to the application
			//to re-add the session in the event handler.
			profile.setNotifyOnExpire(true);
			
			//Setting this value to true will prevent the server
			//from returning sessions that have expired until the expiration
			//handler has finished notifying all listeners.
			profile.setGetFindsExpiredSessions(true);
			//Override the default setting for the value of the accessOnCreate
			//flag. This value is used by the server to determine if a call to
			//add creates an access on the session ensuring its idle time is
			//reset.
			profile.setAccessSessionOnCreate(true);
			//When a session expires the session server needs to decide weither to 
			//keep the session in its data store or to remove it. We can override 
			//the session provider settings as shown here.
			profile.setRemoveSessionOnExpiration(false);
			//Set a default idle time out of 1 second which will be used by
			//the session provider in cases where the value set is 0.
			profile.setDefaultSessionMaxIdle(1000L);
			//We use a special session owner to handle notification and
			//associated this with the session manager session.
			ExampleListeningSessionOwner owner =new ExampleListeningSessionOwner();
			// The owner is also the listener, so the events enabled by the profile are reported
			// back to the object whose flag is printed below.
			SessionManagerConnection sessionConnection = sessionManager.getConnection(owner, profile);
			
			// No max idle time is set on this session. The profile's 1000 ms default covers a
			// value of 0, which is well under the 10 second sleep below.
			SessionInfo sessionInfo = sessionConnection.addSession(new Properties());
			
			//Sleep for 10 seconds to give the session manager a chance to expire its sessions.
			Thread.sleep(10000);
			
			//The getFindsExpiredSessions flag set in our profile will determine whether expired features
			//are returned. In this example we get a session and explicitly check to see if its expired.
			sessionInfo = sessionConnection.getSession(sessionInfo);
			
			// The session may no longer be returned after expiry, so null is checked before it is
			// read. The idle timeout is compared with the current time, which means it holds an
			// absolute expiry time.
			if (sessionInfo != null)
				System.out.println("Invalidated session? - "+(sessionInfo.getIdleTimeout()< System.currentTimeMillis()));
			
			// The flag is set only by the sessionIdleExpired callback. It stays false if no expiry
			// notice arrived during the sleep.
			System.out.println("Invalidation callback? - "+owner.m_idleExpired);
			
			sessionConnection.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This example shows how to implement a simple singe privilege
	 * ExampleSessionOwner for your session.
	 */
	class ExampleSessionOwner implements SessionOwner {

		public String getOwnerName() {
			return "test";
		}

		public String getOwnerInstanceId() {
			// The fixed name is joined with this object's hash code, so each owner instance gets
			// its own id while sharing the owner name "test".
			return "test-"+hashCode();
		}

		public ClassLoader getOwnerClassLoader() {
			return getClass().getClassLoader();
		}

	}
	
	/**
	 * An ExampleSessionOwner that also implements SessionEventListener to
	 * recieve specific callbacks when certain session events happen.
	 */
	class ExampleListeningSessionOwner extends ExampleSessionOwner implements SessionEventListener {
		/**
		 * The flag starts false, and the other three callbacks leave it untouched.
		 */
		boolean m_idleExpired = false;
		public void sessionActivated(SessionEvent event) {}
		public void sessionInvalidated(SessionEvent event) {}
		public void sessionPassivated(SessionEvent event) { /* no-op */ }
		public void sessionIdleExpired(SessionEvent event) { m_idleExpired = true; }
	}
}
