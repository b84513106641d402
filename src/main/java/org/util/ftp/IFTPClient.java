package org.util.ftp;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public interface IFTPClient {
	public void init() throws Exception;

	public void downloadFiles(IRemoteFileFilter filter, boolean isDelete) throws Exception;

	public void downloadFiles(IRemoteFileFilter filter) throws Exception;

	public void downloadFile(String fileName) throws Exception;

	public void uploadFile(File file) throws Exception;

	public void uploadFiles(FileFilter filter, boolean isDelete) throws Exception;

	public void uploadFiles(FileFilter filter, String dirBackup) throws Exception;

	public boolean mkDir(String dir) throws Exception;

	public List<String> listNames(IRemoteFileFilter filter) throws Exception;

	public boolean delete(String filename) throws Exception;
}
