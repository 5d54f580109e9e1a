/*
 * Stores proxy settings as strings in the user preferences node for this package and copies them
 * into JVM system properties on request. getProxyInfo hands out one eagerly created instance, so
 * every caller reads and writes the same node. Setters change the node at once, and save flushes
 * it to the backing store. Stored values affect connections only after applyProxySettings runs.
 */
package com.wellarel.fastdraw.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.prefs.Preferences;

public class ProxyConfig implements IProxyInfo {

	private Preferences prefs;
	/**
	 * Created at class load; the private constructor makes this the only instance.
	 */
	private static final IProxyInfo proxy = new ProxyConfig();

	private ProxyConfig() {
		super();
		prefs = Preferences.userNodeForPackage(this.getClass());
	}

	public static IProxyInfo getProxyInfo() {
		return proxy;
	}

	@Override
	public void save() {
		try {
			// A failing flush is printed and swallowed, so save never throws.
			prefs.flush();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void delete() {
		// Removes only the keys this class writes; the preferences node itself stays.
		prefs.remove("http.proxyHost");
		prefs.remove("http.proxyPort");
		prefs.remove("http.proxyUser");
		prefs.remove("http.proxyPassword");
		prefs.remove("isConnectedOnce");
	}

	@Override
	public void setProxyHost(String value) {
		prefs.put("http.proxyHost", value);
	}

	@Override
	public String getProxyHost() {
		return prefs.get("http.proxyHost", null);
	}

	@Override
	public void setProxyPort(String value) {
		prefs.put("http.proxyPort", value);
	}

	@Override
	public String getProxyPort() {
		return prefs.get("http.proxyPort", null);
	}

	@Override
	public void setProxyUser(String value) {
		prefs.put("http.proxyUser", value);
	}

	@Override
	public String getProxyUser() {
		return prefs.get("http.proxyUser", null);
	}

	@Override
	public void setProxyPassword(String value) {
		prefs.put("http.proxyPassword", value);
	}

	@Override
	public String getProxyPassword() {
		return prefs.get("http.proxyPassword", null);
	}

	@Override
	public boolean getConnectedOnce() {
		// A missing key, or any value other than exactly Y, reads as false.
		return prefs.get("isConnectedOnce", "N").equals("Y");
	}

	@Override
	public void setConnectedOnce() {
		prefs.put("isConnectedOnce", "Y");
	}

	@Override
	public void applyProxySettings() {

		if (this.getProxyHost() != null) {
			System.setProperty("http.proxyHost", this.getProxyHost());
			System.setProperty("https.proxyHost", this.getProxyHost());
		}

		if (this.getProxyPort() != null) {
			System.setProperty("http.proxyPort", this.getProxyPort());
			System.setProperty("https.proxyPort", this.getProxyPort());
		}

		// Credentials are applied only for a non-empty user; an empty user leaves any user
		// properties and authenticator from an earlier call in place.
		if (this.getProxyUser() != null && !this.getProxyUser().equals("")) {
			System.setProperty("http.proxyUser", this.getProxyUser());
			System.setProperty("https.proxyUser", this.getProxyUser());

			if (this.getProxyPassword() != null) {
				System.setProperty("http.proxyPassword", this.getProxyPassword());
				System.setProperty("https.proxyPassword", this.getProxyPassword());
			}

			// Installs a process-wide default authenticator that reads user and password from
			// preferences on every proxy challenge, so later setter calls change what it answers. It
			// answers no other server, and nothing once delete has removed the stored password.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY || getProxyPassword() == null) {
						return null;
					}
					return new PasswordAuthentication(getProxyUser(), getProxyPassword().toCharArray());
				}
			});
		}
	}
}
