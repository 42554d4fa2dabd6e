/*
 * Persists session metadata and serialized session bytes in two database tables through one lazily
 * opened JDBC connection. startup opens the connection and prepares the statements that insert,
 * update and query rows; these statements are shared fields, so startup must run before the store,
 * retrieve-info or scan methods. Each write switches the connection to manual commit and then
 * commits or rolls back that one operation. The expiry and extinction scans choose candidate IDs
 * with SQL, reload each through the parent's getSession, and keep only the sessions that
 * SessionInfo itself judges expired or extinct.
 */
package com.hp.mwlabs.as.session.store.jdbc;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.SessionStoreMetaData;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mwlabs.as.session.DefaultSessionInfo;
import com.hp.mwlabs.as.session.KeyEncoder;
import com.hp.mwlabs.as.session.KeyGeneratorFactory;
import com.hp.mwlabs.as.session.store.AbstractSessionStore;
import com.hp.mwlabs.as.session.store.KeyGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is a simple implementation of a SessionStore which stores
 * SessionInfo and SessionBytes meta data to a database via JDBC
 * 
 */

public class JDBCPersistStore extends AbstractSessionStore {

	public static final String CLASS = JDBCPersistStore.class.getName();

	private String m_session_table;

	private String m_session_info_table;

	private String m_driver;

	private String m_url;

	private String m_user;

	private String m_password;

	private String m_DSN;

	private Object m_lock = null;

	private KeyGenerator m_keyGen = null;

	/**
	 * Opened on the first getConnection call and then returned by every later call, so all methods
	 * and prepared statements share it.
	 */
	private Connection m_connection = null;

	/**
	 * The prepared statements are created once in startup and reused; each call sets every
	 * parameter before it executes.
	 */
	private PreparedStatement m_storeInfoPstmt = null;

	private PreparedStatement m_storeBytesPstmt = null;

	private PreparedStatement m_updateInfoPstmt = null;

	private PreparedStatement m_updateBytesPstmt = null;

	private PreparedStatement m_getInfoPstmt = null;

	private PreparedStatement m_getExpiredPstmt = null;

	private PreparedStatement m_getExtinctPstmt = null;

	private LogChannel m_channel = LogChannelFactory.getChannel(CLASS);

	/**
	 * When false, each getConnection call logs a critical message but still returns a connection.
	 */
	private boolean m_licensedUser = false;

	public JDBCPersistStore() {
		m_keyGen = KeyGeneratorFactory.instance().getKeyGenerator(null);
	}

	public String getSessionTable() {
		return m_session_table;
	}

	public void setSessionTable(String tableName) {
		m_session_table = tableName;
	}

	public String getSessionInfoTable() {
		return m_session_info_table;
	}

	public void setSessionInfoTable(String tableName) {
		m_session_info_table = tableName;
	}

	public String getDriver() {
		return m_driver;
	}

	public void setDriver(String driver) {
		m_driver = driver;
	}

	public String getUrl() {
		return m_url;
	}

	public void setUrl(String url) {
		m_url = url;
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		m_password = password;
	}

	public String getDSN() {
		return m_DSN;
	}

	public void setDSN(String dsn) {
		m_DSN = dsn;
	}

	public boolean isLicensedUser() {
		return m_licensedUser;
	}

	public void setLicensedUser(boolean b) {
		m_licensedUser = b;
	}

