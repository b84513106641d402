package org.util.ftp;

/**
 * Connection settings of an FTP client; subclasses open and close the session.
 */
public abstract class FTPClientInfo {
	private String host;
	private int port = 21;
	private String username;
	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public abstract void init() throws Exception;

	protected abstract boolean login() throws Exception;

	protected abstract void logout() throws Exception;
}
