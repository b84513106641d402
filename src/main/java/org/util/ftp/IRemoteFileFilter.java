package org.util.ftp;

/**
 * Chooses remote files by the name the server lists.
 */
public interface IRemoteFileFilter {
	public boolean accept(Object obj);
}