	public void startup(SessionManager mgr) throws SessionStoreException {
		// The connection must exist before the statements can be prepared on it. Table names are
		// joined into the SQL text, so they must be set before this call.
		m_connection = getConnection();
		try {

			// The parameter order here differs from the insert statement; the indices used in
			// storeSessionInfo follow each statement's own column list.
			m_updateInfoPstmt = m_connection
					.prepareStatement("UPDATE "
							+ m_session_info_table
							+ " SET OWNER_NAME = ? , OWNER_INST_ID = ?, LIFE_TIMEOUT = ? , IDLE_TIMEOUT = ? , WEIGHT = ? , MAX_IDLE_TIME = ?, LAST_ACCESS_TIME = ?, SESSION_OPTIONS =?  WHERE SESSION_ID = ?");
			// OWNER_INST_ID comes before OWNER_NAME, so the insert sets the instance id at index 2
			// and the name at 3, unlike the update.
			m_storeInfoPstmt = m_connection
					.prepareStatement("INSERT INTO "
							+ m_session_info_table
							+ " (SESSION_ID , OWNER_INST_ID , OWNER_NAME, LIFE_TIMEOUT , LAST_ACCESS_TIME , MAX_IDLE_TIME, WEIGHT , IDLE_TIMEOUT, SESSION_OPTIONS, CREATE_TIME ) VALUES (?,?,?,?,?,?,?,?,?,?)");
			m_updateBytesPstmt = m_connection.prepareStatement("UPDATE "
					+ m_session_table
					+ " SET SESSION_BYTES= ? WHERE SESSION_ID =?");
			m_storeBytesPstmt = m_connection.prepareStatement("INSERT INTO "
					+ m_session_table
					+ " (SESSION_ID , SESSION_BYTES) VALUES (?,?)");
			m_getInfoPstmt = m_connection
					.prepareStatement("SELECT OWNER_INST_ID , OWNER_NAME, LIFE_TIMEOUT , LAST_ACCESS_TIME , MAX_IDLE_TIME, WEIGHT , IDLE_TIMEOUT, SESSION_OPTIONS FROM "
							+ m_session_info_table + " WHERE SESSION_ID =? ");
			// IDLE_TIMEOUT holds an absolute deadline, so one comparison with the given time finds
			// candidates for a single owner instance.
			m_getExpiredPstmt = m_connection
					.prepareStatement("SELECT SESSION_ID FROM "
							+ m_session_info_table
							+ " WHERE IDLE_TIMEOUT < ? AND OWNER_INST_ID = ?");
			m_getExtinctPstmt = m_connection
					.prepareStatement("SELECT SESSION_ID FROM "
							+ m_session_info_table
							+ " WHERE LIFE_TIMEOUT < ? ");
		} catch (SQLException e) {
			m_channel.error(CLASS, "failed to start up store ");
			throw new SessionStoreException(e);
		}
	}

	public void shutdown() throws SessionStoreException {

		closeConnection();
	}

	/**
	 * isUpdate selects the insert or update statement. The given info is returned unchanged.
	 */
	protected SessionInfo storeSessionInfo(String sessionID, SessionInfo info,
			boolean isUpdate) throws SessionStoreException {

		Connection conn = getConnection();

		if (isUpdate == false) {
			try {
				conn.setAutoCommit(false);
				m_storeInfoPstmt.setString(1, sessionID);
				m_storeInfoPstmt.setString(2, info.getOwnerInstanceId());
				m_storeInfoPstmt.setString(3, info.getOwnerName());
				m_storeInfoPstmt.setLong(4, info.getLifeTimeout());
				m_storeInfoPstmt.setLong(5, info.getLastAccessTime());
				m_storeInfoPstmt.setLong(6, info.getMaxIdleTime());
				m_storeInfoPstmt.setDouble(7, info.getWeight());
				// The idle deadline is computed on write: a last access of 1000 and a max idle of
				// 300 store 1300, which getExpiredSessions compares against its cutoff.
				m_storeInfoPstmt.setLong(8, info.getMaxIdleTime()
						+ info.getLastAccessTime());
				m_storeInfoPstmt.setInt(9, info.getFlags());
				// CREATE_TIME is written only on insert; the update statement leaves it unchanged.
				m_storeInfoPstmt.setLong(10, System.currentTimeMillis());

				m_storeInfoPstmt.executeUpdate();
				conn.commit();
			} catch (Exception e) {
				// rollback
				try {
					// If the rollback also fails, its exception is thrown in place of the original
					// failure.
					conn.rollback();
				} catch (SQLException e1) {
					throw new SessionStoreException(e1);
				}
				throw new SessionStoreException(e);
			}
		} else {

			try {

				conn.setAutoCommit(false);

				m_updateInfoPstmt.setString(1, info.getOwnerName());
				m_updateInfoPstmt.setString(2, info.getOwnerInstanceId());
				m_updateInfoPstmt.setLong(3, info.getLifeTimeout());
				m_updateInfoPstmt.setLong(4, info.getMaxIdleTime()
						+ info.getLastAccessTime());
				m_updateInfoPstmt.setDouble(5, info.getWeight());
				m_updateInfoPstmt.setLong(6, info.getMaxIdleTime());
				m_updateInfoPstmt.setLong(7, info.getLastAccessTime());
				m_updateInfoPstmt.setInt(8, info.getFlags());
				// The update row is matched by info.getId(), not by the sessionID argument.
				m_updateInfoPstmt.setString(9, info.getId());

				m_updateInfoPstmt.executeUpdate();
				conn.commit();
			} catch (Exception e) {
				// rollback
				try {
					conn.rollback();
				} catch (SQLException e1) {
					throw new SessionStoreException(e1);
				}
				throw new SessionStoreException(e);
			}
		}

		return info;
	}

