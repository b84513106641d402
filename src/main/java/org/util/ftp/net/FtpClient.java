/*
 * Moves files between a local folder (clientDirectory) and one remote folder (serverDirectory)
 * through an Apache Commons Net FTPClient. init must run first, since it creates the FTPClient
 * that every other method uses. Each public transfer, listing or delete call opens its own
 * session: login connects and authenticates, the working directory is switched to serverDirectory
 * when that is set, the work is done, and logout runs in a finally block so the connection closes
 * even when a step throws. Local paths are built by appending names straight onto clientDirectory,
 * so that value needs a trailing separator.
 */
package org.util.ftp.net;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;
import org.util.file.FileUtil;
import org.util.ftp.FTPClientInfo;
import org.util.ftp.IFTPClient;
import org.util.ftp.IRemoteFileFilter;

public class FtpClient extends FTPClientInfo implements IFTPClient {
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Created in init and reused by every call; each operation connects and disconnects it again.
	 */
	private FTPClient client;
	private String serverDirectory;
	private String clientDirectory;

	public String getServerDirectory() {
		return serverDirectory;
	}

	public void setServerDirectory(String serverDirectory) {
		this.serverDirectory = serverDirectory;
	}

	public String getClientDirectory() {
		return clientDirectory;
	}

	public void setClientDirectory(String clientDirectory) {
		this.clientDirectory = clientDirectory;
	}

	@Override
	public void init() throws Exception {
		client = new FTPClient();
		//create folder (client)
		if (clientDirectory != null && !clientDirectory.trim().equals("")) {
			File dir = new File(clientDirectory);
			if (!dir.exists()) dir.mkdirs();
		}
	}

	@Override
	protected boolean login() throws Exception {
		logger.info("starting connect ftp-server");
		client.connect(getHost(), getPort());
		boolean login = client.login(getUsername(), getPassword());
		
		if(login) {
			logger.info("connected to ftp-server success");
			// files are sent byte for byte, not as text lines
			client.setFileType(FTP.BINARY_FILE_TYPE);
		}else{
			logger.info("connect to ftp-server failure");
			// A refused login throws with the server's reply text, so this method never returns
			// false.
			throw new Exception("connect to ftp-server failure: " + client.getReplyString().trim());
		}
		return login;
	}

	@Override
	protected void logout() throws Exception {
		// Skips logout when connect itself failed inside login, so the finally blocks do not fail
		// a second time.
		if(client.isConnected()) {
			client.logout();
			client.disconnect();
			logger.info("disconnected to ftp-server");
		}
	}

