package com.hp.mwlabs.as.security;

import com.hp.mw.common.util.logging.LogChannelFactory;
import com.hp.mw.common.util.logging.LogConstants;
import com.hp.mw.csf.StateProvider;
import com.hp.mw.csf.States;
import com.hp.mw.security.PrimaryPrincipal;
import com.hp.mw.security.Realm;
import com.hp.mw.security.RealmPrincipal;
import com.hp.mw.security.RoleCallback;
import com.hp.mw.security.SecurityUtils;
import com.hp.mw.security.UserNamePrincipal;
import com.hp.mw.security.auditing.AuditLogger;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
*  Access Provider Service provides implementation for supporting the following 
*  APIs
*  
*  1) isAccessAllowed(),
*  2) isUserInRole()
*  3) getPrimaryPrincipal()
*  4) getPrimaryCredential()
*  5) getACLForResource()
* 
**/
public class AccessProviderService extends AbstractAccessProviderService
{
    public static final String CLASS = AccessProviderService.class.getName();

    private AuditLogger m_authorizationLogger = new AuditLogger(
                                                    LogChannelFactory
                                                        .getChannel("security.authorization"),
                                                    CLASS);

    /**
     *  Check role membership for a given subject
     * 
     * @param callerSubject, contains a RealmPrincipal and a
     *            UserNamePrincipal
     * @param role
     * @return true if user is assigned a role for the operation. We need to check
     *         the configuration to determine what roles are allowed access at
     *         the component/interface.
     *  
     **/
    public boolean isUserInRole (Subject callerSubject, String role)
    {
        boolean result = false;
        
        if (callerSubject == null)
            return false;
        
        // If the role is null, then there is nothing to check against,
        // so access is denied
        if (role == null)
            return false;
        
        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING)) 
        {
            getLock().acquire(this, 1);
            try {
		
                // Find the realm principal 
                RealmPrincipal rp = SecurityUtils.getRealmPrincipal(callerSubject);
                // If there is no realm principal present, deny
                // access to this user
                if (rp != null)
                {
                    String realmName = rp.getName();
                    if (realmName != null) 
                    {
                        // Get the realm based on the name
                        Realm realm = (Realm) getRealms().get(realmName);
                        // If the Realm specified in the callerSubject
                        // is a non-existent realm, all operations are denied    		
                        if (realm != null) 
                        {
                            result = realm.isUserInRole(callerSubject, role);
                        }
                    }
                }
            
            } finally {
                getLock().release(this);
            }
            return result;
        } else 
        {
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
        }    	
    }

    /**
     *  Check whether the subject has any of the specified roles.
     * 
     * @param callerSubject, contains a RealmPrincipal and a
     *            UserNamePrincipal
     * @param role[] array of roles to check against.
     * @return true if user is assigned a role for the operation. We need to 
     *         check the configuration to determine what roles are allowed 
     *         access at the component/interface.
     **/

    public boolean isUserInRoles (Subject callerSubject, String[] roles)
    {
        boolean result = false;
        
        if (callerSubject == null)
            return false;
		
		// If the roles array is null, then there is nothing to check against,
		// so access is denied
        if (roles == null)
            return false;
        
        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING)) 
		{
            getLock().acquire(this, 1);
            try {
				RealmPrincipal rp = null;
                Set principals = callerSubject
                                    .getPrincipals(RealmPrincipal.class);
                Iterator iterator = principals.iterator();
		
                if( iterator.hasNext())
                {
                    rp = (RealmPrincipal) iterator.next(); 
                }
                // If the corresponding principal is not present in
                // the Subject, deny access to this user
                if (rp != null)
				{
                    String realmName = rp.getName();
					if (realmName != null) 
					{
                        Realm realm = (Realm) getRealms().get(realmName);
                				// If the Realm specified in the callerSubject
                				// is a non-existent realm, all operations are denied    		
						if (realm != null) 
						{
							 result = realm.isUserInRoles(callerSubject, roles);
						}
					 }
				}

            } finally {
                getLock().release(this);
            }
			return result;
		} else 
		{
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
		}	    	
    }
    
    /**
     * Returns the roles for the resource as supplied by the callback.
     */
    public Object getACLForResource (Object resource, RoleCallback callback)
    {
        Object retVal = null;

        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING))
        {
            String[] roles = null;

            if (callback != null)
                roles = callback.getRoles(resource);

            retVal = roles;
        }
        else
        {
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
        }

        return retVal;
    }
    
    /**
     * checks the acl and the callerSubject for the role membership
     * 
     * @param acl
     *            String[] containing the roles for the resource.
     * @param resource
     *            Object representing the resource getting accessed by the
     *            principal.
     * @param callback
     *            RoleCallback
     * @param callerSubject
     *            Subject containing a user RealmPrincipal.
     * @param allowedByDefault
     *            boolean that determines if the user should be allowed to access
     *            the resource when there is no acl available.
     * 
     * @return boolean that specifies whether the caller should be allowed 
     * access to the resource
     */
    public boolean isAccessAllowed (Object acl,
                                    Object resource,
                                    RoleCallback callback,
                                    Subject callerSubject,
                                    boolean allowedByDefault)
    {
        boolean retVal = allowedByDefault;
        
        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING))
        {
            // If no acl is given, ask the callback for the roles
            // of this resource
            if (acl == null && resource != null && callback != null) 
            {
                acl = getACLForResource (resource, callback);
            }
            
            // If the acl is an array of strings, then 'extract' the roles out of the
            // callerSubject and compare
            if (acl != null && acl instanceof String[])
            {
                retVal =  isUserInRoles(callerSubject, (String[]) acl);
            }
            
            //Convert the resource to its string form
            //in case it is something other than a String
            if (resource == null)
            {
                resource = "";
            }
            else if (!resource.getClass().isAssignableFrom(String.class))
            {
                resource = resource.toString();
            }
            
            // A subject without a primary principal is logged with no name.
            Principal primary = (callerSubject == null) ? null : getPrimaryPrincipal(callerSubject);
            String name = (primary == null) ? null : primary.getName();

            if (retVal)
            {                
                m_authorizationLogger.log(LogConstants.LOG_LEVEL_INFO,
                                        "303",
                                        name,
                                        resource.toString());
            }

            else
            {
                m_authorizationLogger.log(LogConstants.LOG_LEVEL_INFO,
                                            "304",
                                            name,
                                            resource.toString());
            }
        }
        else
        {
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
        }

        return retVal;
    }

    /**
     * Retrieve the Primary Principal from the Subject specified by the caller.
     * 
     * @param subject
     *            Subject containing the Primary Principal.
     * @return The Primary Principal contained in the Subject.
     */
    public Principal getPrimaryPrincipal (Subject subject)
    {
        Principal retVal = null;

        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING))
        {
            Set set = subject
                        .getPrincipals(PrimaryPrincipal.class);
            Iterator i = set.iterator();
            if (i.hasNext())
            {
                retVal = ((PrimaryPrincipal) i
                    .next()).getPrincipal();
            }
        }
        else
        {
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
        }

        return retVal;
    }

	/**
	 * Retrieve the Primary Credential from the Subject specified by the caller.
	 * 
	 * @param subject Subject containing the Primary Credential.
	 * @return The Primary Credential contained in the Subject.
	 */
	public Object getPrimaryCredential(Subject subject)
	{ 
	    Object retVal = null;

        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING))
        {
            Iterator i = subject.getPublicCredentials().iterator();
            if (i.hasNext())
            {
                retVal = i.next();
            }
        }
        else
        {
            getChannel().log(LogConstants.LOG_LEVEL_ERROR,
                             CLASS,
                             301);
            throw new SecurityException("Service not ready");
        }

	    return retVal; 
	}

	
	public Object getPropagationTokenForSubject(Subject subject)
	{
		String retVal = null;
		
		PrimaryPrincipal pp = SecurityUtils.getPrimaryPrincipal(subject);
		if (pp != null)
		{
			retVal = pp.getName();
		}
		
		return retVal;
	}
	
	//The token is expected to be of the format:
	//"Primary" + TOKEN_SEPARATOR + primaryPrincipal.getRealm() + TOKEN_SEPARATOR + 
	//	primaryPrincipal.getName() 
	public Subject getSubjectForPropagationToken(Object token)
	{
		Subject retVal = null;
		
		if (token != null)
		{
			if (token instanceof String)
			{
				String tmp = (String) token;
				if (tmp.startsWith("Primary."))
				{
					retVal = new Subject();
					Set principals = retVal.getPrincipals();
	
					RealmPrincipal rp = null;
					UserNamePrincipal up = null;
					PrimaryPrincipal pp = null;
					StringTokenizer st = new StringTokenizer(tmp,".");
					int index = 0;
					while (st.hasMoreTokens())
					{
						String str = st.nextToken();
						if (index == 1)
						{
							rp = new RealmPrincipal(str);
							principals.add(rp);
						}
						else if (index == 2)
						{
							// The user name is everything after the realm, dots and all.
							up = new UserNamePrincipal(tmp.substring(tmp.indexOf('.', "Primary.".length()) + 1));
							principals.add(up);
						}
						index++;
					} //end while 
					
					//Finally, create the Primary Principal
					pp = new PrimaryPrincipal(up,rp);
					principals.add(pp);
				} //end if (tmp.startsWith("Primary.")) 
			} //end if (token instanceof String)
		} //end if (token != null)
	
		return retVal;
	}	
	
	/** 
	 * Create a Subject instance containing the specified Role information. This action
	 * is performed on the principal contained in the specified Subject. Use the Primary 
	 * Realm, just in case the principal was hosted by another Realm. 
	 */ 
	public Subject getSubjectForRole(String targetRole, Subject subject)
	{
		Subject retVal = null;
        RealmPrincipal rp = null;
        
        if (((StateProvider) getContext()).getState().equals(States.STATE_RUNNING))
        {
            if (subject != null)
            {
                rp = SecurityUtils.getRealmPrincipal(subject);
            }
    
            else
            {
                if (getDelegations() != null)
                {
                    Iterator keyIter = getDelegations().keySet().iterator();
                    String primaryRealm = null;
                    while (keyIter.hasNext())
                    {
                        Object key = keyIter.next();
    
                        if (!getDelegations().containsValue(key))
                        {
                            primaryRealm = (String) key;
                            rp = new RealmPrincipal(primaryRealm);
                            break;
                        }
    
                    }
                }
    
                if (rp == null)
                {
                    Set realmEntries = getRealms().entrySet();
                    if (realmEntries != null)
                    {
                        Iterator iter = realmEntries.iterator();
                        while (iter.hasNext())
                        {
                            Realm r = (Realm) ((Map.Entry) iter.next()).getValue();
                            if (r != null)
                            {
                                rp = new RealmPrincipal(r.getRealmName());
                                break;
                            }
                        }
                    }
                }
            }
    
            if (rp != null)
            {
                UserNamePrincipal up = new UserNamePrincipal(targetRole);
                retVal = new Subject();
                Set principals = retVal.getPrincipals();
                principals.add(up);
                principals.add(rp);
                PrimaryPrincipal pp = new PrimaryPrincipal(up,rp);
                principals.add(pp);
            }    
        }
        
		return retVal;
	}

}
