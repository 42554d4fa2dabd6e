package com.hp.mw.as.services.listeners;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class implements IP access control for a socket-based transport.
 * IP addresses are allowed to contain *'s, so each component of an
 * address is matched separately.
 */
public class InetAddressChecker { 
    public static final String CLASS = InetAddressChecker.class.getName();
    private boolean m_checkAllowFirst; //true if the allow-list should be
    //checked before the deny-list
    private boolean m_checkDomain;
    private HashMap m_denyIPList;
    private HashMap m_allowIPList;
    private HashMap m_denyDomainList;
    private HashMap m_allowDomainList;
    
    public InetAddressChecker() {
	    this(true);
    }

    public InetAddressChecker(boolean checkAllowFirst) {
	    m_checkAllowFirst = checkAllowFirst;
	    m_checkDomain = false;
	    m_denyIPList = new HashMap();
	    m_allowIPList = new HashMap();
    }

    /**
     * Clears the allow and deny lists.
     */
    public void clear() {
	    m_allowIPList.clear();
	    m_denyIPList.clear();
    }

    
    /**
     * Entries are keyed by the text as given, so adding the same string again replaces the entry
     * and resets its match counter.
     */
    public void addAllowIP(String allowIP) {
	    int[] ip = parseIPAddress(allowIP);
	    // A malformed entry is not kept.
	    if(ip != null)
		    m_allowIPList.put(allowIP, ip);
    }
    
    public void addAllowIPList(String allowIPList) {
	    // The list is comma-separated, and each token is trimmed before parsing.
	    StringTokenizer st = new StringTokenizer(allowIPList, ",");
	    while(st.hasMoreTokens())
		    addAllowIP(st.nextToken().trim());
    }
    
    public void removeAllowIP(String allowIP) {
    m_allowIPList.remove(allowIP);
    }
    
    public String getAllowIPList() {
	    String ipList = "";
	    Iterator i = m_allowIPList.keySet().iterator();
	    while(i.hasNext())
		    ipList = ipList + (String)i.next() + ", ";
	    // Strips the trailing ", ". The order follows the HashMap, not insertion, and an empty
	    // list gives "".
	    return ((ipList.length() > 2) ? ipList.substring(0, ipList.length()-2) : "");
    }
    
    public void addDenyIP(String denyIP) {
	    int[] ip = parseIPAddress(denyIP);
	    if(ip != null)
		    m_denyIPList.put(denyIP, ip);
    }
    
    public void addDenyIPList(String denyIPList) {
	    StringTokenizer st = new StringTokenizer(denyIPList, ",");
	    while(st.hasMoreTokens())
		    addDenyIP(st.nextToken().trim());
    }
    
    public void removeDenyIP(String denyIP) {
    m_denyIPList.remove(denyIP);
    }
    
    public String getDenyIPList() {
	    String ipList = "";
	    Iterator i = m_denyIPList.keySet().iterator();
	    while(i.hasNext())
		    ipList = ipList + (String)i.next() + ", ";
	    return ((ipList.length() > 2) ? ipList.substring(0, ipList.length()-2) : "");
    }

    /**
     * Returns a 5 high int array for this IPAddress, or null if it cannot be parsed.
     * The first 4 components are the IP components where 256 implies a *.
     * The 5th component indicates the number of times this IP address has been
     * matched against the IP to be checked.
     */
    private int[] parseIPAddress(String ip) {
	    if(ip.trim().equals("*")) {
		    return new int[]{256, 256, 256, 256, 0};
	    } else {
		    int[] address = new int[5];
		    address[4] = 0;
		    StringTokenizer st = new StringTokenizer(ip, ".");
		    int i=0, num;
		    while(i < 4) {
			    try {
				    if(st.hasMoreTokens()) {
					    String addr = st.nextToken().trim();
					    if(addr.equals("*")) {
						    num = 256;
					    } else {
						    num = Integer.parseInt(addr);
					    }
					    // 256 itself passes this range check, so a literal 256 acts exactly like
					    // *.
					    if(num>256 || num<0) {
						    // Setting i to 5 ends the loop and marks the failure for the i != 4
						    // test below.
						    i = 5;
					    } else {
						    address[i++] = num;
					    }
				    } else {
					    i = 5;
				    }
			    } catch(NumberFormatException e) {
				    i = 5;
			    }
		    }
		    if(i != 4 || st.hasMoreTokens())
			    address = null;
		    return address;
	    }
    }

    /**
     * Returns true if the parsed address ip matches addr. A * component
     * matches any value in its place. On a match the counter in ip[4] is incremented.
     * @param ip 5 high array of a parsed address
     * @param addr 4 high array of address components to check
     */
    private boolean containsIP(int[] ip, int[] addr) {
	    boolean result = true;
	    for (int i = 0; i < 4; i++) {
		    // A * matches its component alone, so 10.*.3.4 matches any 10.x.3.4.
		    if(ip[i] == 256) {
			    continue;
		    } else if(addr[i] != ip[i]) {
			    result = false;
			    break;
		    }
	    }
	    ip[4] += (result ? 1 : 0);
	    return result;
    }

    public boolean check(InetAddress requestIP) {
	    byte[] address = requestIP.getAddress();
	    // An IPv6 address matches only * components.
	    if(address.length != 4)
		    return checkIP(new int[]{-1, -1, -1, -1});
	    int[] ip = new int[4];
	    // Masking turns the signed byte into 0..255; for example, byte -64 becomes 192.
	    ip[0] = address[0] & 0xFF;
	    ip[1] = address[1] & 0xFF;
	    ip[2] = address[2] & 0xFF;
	    ip[3] = address[3] & 0xFF;
	    return checkIP(ip);
    }

    /**
     * Check if requestIP is allowed access by the allow and deny lists.
     */
    public boolean checkIP(String requestIP) {
	    return checkIP(parseIPAddress(requestIP));
    }
    
    public boolean checkIP(int[] requestIP) {
	    // Allow-first starts denied: a request needs an allow match, and then any deny match
	    // revokes it, so an empty allow list denies everything. Deny-first starts allowed: a deny
	    // match refuses the request unless an allow match restores it, so empty lists allow
	    // everything.
	    boolean access = !m_checkAllowFirst;
	    try {    
		    if(m_checkAllowFirst) {
			    Iterator ip = m_allowIPList.values().iterator();
			    // The loop stops at the first match, so only that entry's counter is incremented.
			    while(ip.hasNext() && !access)
				    access = containsIP((int[])ip.next(), requestIP);
			    if(access) {
				    ip = m_denyIPList.values().iterator();
				    while(ip.hasNext() && access)
					    access = !containsIP((int[])ip.next(), requestIP);
			    }
		    } else {
			    Iterator ip = m_denyIPList.values().iterator();
			    while(ip.hasNext() && access)
				    access = !containsIP((int[])ip.next(), requestIP);
			    if(!access) {
				    ip = m_allowIPList.values().iterator();
				    while(ip.hasNext() && !access)
					    access = containsIP((int[])ip.next(), requestIP);   
			    }
		    }
	    } catch(Throwable t) {
		    // Any exception while matching denies access.
		    access = false;
	    }
	    return access;
    }
    
    /**
     * Domain checks are not supported; always returns false.
     */
    public boolean checkDomain(String requestDomain)	{
		return false;
	}

    public String toString() {
	String list = "";
	list += (m_checkAllowFirst ? " allow-first" : "deny-first");
	list += ("\nallow-list: " + getAllowIPList() );
	list += ("\n deny-list: " + getDenyIPList() );
	return (list);
    }

}
