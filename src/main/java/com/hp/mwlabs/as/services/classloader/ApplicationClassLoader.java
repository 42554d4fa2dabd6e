package com.hp.mwlabs.as.services.classloader;

import com.hp.mw.common.lang.LocalizedClassNotFoundException;
import com.hp.mwlabs.as.services.library.OptionalPackage;
import com.hp.mwlabs.common.lang.DelegatingClassLoader;

import java.util.Iterator;

/** A delegate class loader for an application
 */
public class ApplicationClassLoader extends DelegatingClassLoader
    implements ClasspathProvider
{
    private final static String CLASS = ApplicationClassLoader.class
        .getName();

    private Object m_id;

    private ClassLoaderPolicy m_policy;

    private int m_policyId;


    /**
     * Default constructor.
     * Uses the system class loader as the underlying loader.
     */
    public ApplicationClassLoader()
    {
        this(ClassLoader.getSystemClassLoader());
    }

    public ApplicationClassLoader(ClassLoader parent)
    {
      this(parent, null, 0);
    }
    
    public ApplicationClassLoader(ClassLoader parent, Object id)
    {
        this(parent,id,0);
    }
    
    public ApplicationClassLoader(ClassLoader parent, Object id, int policyId)
    {
        super(parent);
        m_id = id;
        m_policy = ClassLoaderPolicyFactory.getPolicy(policyId);
        m_policyId = policyId;
    }
    
    
    protected Class findClass(String name) throws ClassNotFoundException
    {
      return findClass(name, (ClassLoader) null);
    }
    
    /** Returns a class using policy if any, falling back to this loader
     */
    protected Class findClass(String className, ClassLoader originatingCL) throws ClassNotFoundException
    {
      if (m_useCount > 0)
      {
        // a lookup through this classloader is already in progress,
        // so make this clear in case someone tries to use it
        // in the wrong way...
        throw new LocalizedClassNotFoundException(CLASS,
            Integer.parseInt(ALREADY_ATTEMPTING_LOAD),
            className);
      }
      
      try
      {
        Class ret   = null;
        m_useCount++;
        ret         = m_policy.loadClassViaDelegate(className, m_delegates.iterator(), originatingCL);
        if (ret == null)
        {
          return super.findClass(className);
        }
        else return ret;
      }
      finally
      {
        m_useCount--;
      }
      
    }
    
    public Class loadClass(String cl, ClassLoader oCl)
        throws ClassNotFoundException
    {
      return loadClass(cl, false, oCl);
    }
    
    protected Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
      return loadClass(name, resolve, null);
    }

    protected Class loadClass(String name, boolean resolve, ClassLoader oCl)
        throws ClassNotFoundException
    {
        // First, check if the class has already been loaded
        Class c = findLoadedClass(name);
        if (c == null)
        {
            try
            {
                // i.e. try and find the class at this level
                c = findClass(name, oCl);
            }
            catch (ClassNotFoundException cnfe)
            {
                // ok so ask my parent
                try
                {
                    c = getParent().loadClass(name);
                }
                catch (ClassNotFoundException cnfe2)
                {
                  throw new LocalizedClassNotFoundException(LocalizedClassNotFoundException.CLASS,
                      2,
                      name);
                }
            }

        }

        if (resolve)
        {
            resolveClass(c);
        }

        return c;
    }

    public void checkValidity(OptionalPackage[] pkgs)
        throws MismatchedPackagesException
    {
      ((LibraryClassLoader) this.getParent()).checkValidity(pkgs);
    }
    
    public Object getApplicationIdentifier()
    {
        return m_id;
    }
    
    public void removeDelegate(ClassLoader cl)
    {
        super.removeDelegate(cl);
        m_policy.removeDelegate(cl);
    }
    
    public int getPolicy()
    {
        return m_policyId;
    }
    
    public String[] getDelegateClassLoaderTypes()
    {
        String[] ret = new String[m_delegates.size()];
        int size     = m_delegates.size();
        
        for (int i = 0; i < size; i++)
        {
            ret[i] = m_delegates.get(i).getClass().getName();
        }
        
        return ret;
    }
    

    /**
     * Returns the classpaths reachable from this
     * classloader, its parent first, then its delegates
     *
     * @return a String containing the classpath
     * used by this classloader
     */
    public String getClasspath()
    {
        StringBuffer classPath = new StringBuffer();
        //check the parent
        if (getParent() instanceof ClasspathProvider)
        {
            classPath.append(((ClasspathProvider) getParent()).getClasspath());
        }
        Object cl = null;
        //now add the rest, including children...
        if (m_delegates != null)
        {
            Iterator iter = m_delegates.iterator();
            while (iter.hasNext())
            {
                cl = iter.next();
                if (cl instanceof ClasspathProvider)
                {
                    classPath.append(((ClasspathProvider) cl).getClasspath());
                }
            }
        }
        return classPath.toString();
    }
    
  public static final String ALREADY_ATTEMPTING_LOAD = "900";

}