	/**
	 * Same insert-or-update split as storeSessionInfo, with its own commit or rollback, so the
	 * bytes and the info are never in one transaction.
	 */
	protected void storeSessionBytes(String sessionID, byte[] bytes,
			boolean isUpdate) throws SessionStoreException {
		Connection conn = getConnection();
		if (isUpdate == false) {
			try {

				conn.setAutoCommit(false);
				m_storeBytesPstmt.setString(1, sessionID);
				m_storeBytesPstmt.setBytes(2, bytes);
				m_storeBytesPstmt.executeUpdate();
				conn.commit();

			} catch (Exception e) {
				// rollback
				try {
					conn.rollback();
				} catch (SQLException e1) {
					throw new SessionStoreException(e1);
				}
				throw new SessionStoreException(e);
			}
		} else {

			try {

				conn.setAutoCommit(false);
				m_updateBytesPstmt.setBytes(1, bytes);
				m_updateBytesPstmt.setString(2, sessionID);

				m_updateBytesPstmt.executeUpdate();
				conn.commit();
			} catch (Exception e) {
				// rollback
				try {
					conn.rollback();
				} catch (SQLException e1) {
					throw new SessionStoreException(e1);
				}
				throw new SessionStoreException(e);
			}
		}
	}

	/**
	 * Returns null when no row matches. CREATE_TIME is not read, and the flags are restored from
	 * SESSION_OPTIONS after construction.
	 */
	protected SessionInfo retrieveSessionInfo(String sessionID)
			throws SessionStoreException {
		// Called only for its side effect of opening the connection when it is not yet open;
		// m_getInfoPstmt already belongs to that connection.
		getConnection();
		SessionInfo info = null;
		System.currentTimeMillis();
		try {

			m_getInfoPstmt.setString(1, sessionID);
			ResultSet rs = m_getInfoPstmt.executeQuery();
			if (rs.next()) {
				info = new DefaultSessionInfo(rs.getString("OWNER_NAME"), rs
						.getString("OWNER_INST_ID"), sessionID, null, rs
						.getLong("LAST_ACCESS_TIME"), rs
						.getLong("MAX_IDLE_TIME"), rs.getLong("LIFE_TIMEOUT"),
						rs.getDouble("WEIGHT"));
				info.setFlags(rs.getInt("SESSION_OPTIONS"));
			}
			rs.close();
		} catch (SQLException e) {
			throw new SessionStoreException(e);
		}
		return info;

	}

	/**
	 * Prepares and closes a new statement on each call instead of using a shared one. Returns null
	 * when no row matches.
	 */
	protected byte[] retrieveSessionBytes(String sessionID)
			throws SessionStoreException {

		Connection conn = getConnection();
		byte[] bytes = null;
		String selectString = "SELECT SESSION_BYTES FROM " + m_session_table
				+ " WHERE SESSION_ID = ?";
		try {

			PreparedStatement sql = conn.prepareStatement(selectString);
			sql.setString(1, sessionID);
			ResultSet rs = sql.executeQuery();

			if (rs.next()) {
				bytes = rs.getBytes("SESSION_BYTES");
			}
			rs.close();
			sql.close();

		} catch (SQLException e) {
			throw new SessionStoreException(e);
		}

		return bytes;
	}

	/**
	 * The bytes row is deleted by key alone, but the info row only when its OWNER_INST_ID matches
	 * the owner. Both deletes commit together, so for another owner's key the bytes go while the
	 * info row stays.
	 */
	protected void deleteSession(SessionOwner owner, String key)
			throws SessionStoreException {
		
		Connection conn = getConnection();
		PreparedStatement deleteBytes;

		try {
			String ownerInstanceId = owner.getOwnerInstanceId();
			String deleteStringBytes = "DELETE FROM " + m_session_table
					+ " WHERE SESSION_ID = ?";
			String deleteStringInfo = "DELETE FROM " + m_session_info_table
					+ " WHERE SESSION_ID = ? AND OWNER_INST_ID = ?";

			conn.setAutoCommit(false);
			deleteBytes = conn.prepareStatement(deleteStringBytes);
			PreparedStatement deleteInfo = conn.prepareStatement(deleteStringInfo);
			deleteBytes.setString(1, key);
			deleteInfo.setString(1, key);
			deleteInfo.setString(2, ownerInstanceId);
			deleteBytes.execute();
			deleteInfo.execute();
			conn.commit();
			deleteInfo.close();
			deleteBytes.close();

		} catch (SQLException e) {

			// rollback

			try {
				conn.rollback();
			} catch (SQLException e1) {
				throw new SessionStoreException(e1);
			}
			throw new SessionStoreException(e);
		}
	}

