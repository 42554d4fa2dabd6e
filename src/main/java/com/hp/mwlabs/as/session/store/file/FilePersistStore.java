/*
 * Keeps each session as a Java-serialized object in its own file under a store directory, so
 * sessions survive restarts. Ids are escaped into file names by convertToFilename and spread over
 * two levels of subdirectories chosen from the name's hash by path; convertToId reverses the
 * escaping when the expiry scans list files. Reads, writes and deletes synchronize on m_lock
 * within this store. When file sharing is on, they also take a per-session ".lock" file so several
 * processes can share one directory. The configuration setters must run before startup, which
 * fixes the final directory and creates m_lock.
 */
package com.hp.mwlabs.as.session.store.file;

import com.hp.mw.as.session.SessionInfo;
import com.hp.mw.as.session.SessionManager;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.SessionStore;
import com.hp.mw.as.session.SessionStoreException;
import com.hp.mw.as.session.SessionStoreMetaData;
import com.hp.mw.common.util.logging.LogChannel;
import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.Logger;
import com.hp.mwlabs.as.session.KeyEncoder;
import com.hp.mwlabs.as.session.KeyGeneratorFactory;
import com.hp.mwlabs.as.session.store.KeyGenerator;
import com.hp.mwlabs.common.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FilePersistStore implements SessionStore {
    /**
     * Five minutes in milliseconds (300000); getExpiredFilesOfType only reports files whose last
     * write is older than expiryTime by more than this margin.
     */
    public static final long IDLE_TIME_CHECK = 60000 * 5;

    /**
     * Milliseconds getExpiredSessions sleeps before reading each candidate file, spreading the
     * reads out over time.
     */
    public static final long REAP_SLEEP_AMOUNT = 10;

    public static final String CLASS = FilePersistStore.class.getName();
    
    private LogChannel m_channel = LogChannelFactory.getChannel(CLASS);

    private File m_sessionDir = null; //were the session files are at
    private String m_storeName = ""; // dir representing persistent store<dir>/m_storename
    /**
     * Monitor that session reads, writes and deletes synchronize on; it is created in startup, so
     * those methods need startup to have run first.
     */
    private Object m_lock = null;
    private Object m_mutexLock = null;// mutex lock used when updating filelock
    private Class m_class = null;
    private KeyGenerator m_keyGen = null;
    private boolean m_notSerializableIsException = true;
    /**
     * When true, getLock and releaseLock create and delete a ".lock" file beside each session
     * file; when false they succeed at once and only m_lock applies.
     */
    private boolean m_fileSharing = false;
    

    /**
     * convertToFilename writes this character for '/' and writes it twice for a literal '$'.
     */
    private static final char ESCAPE = '$';
    private static final char[] DOUBLE_ESCAPE = new char[] {ESCAPE, ESCAPE};

    private boolean m_licensedUser = false;

    public FilePersistStore() {}

    /**
     * A null directory leaves the current setting; a missing one falls back to the working
     * directory with a warning, and only fails if that is missing too.
     */
    public void setSessionStoreDirectory(String directory)
        throws SessionStoreException {
        if(directory != null) {
            m_sessionDir = new File(directory);
            if(!m_sessionDir.exists()) {
                String wd = System.getProperty("user.dir");
                m_channel.warn("reverting_store_dir", wd);
                m_sessionDir = new File(wd);
                if(!m_sessionDir.exists()) {
                    throw new SessionStoreException("session.fileStore."
                    + "directory.doesnot.exist");
                }
            }
        }
    }

    public String getSessionStoreDirectory() {
        return m_sessionDir.toString();
    }

    public void setStoreName(String storeName) {
        m_storeName = storeName;
    }

    public String getStoreName() {
        return m_storeName;
    }

    public boolean isFileSharing() {
        return m_fileSharing;
    }

    public void setFileSharing(boolean fileSharing) {
        m_fileSharing= fileSharing;
    }

    public boolean isLicensedUser() {
        return m_licensedUser;
    }

    public void setLicensedUser(boolean licensedUser) {
        m_licensedUser = licensedUser;
    }

    /**
     * Appends the store name to the configured directory, so setSessionStoreDirectory and
     * setStoreName must be called first; for example "/data" and "S" give "/data/S". Missing
     * directories are created, and a failure to create them is ignored here.
     */
    public void startup(SessionManager manager)
        throws SessionStoreException {
        m_lock = new Object();
        
        m_keyGen = KeyGeneratorFactory.instance().getKeyGenerator(null);

        m_sessionDir = new File(m_sessionDir + File.separator + m_storeName);
        if(!m_sessionDir.exists()) {
            try{
                m_sessionDir.mkdirs();
            }catch(Exception e) {
            }
        }
    }

    public void shutdown()
        throws SessionStoreException {
    }

    /**
     * Returns the generated key after KeyEncoder.encode; any failure yields null rather than an
     * exception.
     */
    public String generateKey() {
        String key = null;
        try {
            key = m_keyGen.generateKey();
            key = KeyEncoder.encode(key);
        } catch(Exception e) {
        }
        return key;
    }

    public SessionStoreMetaData getSessionStoreMetaData() {
        // Describes the store as not distributed, persistent and fault tolerant, with no
        // description.
        return new SessionStoreMetaData() {
                public String getStoreName() {
                    return m_storeName;
                }

                public String getDescription() {
                    return null;
                }

                public boolean isDistributed() {
                    return false;
                }

                public boolean isFaultTolerant() {
                    return true;
                }

                public boolean isPersistent() {
                    return true;
                }
            };
                
    }

    //critical we already have an lock for this method
    public void addSession(SessionInfo session)
        throws SessionStoreException {
        String key = (session != null) ? session.getId(): null;
        synchronized(m_lock) {
            if(key == null) {
                throw new SessionStoreException(key
                + " already exists in the store.");
            } else {
                // The file name is the escaped id plus ".session", under two hashed subdirectories
                // created on demand. No lock file is taken here, and an existing file is
                // overwritten, because createNewFile just returns false when the file is already
                // there.
                String name = convertToFilename(key);
                File dir = new File(m_sessionDir + File.separator + path(name));
                if(!dir.exists()) {
                    try{
                        dir.mkdirs();
                    }catch(Exception e ) {
                        throw new SessionStoreException("could not create new"
                        + " directory for session");
                    }
                }
                File f = new File(dir, getFileName(name));
                try {
                    f.createNewFile();
                    writeObjectInFile(session, f);
                } catch(Exception e) {
                    throw new SessionStoreException(e);
                }
            }
        }
    }

    public void removeSession(SessionOwner owner,
                              String id,
                              boolean lock)
        throws SessionStoreException {
        if(id != null) {
            synchronized(m_lock) {
                // The lock file is held only around the delete itself.
                String fileName =  convertToFilename(id);
                String dirname = m_sessionDir + File.separator + path(fileName);
                String filename = getFileName(fileName);
                File f = new File(dirname, filename);
                File lockFile = new File(dirname, filename+".lock");
                boolean removed = false;
                // A missing file is not an error; empty hashed directories are still pruned
                // afterwards.
                if(f.exists()) {
                    while(!getLock(lockFile));
                    removed = f.delete();
                    while(!releaseLock(lockFile));
                    if(!removed) {
                        throw new SessionStoreException(fileName+"could not be"
                        + " deleted  ");
                    }
                }
                //be smart and remove the directory if it gets to be empty
                removeEmptyDirs(dirname);
            }
        }
    }

    public SessionInfo getSession(SessionOwner owner, String id)
        throws SessionStoreException {
        // Checks are bypassed, so a session found under another owner instance is taken over by
        // owner.
        return getSession(owner, id, true, true);
    }

    /**
     * Reads under m_lock, as updateSession writes; the lock file, when sharing, serializes access
     * between processes. With bypassChecks, a session held by another owner instance is
     * reassigned to owner and rewritten, so owner must then be non-null.
     */
    public SessionInfo getSession(SessionOwner owner,
                                  String id,
                                  boolean bypassChecks,
                                  boolean ownedOnly)
        throws SessionStoreException {
        SessionInfo session = null;
         if(id != null) {
            String name = convertToFilename(id);
            // Same name mapping as addSession, so the file is found at store dir, hash path,
            // escaped id plus ".session".
            String dirname = m_sessionDir + File.separator + path(name);
            String filename = getFileName(name);
            File f = new File(dirname, filename);

            // A missing file returns null.
            if(filename != null && f.exists()) {
                File lockFile = new File(dirname, filename+".lock");
                // m_lock keeps an update in this store from rewriting the file while it is read.
                synchronized(m_lock) {
                    try{
                        while(!getLock(lockFile));
                        FileInputStream fis = new FileInputStream(f);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        ObjectInputStream ois = new ObjectInputStream(bis);
                        session =  (SessionInfo)ois.readObject();
                        ois.close();
                        fis.close();
                    }catch(Exception e) {
                        throw new SessionStoreException(e);
                    }
                    finally {
                        while(!releaseLock(lockFile));
                    }
                }
                // Reassignment runs after the lock file has been released, because updateSession
                // takes m_lock and the lock file again on its own; the new owner is written back
                // so later readers see it.
                if(session != null && bypassChecks
                    && !owner.getOwnerInstanceId().equals(
                        session.getOwnerInstanceId())) {

                    session.setOwner(owner);
                    updateSession(session, false);
                }
            }
        }
        return session;
    }
    public void updateSession(SessionInfo session, boolean ownerChanged)
        throws SessionStoreException {
        // Writes the whole session again, creating the file if it was removed; the lock file is
        // released in finally even when serialization fails.
        String key = (session != null) ? session.getId(): null;
        synchronized(m_lock) {
            String fileName =  convertToFilename(key);
            String filename = getFileName(fileName);
            String dirname = m_sessionDir + File.separator + path(fileName);
            File f = new File(dirname, filename);
            File lockFile = new File(dirname, filename+".lock");
            if(filename == null) {
                throw new SessionStoreException(session.getId()
                + " is not in the store.");
            }
            try {
                while(!getLock(lockFile));
                if(!f.exists()) {
                    f.createNewFile();
                }
                writeObjectInFile(session,f);
            }catch(Exception e) {
                throw new SessionStoreException(e);
            }
            finally {
                while(!releaseLock(lockFile));
            }
        }
    }

    /**
     * The ownership change happens as a side effect of getSession with bypassChecks true, which
     * encodes the id itself. Returns false when the id is not in the store.
     */
    public boolean changeOwnership(String id, SessionOwner newOwner)
        throws SessionStoreException {
        return getSession(newOwner, id, true, false) != null;
    }

    public Iterator getExpiredSessions(SessionOwner owner, long expiryTime)
        throws SessionStoreException {
        HashSet expiredSessions = new HashSet();
        // Candidates are files whose last write is more than IDLE_TIME_CHECK older than
        // expiryTime. Each is then read without owner takeover and kept only if it belongs to this
        // owner instance and reports hasExpired.
        ArrayList sessionFiles = getExpiredFilesOfType(
            m_sessionDir, "session", expiryTime);
        Iterator it = sessionFiles.iterator();
        while(it.hasNext()) {
            try{
                Thread.sleep(REAP_SLEEP_AMOUNT);
            } catch(InterruptedException ex) {      }
            // A session whose file was removed after the scan comes back null and is skipped.
            SessionInfo session = getSession(owner,
                                             convertToId((String)it.next()),
                                             false,
                                             true);
            if(session != null
               && session.getOwnerInstanceId().equals(owner.getOwnerInstanceId())
               && session.hasExpired()) {
                expiredSessions.add(session);
            }
        }
        return expiredSessions.iterator();
    }

    public Iterator getExtinctSessions(SessionOwner owner, long extinctionTime)
        throws SessionStoreException {
        HashSet extinctSessions = new HashSet();
        // Same scan as getExpiredSessions, but without the pause between reads, and it keeps
        // sessions that report isExtinct.
        ArrayList  sessionFiles = getExpiredFilesOfType(m_sessionDir,
                                             "session",
                                             extinctionTime);
        Iterator it = sessionFiles.iterator();
        while(it.hasNext()) {
            SessionInfo session = getSession(owner,
                                             convertToId((String)it.next()),
                                             false,
                                             true);
            if(session != null
               && session.getOwnerInstanceId().equals(owner.getOwnerInstanceId())
               && session.isExtinct()) {
               extinctSessions.add(session);
            }
        }
        return extinctSessions.iterator();
    }

    public void addSessions(SessionInfo[] sessions)
        throws SessionStoreException {
        int ii;
        // Stops at the first failure; sessions before it stay stored, and the index in the message
        // is zero-based.
        for(ii=0; ii<sessions.length; ii++) {
            try {
                addSession(sessions[ii]);
            } catch(Exception ex) {
                throw new SessionStoreException(" batch add failed at "+ii+"th transaction");
            }
        }
    }

    public void removeSessions(SessionOwner owner, String[] ids , boolean lock)
        throws SessionStoreException {
        int ii;
        // Same stop-at-first-failure pattern: ids before the failing one are already removed.
        for(ii=0; ii<ids.length; ii++) {
            try {
                removeSession(owner, ids[ii], lock);
            } catch(Exception ex) {
                throw new SessionStoreException(" batch remove failed at "+ii+"th transaction");
            }
        }
    }

    public void updateSessions(SessionInfo[] sessions, boolean ownerChanged)
        throws SessionStoreException {
        int ii;
        // Stops at the first failure, leaving earlier sessions already rewritten.
        for(ii=0; ii<sessions.length; ii++) {
            try {
                updateSession(sessions[ii], ownerChanged);
            } catch(Exception ex) {
                throw new SessionStoreException(" batch remove failed at "+ii+"th transaction");
            }
        }
    }

    public SessionInfo[] getSessions(SessionOwner owner, String[] ids, boolean bypassChecks, boolean ownedOnly)
        throws SessionStoreException {
        int ii;
        // One slot per id, left null where no session file exists.
        SessionInfo sessions[] = new SessionInfo[ids.length];
        for(ii=0; ii<ids.length; ii++) {
            try {
                sessions[ii] = getSession(owner, ids[ii], bypassChecks, ownedOnly);
            } catch(Exception ex) {
                throw new SessionStoreException(" batch remove failed at "+ii+"th transaction");
            }
        }
        return sessions;
    }

    /**
     * attempts to get a file lock
     * @param lockFile  file to lock
     * @return true - if lock is created, else false.
     *
     */
    private boolean getLock(File lockFile) {
        // Without file sharing there is no other process to coordinate with, and m_lock alone
        // serializes access.
        if(!m_fileSharing) {
           return true;
        }
        try {
            // createNewFile is atomic, so only one caller can create the lock file; on failure the
            // caller's spin loop retries after the one-second wait below.
            if (lockFile.createNewFile()) {
                return true;
            };
            try{
                Thread.currentThread().sleep(1000);
            }catch(InterruptedException ie) {

            }

            // Only a lock held for the whole wait is taken as left behind and removed; one that
            // another process has taken since stays.
            if (System.currentTimeMillis() - lockFile.lastModified() >= 1000)
                lockFile.delete();
            return false;
        } catch (IOException e) {
            // An I/O error counts as not locked, so the caller keeps retrying.
            return false;
        }
    }


    /**
     *  removes lock file
     * @param lockFile
     * @return true - if lock file removed successfully or not present,
     *         false - if deletion of lock file was unsuccessful
     *
     */
    private boolean releaseLock(File lockFile) {
         if(!m_fileSharing) {
           return true;
        }
        // The callers spin until this returns true, so a missing lock file must count as released.
        if (!lockFile.exists()) {
            //probably failed to create it
            return true;
        } else if (lockFile.delete())
            return true;
        else
            return false;
    }

    /**
     * opens up a file and writes the object in it
     * @param object  what to write to file
     * @param f  what file to write to
     * @throws SessionStoreException
     *
     */
    private void writeObjectInFile(Object object, File f)
        throws SessionStoreException{
        try{
            // FileOutputStream truncates any previous contents; closing the object stream flushes
            // the buffer through to the file.
            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        }catch(Exception e) {
            throw new SessionStoreException(e);
        }
    }

     /** collects files with the given suffix, searching subdirectories too,
     *  that were last modified more than IDLE_TIME_CHECK before expiryTime
     * @return list of base names of those files,
     *         empty list if directory does not exist
     */
     public static ArrayList getExpiredFilesOfType(File dir, final String suffix,
                                            long expiryTime) {
        ArrayList files = new ArrayList();
        //build file list
        File[] list = dir.listFiles();
        // listFiles returns null for a path that is not a readable directory.
        if (list == null) {
            return files;
        }
        for (int ii=0;ii<list.length;ii++) {
            if(list[ii].isDirectory()) {
                files.addAll(getExpiredFilesOfType(list[ii], suffix, expiryTime));
            } else {
                // The suffix test is on the path ending, so "session" matches every ".session"
                // file. Example: a file modified at 1000000 ms with expiryTime 1400000 gives
                // 1300000 < 1400000 and is listed; with expiryTime 1300000 it is not, since the
                // test is strict.
                if((list[ii].getPath().endsWith(suffix))
                       && (list[ii].lastModified()+IDLE_TIME_CHECK) < expiryTime) {
                    files.add(FileUtils.getBaseName(list[ii]));
                }
            }
        }
        return files;
    }

    /** gets the filename in format that can be used (with suffix .session)
     *
     */
    private String getFileName(String fileName) {
        //append .session name to filename
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(fileName);
        strBuff.append(".session");
        return strBuff.toString();
    }

    /**
     *   gets subdirectory name
     */
     private String path(String fileName) {
        // The upper nine bits of the hash pick the first level and the lower fifteen bits pick the
        // second; for example a hash of 0x12345678 gives 0x24 and 0x5678, so the path "24/5678".
        int hc = fileName.hashCode();
        return (Integer.toHexString(hc >>> 23) + File.separator
                    + Integer.toHexString(hc & 0x7FFF));
    }


    /**
     * removes empty directories from filesystem
     */
    private void removeEmptyDirs (String dirname) {
        // File.delete removes a directory only when it is empty, so pruning stops at the first
        // non-empty level or when the parent is the store root; after removing root/24/5678 it
        // tries root/24 and then stops.
        try{
            File dir = new File(dirname);
            File parentDir = dir.getParentFile();
            if(dir.isDirectory() && dir.delete()) {
                //stop if we hit the topmost directory
                if(!parentDir.equals(m_sessionDir)) {
                    removeEmptyDirs(parentDir.getAbsolutePath());
                }
            }
        }catch(Exception e) {
            //probably dir is not empty
        }
    }

    private String convertToFilename(String key) {

        // Without a license the conversion still happens; a critical log entry is written on every
        // call.
        if (!m_licensedUser) {
            Logger logger = m_channel.getLogger();
            logger.critical("no_license");
        }

        // Example: "a/b$c" becomes "a$b$$c"; '/' is kept out of file names, and '$' is doubled so
        // that a single '$' stands for '/'.
        StringBuffer filename = new StringBuffer(key.length() + 4);
        //no iterator in String
        char[] chars = key.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (c) {
            case '/' :
                //a '/' becomes a single escape char
                filename.append(ESCAPE);
                break;
            case ESCAPE :
                //this char just gets doubled,
                filename.append(DOUBLE_ESCAPE);
                break;
            default :
                filename.append(c);
            }
        }
        return filename.toString();
    }

    private String convertToId(String filename) {

        if (!m_licensedUser) {
            Logger logger = m_channel.getLogger();
            logger.critical("no_license");
        }

        StringBuffer key = new StringBuffer(filename.length());
        //no iterator in String
        char[] chars = filename.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (c) {
            case ESCAPE :
                // Reverses convertToFilename: "a$b$$c" gives back "a/b$c"; a '$' not followed by
                // another, including a trailing one, becomes '/'.
                if (i + 1 < chars.length && chars[i + 1] == ESCAPE) {
                    key.append(ESCAPE);
                    //we've read two chars
                    i++;
                } else
                    key.append('/');
                break;
            default :
                //just an ordinary char
                key.append(c);
            }
        }

        return key.toString();
    }
}
