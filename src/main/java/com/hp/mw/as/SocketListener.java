/*
 * Declares a listener's socket settings: ports and bind addresses set as strings and read singly
 * or whole, backlog, socket timeout, container name and readiness.
 */
package com.hp.mw.as;

public interface SocketListener extends Listener {
	public int getPort();
	public String getPorts();
	public void setPorts(String ports);
	public String getBindAddress();
	public String getBindAddresses();
	public void setBindAddresses(String bindAddresses);
	public int getBacklog();
	public void setBacklog(int backlog);
	public String getSocketSoTimeout();
	public void setSocketSoTimeout(String socketSoTimeout);
	public String getContainer();
	public void setContainer(String container);
	public boolean isReady();
}
