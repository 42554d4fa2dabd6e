package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionOwner;

import java.io.Serializable;

public class DefaultSessionOwner implements SessionOwner, Serializable {

   /**
    * This field is transient, so the class loader is null after deserialization.
    */
   private transient ClassLoader m_loader;
   private String m_ownerName;
   private String m_instanceId;
   /**
    * Holds "ownerName.instanceId" and is the basis of equals, hashCode and toString. Only the
    * public constructor composes it; the setters leave it unchanged.
    */
   private String m_privateName;

   protected DefaultSessionOwner()
   {
      m_privateName = "";
   }

   public DefaultSessionOwner(
      ClassLoader loader, String ownerName, String ownerId)
   {
      m_loader = loader;

      if (ownerName == null)
         throw new IllegalArgumentException("Null ownername not allowed");

      if (ownerId == null)
      {
         // A missing instance id becomes this object's identity hash. For example, owner "app"
         // with hash 12345 gets the private name "app.12345".
         ownerId = new StringBuffer().append("")
            .append(super.hashCode()).toString();
      }

      m_ownerName = ownerName;
      m_instanceId = ownerId;

      m_privateName = new StringBuffer().append(m_ownerName)
         .append(".").append(m_instanceId).toString();
   }

   /**
    * Return the unique string identifier associated with the
    * ownwer of the session.
    *
    * @return returns the unique string identifier associated with ownwer of
    * the session
    */
   public String getOwnerName()
   {
      return m_ownerName;
   }

   /**
    * Returns the instance identifier of the owner entity.
    *
    * @return returns the instance identifier of the owner entity.
    */
   public String getOwnerInstanceId()
   {
      return m_instanceId;
   }

   /**
    * Returns the class loader of the owner object of the session.
    *
    * @return returns the class loader of the object holding a reference
    * to the session
    */
   public ClassLoader getOwnerClassLoader()
   {
      return m_loader;
   }

   protected void setOwnerClassLoader(ClassLoader loader)
   {
      m_loader = loader;
   }
   
   protected void setOwnerName(String ownerName)
   {
      m_ownerName = ownerName;
   }
   
   protected void setOwnerInstanceId(String instanceId)
   {
      m_instanceId = instanceId;
   }
   

   public boolean equals(Object other)
   {
      boolean result = false;

      if (other != null)
      {
         if (other instanceof DefaultSessionOwner)
         {
            String otherOwnerName =
               ((DefaultSessionOwner )other).m_privateName;

            result = otherOwnerName.equals(m_privateName);
         }
         else if (other instanceof SessionOwner)
         {
            // Another SessionOwner type matches only when its name and instance id are both
            // non-null and equal to this owner's.
            SessionOwner otherOwner = (SessionOwner)other;
            String ownerName = otherOwner.getOwnerName();
            String instanceId = otherOwner.getOwnerInstanceId();

            result = (ownerName != null && ownerName.equals(getOwnerName())
               && (instanceId != null) && instanceId.equals(getOwnerInstanceId()));
         }
      }

      return result;
   }

   public int hashCode()
   {
      return m_privateName.hashCode();
   }

   public String toString()
   {
      return m_privateName;
   }
}
