package com.hp.mwlabs.as.util;

import com.hp.mw.common.io.LocalizedIOException;

import java.io.File;
import java.io.IOException;

/**
 * Class for managing temporary and work directories.
 */
public class TempDirectoryManager 
{
    /**
     * Instance and group temp directories are named <java.io.tmpdir>/<user.name>/hpas_temp_<key>,
     * where the key is the JMX port or the group name. With the default port this is
     * .../<user.name>/hpas_temp_2000.
     */
    private static final String TEMP_DIR_PREFIX = "hpas_temp_";

    /**
     * Work directories are <user.home>/hpas_work/<jmxport>. If the home one cannot be made,
     * java.io.tmpdir is tried instead.
     */
    public static final String WORK_SUBDIR_BASE = "hpas_work";

    /**
     * Used when com.hp.cmdline.jmxport is unset, so every instance started without a port shares
     * the same temp and work directories.
     */
    private static final String DEFAULT_JMX_PORT = "2000";

    private static String s_tempInstanceDirPath = null;
    private static String s_tempGroupDirPath = null;
    private static String s_tempDefaultDirPath = null;
    private static boolean s_setupCalled = false;
    private static String s_workDirPath = null;

    /**
     * Get default temp directory for Java/J2EE server.
     * Before setupTempDirs has been called this is the java.io.tmpdir
     * property, afterwards it is the instance temp directory.
     * 
     * @return tempDir path
     */
    public static String getTempDirPath()
    {
        /*
         * Note: The s_setupCalled variable tells us if the setupTempDirs method
         * has been called and that our static fields have been inited.
         */
        if (s_tempDefaultDirPath == null)
        {
            // The first call fixes the result. If it comes before setupTempDirs, java.io.tmpdir is
            // cached and a later setup does not change it.
            if (!s_setupCalled) // Default
            {
                s_tempDefaultDirPath = System.getProperty("java.io.tmpdir");
            }
            else // Use instance temp dir
            {
                // Still null if setupTempDirs threw before assigning the instance path; a later
                // call then tries again.
                s_tempDefaultDirPath = s_tempInstanceDirPath;
            }
        }
        return s_tempDefaultDirPath;
    }

    /**
     * Get the temp directory path for this application instance.
     * @return instance temp directory path
     * @throws java.io.IOException if the temp directory isn't defined.
     */
    public static String getInstanceTempDirPath() throws IOException
    {
        if (s_tempInstanceDirPath != null)
            return s_tempInstanceDirPath;
        else
            throw new LocalizedIOException(CLASS, 1);
    }

    /**
     * Get the temp directory path applicable to applications at this group level.
     * @return group temp directory path
     * @throws java.io.IOException if the temp directory isn't defined.
     */
    public static String getGroupTempDirPath() throws IOException
    {
        // Stays null, and so throws, when com.hp.cmdline.group was unset during setupTempDirs.
        if (s_tempGroupDirPath != null)
            return s_tempGroupDirPath;
        else
            throw new LocalizedIOException(CLASS, 2);
    }

    /**
     * Method to setup temp directories.
     */
    public static void setupTempDirs() throws IOException
    {
        // Set before any directory is created, so even a failed setup stops getTempDirPath from
        // falling back to java.io.tmpdir.
        s_setupCalled = true;
        // Only the instance directory is emptied of existing files; the group directory is shared
        // and kept as it is.
        s_tempInstanceDirPath = setupTempDirectory(getJmxPort(), true);
        String groupName = System.getProperty("com.hp.cmdline.group");
        if (groupName != null)
            s_tempGroupDirPath = setupTempDirectory(groupName, false);
    }