	@Override
	public void downloadFiles(IRemoteFileFilter filter, boolean isDelete) throws Exception {
		FileOutputStream fos = null;
		try {
			login();

			//move to folder want download
			if (serverDirectory != null && !serverDirectory.trim().equals("")) {
				if (!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			String[] fileNames = client.listNames();
			// listNames gives null when the listing fails, which is turned into an exception
			// carrying the server reply.
			if (fileNames == null) throw new Exception("Cannot list " + serverDirectory + ": " + client.getReplyString().trim());
			// Sorting makes files download in name order.
			Arrays.sort(fileNames);

			int i = 0;
			//download file
			for (String name : fileNames) {
				// The filter sees every remote name, including ones isPlainFileName later rejects.
				if (filter.accept(name)) {
					if (!isPlainFileName(name)) {
						logger.warn("Skipped file " + name + ": not a plain file name");
						continue;
					}
					// The path is plain concatenation: "/data/in/" + "a.txt" gives
					// "/data/in/a.txt", while "/data/in" + "a.txt" gives "/data/ina.txt".
					fos = new FileOutputStream(clientDirectory + name);
					boolean retrieved = client.retrieveFile(name, fos);
					fos.close();
					logger.info("Download file from " + serverDirectory + name + " completed");
					// Counts each accepted plain name whose stream was written, whether or not
					// retrieveFile reported success.
					i++;

					//flag check delete file from ftp-server after download?
					if (isDelete && retrieved) {
						// The remote file is deleted only once it was retrieved whole and the
						// local file closed.
						client.deleteFile(name);
						logger.info("Deleted file from " + serverDirectory + name);
					}
				}
			}

			logger.info("Downloaded (" + i + "/" + fileNames.length + ") files");
		}finally {
			// Closes the stream of a transfer that threw.
			if(fos != null) {
				fos.flush();
				fos.close();
			}

			logout();
		}
	}

	/**
	 * Accepts only a bare name, so clientDirectory + name stays inside clientDirectory: "a.txt"
	 * passes, while "../a.txt", "sub/a.txt", "sub\a.txt", "." and ".." fail; the getName check
	 * also rejects any other form the platform reads as a path.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	@Override
	public void downloadFiles(IRemoteFileFilter filter) throws Exception {
		 // Keeps every downloaded file on the server.
		 downloadFiles(filter, false);
	}

	@Override
	public void downloadFile(String fileName) throws Exception {
		downloadFiles(new IRemoteFileFilter() {
			@Override
			public boolean accept(Object obj) {
				// Exact, case-sensitive match on the remote name; nothing is deleted on the
				// server.
				return obj.equals(fileName);
			}
		});
	}

	@Override
	public void uploadFile(File file) throws Exception {
		FileInputStream fis = null;
		try {
			login();

			//move to folder want upload
			if (serverDirectory != null && !serverDirectory.trim().equals("")) {
				if (!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			//upload file
			fis = new FileInputStream(file);
			String filename = file.getName();
			// A refused store throws with the server reply instead of returning quietly.
			if (!client.storeFile(filename, fis)) throw new Exception("Upload file " + filename + " failed: " + client.getReplyString().trim());
			logger.info("Upload file " + filename + " to " + serverDirectory + " completed");
		} finally {
			if(fis != null) fis.close();

			logout();
		}
	}

	@Override
	public void uploadFiles(FileFilter filter, boolean isDelete) throws Exception {
		FileInputStream fis = null;
		try {
			login();

			//move to folder want upload
			if (serverDirectory != null && !serverDirectory.trim().equals("")) {
				if (!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			File folder = new File(clientDirectory);
			// A missing or non-directory clientDirectory uploads nothing and raises no error.
			if (folder.isDirectory()) {
				File[] list = folder.listFiles(filter);
				logger.info(list.length + " files to upload");

				for (File f : list) {
					//upload file
					fis = new FileInputStream(f);
					String filename = f.getName();
					// A false result from storeFile does not stop the loop; it only keeps the
					// local file from being deleted.
					boolean stored = client.storeFile(filename, fis);
					fis.close();
					logger.info("Upload file " + filename + " to " + serverDirectory + " completed");

					//flag check delete file from local-folder after upload?
					if (isDelete && stored) FileUtil.delete(clientDirectory + filename);
				}
			}
		} finally {
			if(fis != null) fis.close();

			logout();
		}
	}

	@Override
	public void uploadFiles(FileFilter filter, String dirBackup) throws Exception {
		FileInputStream fis = null;
		try {
			login();

			//move to folder want upload
			if (serverDirectory != null && !serverDirectory.trim().equals("")) {
				if (!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			File folder = new File(clientDirectory);
			if (folder.isDirectory()) {
				File[] list = folder.listFiles(filter);
				logger.info(list.length + " files to upload");

				for (File f : list) {
					//upload file
					fis = new FileInputStream(f);
					String filename = f.getName();
					// Remote files with the same name are handled by the server's store behaviour;
					// nothing here checks for them first.
					boolean stored = client.storeFile(filename, fis);
					fis.close();
					logger.info("Upload file " + filename + " to " + serverDirectory + " completed");
					// Only an uploaded file is moved to the backup folder; a failed one stays.
					if (stored) FileUtil.move(f, dirBackup);
				}
			}
		} finally {
			if(fis != null) fis.close();

			logout();
		}
	}

	@Override
	public boolean mkDir(String dir) throws Exception {
		try {
			login();

			if(serverDirectory != null && !serverDirectory.trim().equals("")) {
				if(!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			// The new directory is relative to the current working directory, and a refusal
			// returns false rather than throwing.
			boolean flag =  client.makeDirectory(dir);
			logger.info("Created " + serverDirectory + dir + " is "+flag);
			return flag;
		} finally {
			logout();
		}
	}

	@Override
	public List<String> listNames(IRemoteFileFilter filter) throws Exception {
		// The result is filled only after a successful listing; any exception leaves the caller
		// with nothing returned.
		List<String> result = new Vector<String>();
		logger.info("Get list of filename ");
		try {
			login();

			if(serverDirectory != null && !serverDirectory.trim().equals("")) {
				if(!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			String[] names = client.listNames();
			if (names == null) throw new Exception("Cannot list " + serverDirectory + ": " + client.getReplyString().trim());
			Arrays.sort(names);

			int i = 0;
			for (String s : names) {
				if(filter.accept(s)) {
					result.add(s);
					logger.info(serverDirectory + s);
					i++;
				}
			}
			// Logs how many of the listed names passed the filter, e.g. "Got (2/5) filename".
			logger.info("Got (" + i + "/" + names.length + ") filename");
		}finally {
			logout();
		}
		return result;
	}

	@Override
	public boolean delete(String filename) throws Exception {
		try{
			login();

			if(serverDirectory != null && !serverDirectory.trim().equals("")) {
				if(!client.printWorkingDirectory().equals(serverDirectory)) {
					if (!client.changeWorkingDirectory(serverDirectory)) throw new Exception("Cannot change to " + serverDirectory);
				}
			}

			// deleteFile returns false when the server refuses, such as for a missing file, and
			// that flag is passed back unchanged.
			boolean flag = client.deleteFile(filename);
			logger.info("Deleted " + serverDirectory + filename + " is "+flag);
			return flag;
		}finally {
			logout();
		}
	}
}
