/*
 * Contract for reading, writing and persisting proxy host, port and credential strings, a one-way
 * connected-once flag, and for pushing the stored values into the running JVM.
 */
package com.wellarel.fastdraw.proxy;

public interface IProxyInfo {
	
	public abstract void setProxyHost(String value);
	
	public abstract void setProxyPort(String value);
	
	public abstract void setProxyUser(String value);
	
	public abstract void setProxyPassword(String value);
	
	public abstract String getProxyHost();
	
	public abstract String getProxyPort();
	
	public abstract String getProxyUser();
	
	public abstract String getProxyPassword();
	
	public abstract boolean getConnectedOnce();
	
	/**
	 * Takes no argument, so the flag can only be raised here; delete is the only member that can
	 * reset it.
	 */
	public abstract void setConnectedOnce();
	
	public abstract void save();
	
	public abstract void delete();
	
	public abstract void applyProxySettings();

}