    /**
     * Get the HPAS work sub-directory path.
     * 
     * &lt;user.home&gt;/hpas_work/&lt;jmxport&gt;
     * 
     * Order of attempt:
     * 1. Use the <user.home> property (empty if null).
     * 2. If that directory cannot be created, use the java.io.tmpdir path.
     * 3. If creating that directory is not permitted, throw a java.io.IOException.
     * 
     * @return work sub-directory path for this instance of HPAS.
     * @throws java.io.IOException
     */
    public static String getWorkDirPath() throws IOException
    {
        // Computed once; later changes to the system properties have no effect.
        if (s_workDirPath == null)
        {
            boolean made = false;
            String jmxport = getJmxPort();

            // User home directory
            String userhome = getUserHomeDir();

            // Working directory for HPAS
            File hpastemp = new File(userhome + WORK_SUBDIR_BASE +
                                     System.getProperty("file.separator") +
                                     jmxport);
            // With user.home /home/u and port 2000 this is /home/u/hpas_work/2000. An unset
            // user.home leaves a path relative to the working directory.
            if (!hpastemp.isDirectory())
            {
                try
                {
                    made = hpastemp.mkdirs();
                }
                catch (SecurityException e)
                {
                }
                // A false result and a SecurityException from mkdirs both lead to the
                // java.io.tmpdir attempt.
                if (!made)
                {
                    // Try default temp directory
                    hpastemp = new File(System.getProperty("java.io.tmpdir") +
                                        System.getProperty("file.separator") +
                                        TempDirectoryManager.WORK_SUBDIR_BASE +
                                        System.getProperty("file.separator") +
                                        jmxport);
                    if (!hpastemp.isDirectory())
                    {
                        try
                        {
                            made = hpastemp.mkdirs();
                        }
                        catch (SecurityException e)
                        {
                            throw new LocalizedIOException(CLASS, 6);
                        }
                    }
                }
            }

            s_workDirPath = hpastemp.getAbsolutePath();
        }
        return s_workDirPath;
    }

    /**
     * Utility method to setup a temp directory.
     * 
     * @param pathStr  Path String from which temporary directory name
     *        is determined.
     * @param createDir  boolean - if an existing directory is to be cleared
     * @return tempDir absolute path of directory
     * @throws java.io.IOException
     */
    private static String setupTempDirectory(String pathStr,
                                             boolean createDir)
        throws IOException
    {
        String tempDirectoryPath = System.getProperty("java.io.tmpdir");

        String tempPathStr = "";
        if (tempDirectoryPath == null)
        {
            throw new LocalizedIOException(CLASS, 3);
        }
        tempPathStr = tempDirectoryPath;
        // The user-name level keeps users who share java.io.tmpdir apart; it is empty when
        // user.name is unset.
        String userdir = getUserNameDir();
        File tempFolder =
            new File(tempPathStr, userdir + TEMP_DIR_PREFIX + pathStr.trim());

        String path = tempFolder.getAbsolutePath();
        if (!tempFolder.isDirectory())
        {
            if (!tempFolder.mkdirs())
            {
                throw new LocalizedIOException(CLASS, 4, path);
            }
        }
        else
        {
            try
            {
                // A failure while clearing is ignored and the existing directory is still used.
                if (createDir)
                    clearTempDir(tempFolder);
            }
            catch (IOException e)
            {
            }
        }
        return path;
    }

    /**
     * Obtain port number for the JMX connection used to run this application
     * instance.
     * For local temp directory usage
     * @return the jmx connection port number
     */
    public static String getJmxPort()
    {
        String jmxPort = System.getProperty("com.hp.cmdline.jmxport");
        if (jmxPort == null)
        {
            jmxPort = DEFAULT_JMX_PORT;
        }
        return jmxPort;
    }

    /**
     * Returns user.home with a trailing separator so callers can append a name directly, or ""
     * when unset.
     */
    private static String getUserHomeDir()
    {
        String strUserHomeDir = System.getProperty("user.home");
        if (strUserHomeDir == null)
        {
            strUserHomeDir = "";
        }
        else
        {
            strUserHomeDir = strUserHomeDir + System.getProperty("file.separator");
        }
        return strUserHomeDir;
    }

    private static String getUserNameDir()
    {
        String strUserNameDir = System.getProperty("user.name");
        if (strUserNameDir == null)
        {
            strUserNameDir = "";
        }
        else
        {
            strUserNameDir = strUserNameDir + System.getProperty("file.separator");
        }
        return strUserNameDir;
    }

    /**
     * Temp directory management method: to clear a directory.
     * @param tempFolder  File object of temp directory.
     * @throws java.io.IOException
     */
    private static void clearTempDir(File tempFolder)
        throws IOException
    {
        // Only direct entries are deleted; non-empty subdirectories remain because File.delete
        // removes only files and empty directories.
        File[] fileList = tempFolder.listFiles();
        for (int i = 0; i < fileList.length; i++)
        {
            fileList[i].delete();
        }
    }

    /**
     * The fully qualified class name, passed with a numeric code to every LocalizedIOException
     * thrown here. thisClass has no initializer, so the value stored during static initialization
     * is kept.
     */
    private static final String CLASS = (TempDirectoryManager.thisClass == null ?
            (TempDirectoryManager.thisClass = loadClassByName("com.hp.mwlabs.as.util.TempDirectoryManager")) :
            TempDirectoryManager.thisClass).getName();
    static Class thisClass;

    /**
     * ClassNotFoundException is rethrown as an Error so this can run inside a static initializer.
     */
    static Class loadClassByName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x)
        {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
