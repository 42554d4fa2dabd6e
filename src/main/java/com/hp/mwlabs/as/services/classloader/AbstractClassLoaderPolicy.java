/*
 * Resolves a class name through a sequence of delegate class loaders and remembers, per name,
 * which delegate first supplied it. loadClassViaDelegate checks that cache through findLoadedClass
 * and walks the delegates only on a miss. Subclasses decide through doneSearch whether to keep
 * probing after a hit. removeDelegate purges the cache entries of a dropped loader.
 */
package com.hp.mwlabs.as.services.classloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractClassLoaderPolicy implements ClassLoaderPolicy
{
  
    protected int m_policyId;

    /**
     * Maps class name to the delegate loader that first loaded it; created on the first successful
     * delegate load, so null means nothing is cached yet.
     */
    protected HashMap m_delegateMap;
  

    public Class loadClassViaDelegate(String name, Iterator classLoaders,
                                      ClassLoader originatingCL)
        throws DuplicateClassNameException, ClassNotFoundException
    {
      ClassLoader cl  = null;
      // A cache hit skips the whole delegate walk, so doneSearch is not called for that name.
      Class c   = findLoadedClass(name);
      
      if (c == null)
      {
        while (classLoaders.hasNext())
        {
          cl = (ClassLoader) classLoaders.next();
          
          if (cl != null && cl.equals(originatingCL))
          {
              continue;
          }
          else if (cl instanceof TypedClassLoader
              && !((TypedClassLoader) cl).isAccessAllowed(originatingCL))
          {
              continue;
          }
          
          try
          {
            Class candidate = cl.loadClass(name);
            
            // Only the first delegate that loads the name is recorded; later delegates that also
            // load it are passed to doneSearch but never replace c or the cache entry.
            if (c == null) //we have just loaded the class
            {
              c = candidate;
              if (m_delegateMap == null)
              {
                m_delegateMap = new HashMap();
              }
              m_delegateMap.put(name, cl);
            }
            
            // foundOrig is true when the later delegate returned the very same Class object as the
            // first hit.
            if (doneSearch(candidate, c.equals(candidate)))
            {
              break;
            }
            
          }
          catch (Throwable t)
          {
            // Any other failure, including ClassNotFoundException, is swallowed so the next
            // delegate is tried; if none succeeds, null is returned.
            if (t instanceof DuplicateClassNameException)
            {
              //rethrow the exception to signal the calling app.
              //that something is more seriously wrong...
              //note: we are using the same exception here...
              //(found class and duplicate class are roughly equivalent).
              throw (DuplicateClassNameException) t;
            }
          }
          
        } //end while
      }
      
      return c;
        
    }

    protected abstract boolean doneSearch(Class candidate, boolean foundOrig)
        throws DuplicateClassNameException;

    
    protected Class findLoadedClass(String className)
    {
      if (m_delegateMap == null)
      {
        return null;
      }
      
      ClassLoader cl = null;
      Class clazz = null;
      
      try
      {
        cl = (ClassLoader) m_delegateMap.get(className);
        if (cl != null)
        {
          clazz = cl.loadClass(className);
        }
      }
      catch (Throwable t)
      {
        //remove any stale and old entries from the delegates map
        if (cl != null)
        {
          // A cached loader that can no longer load the name loses its entry, so the next lookup
          // falls back to the full delegate walk.
          m_delegateMap.remove(className);
        }
      }
      
      return clazz;
    }
    
    public void removeDelegate(ClassLoader cl)
    {
        if (m_delegateMap != null)
        {
            Iterator i = m_delegateMap.entrySet().iterator();
            ClassLoader val = null;
            while (i.hasNext())
            {
                val = (ClassLoader) ((Map.Entry) i.next()).getValue();
                if (val.equals(cl))
                {
                    // Every name mapped to this loader is removed, not just the first.
                    i.remove();
                }
            }
        }
    }
  

}
