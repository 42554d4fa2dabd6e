/*
 * Keeps a bounded FIFO list of reusable instances of one class. acquireObject hands out the oldest
 * pooled instance, or makes a new one through the no-argument constructor when the list is empty.
 * releaseObject puts an instance back at the tail unless the pool is full, the object is null or
 * it is already pooled. Both paths, and the trimming done by setMaxSize, lock the shared list.
 */
package com.hp.mw.as;

import com.hp.mw.csf.ServiceContext;

import java.util.ArrayList;

public abstract class AbstractPool {
    public static final String CLASS = AbstractPool.class.getName();
    private Class m_objectClass;
    private int m_maxSize;
    private ArrayList m_objects;
    private ServiceContext m_context;

    public AbstractPool(Class objectClass){
        if(objectClass != null){
            m_objectClass = objectClass;
            m_maxSize = 16;
            m_objects = new ArrayList(getMaxSize());
            m_context = null;
            return;
        } else {
            throw new NullPointerException();
        }
    }

    public Class getObjectClass(){
        return m_objectClass;
    }

    public void setMaxSize(int maxSize){
        // Negative sizes clamp to 0, which turns every later release into a no-op.
        if(maxSize < 0)
            maxSize = 0;
        if(maxSize != m_maxSize){
            m_maxSize = maxSize;
            synchronized(m_objects){
                // Trims from index 0, the earliest released; with 10 pooled, setMaxSize(4) drops
                // six.
                while(m_objects.size() > m_maxSize) 
                    m_objects.remove(0);
            }
        }
    }

    public int getMaxSize(){
        return m_maxSize;
    }

    public int getSize(){
        return m_objects.size();
    }

    public void setServiceContext(ServiceContext context){
        m_context = context;
    }

    public ServiceContext getServiceContext(){
        return m_context;
    }

    protected Object acquireObject(){
        Object result;
        synchronized(m_objects){
            if(m_objects.size() > 0){
                result = m_objects.remove(0);
            } else {
                try{
                    // Creation runs while holding the lock, so other threads wait; any failure
                    // prints a trace and yields null, which callers must handle.
                    result = m_objectClass.newInstance();
                } catch(Throwable t) {
                    t.printStackTrace();
                    result = null;
                }
            }
        }
        return result;
    }

    protected void releaseObject(Object object){
        synchronized(m_objects){
            // contains compares with equals, so an object equal to one already pooled is not added
            // again.
            if(m_objects.size() < getMaxSize() && !m_objects.contains(object) && object != null)
                m_objects.add(object);
        }
    }

    public String toString(){
        return (new StringBuffer()).append(getClass().getName()).append("[").append("objectClass=").append(getObjectClass()).append(", ").append("maxSize=").append(getMaxSize()).append(", ").append("size=").append(getSize()).append("]").toString();
    }
}
