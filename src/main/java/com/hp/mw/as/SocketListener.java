package com.hp.mw.as;

/**
 * Ports, bind addresses and socket timeout are configured as strings. Only getPort and getBacklog
 * return ints.
 */
public interface SocketListener extends Listener {
	public int getPort();
	public java.lang.String getPorts();
	public void setPorts(java.lang.String n);
	public java.lang.String getBindAddress();
	public java.lang.String getBindAddresses();
	public void setBindAddresses(java.lang.String n);
	public int getBacklog();
	public void setBacklog(int num);
	public java.lang.String getSocketSoTimeout();
	public void setSocketSoTimeout(java.lang.String n);
	public java.lang.String getContainer();
	public void setContainer(java.lang.String n);
	public boolean isReady();
}