	public SessionStoreMetaData getSessionStoreMetaData() {

		// Every call returns a new object that reports null names and false for every capability.
		return new SessionStoreMetaData() {

			public String getStoreName() {
				return null;
			}

			public String getDescription() {
				return null;
			}

			public boolean isDistributed() {
				return false;
			}

			public boolean isFaultTolerant() {
				return false;
			}

			public boolean isPersistent() {
				return false;
			}

		};

	}

	public String generateKey() {

		String key = null;
		try {

			// Any failure in generating or encoding a key gives a null result instead of an
			// exception.
			key = KeyEncoder.encode(m_keyGen.generateKey());
		} catch (Exception ex) {
			// Unexpected failure
			return null;
		}

		return key;
	}

	/**
	 * A null owner gives an empty iterator without querying. A SQLException is printed, and the
	 * sessions collected so far are returned.
	 */
	public Iterator getExpiredSessions(SessionOwner owner, long leastExpiration)
			throws SessionStoreException {

		Set set = new HashSet();
		// A set, so a SESSION_ID returned more than once is reloaded only once.
		Set keys = new HashSet();

		if (owner != null) {

			getConnection();

			try {
				m_getExpiredPstmt.setLong(1, leastExpiration);
				m_getExpiredPstmt.setString(2, owner.getOwnerInstanceId());
				ResultSet rs = m_getExpiredPstmt.executeQuery();
				while (rs.next()) {
					keys.add(rs.getString("SESSION_ID"));
				}
				rs.close();
				Iterator iter = keys.iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// SQL only narrows the candidates; each one is reloaded and checked against
					// the SessionInfo's own expiry rule.
					SessionInfo info = super.getSession(owner, key, false, true);
					// the query also matches unlimited (-1) idle times; keep those, as the other stores do
					if (info != null && info.hasExpired()) {
						set.add(info);
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		return set.iterator();
	}

	/**
	 * The SQL here has no owner filter, so candidates from every owner instance are reloaded
	 * through getSession with the given owner.
	 */
	public Iterator getExtinctSessions(SessionOwner owner, long fromWhen)
			throws SessionStoreException {

		Set set = new HashSet();
		
		Set keys = new HashSet();
		getConnection();
		try {
			// LIFE_TIMEOUT is stored exactly as the info reports it, so the cutoff is compared
			// against that value directly.
			m_getExtinctPstmt.setLong(1, fromWhen);
			ResultSet rs = m_getExtinctPstmt.executeQuery();
			while (rs.next()) {
				keys.add(rs.getString("SESSION_ID"));
			}
			rs.close();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				SessionInfo info = super.getSession(owner, key, false, true);
				// the query also matches unlimited (-1) lifetimes; keep those, as the other stores do
				if (info != null && info.isExtinct()) {
					set.add(info);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return set.iterator();

	}

	/**
	 * Loads the driver class by name so DriverManager can find it, then opens and caches the
	 * connection with the configured URL and credentials. Both failures are wrapped as
	 * SessionStoreException.
	 */
	protected Connection getConnection() throws SessionStoreException {
		if (!m_licensedUser)
			m_channel.getLogger().critical("no_license");
		if (m_connection == null)
			try {
				Class.forName(m_driver);
				m_connection = DriverManager.getConnection(m_url, m_user,
						m_password);

			} catch (ClassNotFoundException e) {
				throw new SessionStoreException(e);
			} catch (SQLException e) {
				throw new SessionStoreException(e);
			}
		return m_connection;
	}

	private void closeConnection() throws SessionStoreException {

		try {
			if (m_connection != null) {
				m_connection.close();
			}

		} catch (SQLException e) {
			throw new SessionStoreException(e);
		}
	}

}
