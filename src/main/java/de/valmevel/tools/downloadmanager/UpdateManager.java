package de.valmevel.tools.downloadmanager;

import de.valmevel.tools.OSValidator;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * This class performs a check for available updates by parsing a text document on the internet.<br>
 * <br>
 * Notice that the text document must have the following structure: the first line contains the information necessary, separated by a Tabulator [\t], namely three integers (major, medium and minor version), the URL (HTTP address) of the update site and, optionally, the absolute path of the installation .exe-file. This path must end with ".exe". All following lines beginning with "###" will be ignored.<br>
 * <br>
 * If there are more lines, the will be displayed as additional information (e. g. bug-fixes etc.).
 * <br>
 */
public class UpdateManager {
	/**
	 * -1 marks a version part that was not read. The integrity check depends on this, so a
	 * published part of -1 would count as missing.
	 */
	private final int[] internal = new int[] { -1, -1, -1};
	private final int[] external = new int[] { -1, -1, -1};
	
	private String url = "";
	private String fileURL = "";
	
	private boolean connection = false;
	private boolean dataIntegrity = false;
	private boolean isNewerVersion = false;
	
	private String updateMessage = "";
	
	/**
	 * This method creates an UpdateManager instance.
	 * 
	 * @param major int major version of the internal system
	 * @param medium int medium version of the internal system
	 * @param minor int minor version of the internal system
	 * @param location String URL of the update file
	 */
	public UpdateManager(int major, int medium, int minor, String location) {
		this.internal[0] = major;
		this.internal[1] = medium;
		this.internal[2] = minor;
		
		// checkUpdates fills external, url, fileURL and updateMessage, so it must run before the
		// integrity check and the version comparison. It does blocking network I/O inside the
		// constructor.
		connection = checkUpdates(location);
		// This decides dataIntegrity alone and overwrites whatever checkUpdates set. The first
		// three fields may parse while the fourth is missing; url then stays empty and the data is
		// rejected.
		if(external[0] == -1 || external[1] == -1 || external[2] == -1 || url.length() == 0) {
			dataIntegrity = false;
		} else {
			dataIntegrity = true;
		}
		// Runs even when the data is invalid. Unread parts are -1, so with non-negative internal
		// versions this yields false.
		isNewerVersion = compareVersion();
	}
	
	/**
	 * Compares the current internal version with the external version.
	 * Returns true, if a newer version is available, otherwise false.
	 * 
	 * @return boolean
	 */
	private boolean compareVersion() {
		// The comparison is lexicographic by part. For example, 2.0.0 beats 1.9.9 and 1.5.0 beats
		// 1.4.2, but 1.4.2 against 1.4.2 gives false.
		if(external[0] > internal[0]) {
			return true;
		} else if (external[0] == internal[0]) {
			if(external[1] > internal[1]) {
				return true;
			} else if(external[1] == internal[1]) {
				if(external[2] > internal[2]) {
					return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * Reads the update file from the internet URL. Returns false only if the URL is malformed, otherwise true.
	 * 
	 * @param location
	 * @return boolean
	 */
	private boolean checkUpdates(String location) {
		// This local variable shadows the field, so the update-site address must be stored through
		// this.url.
		URL url = null;
		URLConnection urlConn = null;
		InputStreamReader inStream = null;
		BufferedReader buff = null;
		String updateInfo = "";
		String message = "";
		
		try {			   
			url = new URL(location);
			urlConn = url.openConnection();
			inStream = new InputStreamReader(urlConn.getInputStream());
			buff = new BufferedReader(inStream);
			// An empty document makes this null. The split below then throws a
			// NullPointerException, which is caught as a data error.
			updateInfo = buff.readLine();
			String nextLine; 
			while((nextLine = buff.readLine()) != null) {
				// Comment lines are dropped anywhere after the first line. Every kept line gets a
				// trailing newline.
				if(!nextLine.startsWith("###")) {
					message += nextLine + "\n";
				}
			}
			buff.close();
			String[] data = updateInfo.split("\t");
			// major version
			external[0] = Integer.parseInt(data[0]);
			// medium version
			external[1] = Integer.parseInt(data[1]);
			// minor version
			external[2] = Integer.parseInt(data[2]);
			// URL
			this.url = data[3];
			// The fifth field is optional and is kept only if it ends with ".exe". Otherwise
			// fileURL stays empty and the download dialog falls back to the plain message.
			if(data.length > 4 && data[4].endsWith(".exe")) {
				fileURL = data[4];
			}
			
			// This is only reached when the whole first line parsed, so a failed parse leaves the
			// message empty.
			this.updateMessage = message;

		} catch(MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch(IOException e) { 
			dataIntegrity = false;
		} catch(NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			dataIntegrity = false;
		}
		// IO failures also return true. An unreachable server is therefore reported as a data
		// error, not as a missing connection.
		return true;
	}
	
	/**
	 * Opens the URL of the update site.
	 * 
	 * @return boolean
	 */
	public boolean browseURL() {
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		    try {
		        URI uri = new URI(url);
		        desktop.browse(uri);
		        return true;
		    } catch (URISyntaxException e) {
		    	e.printStackTrace();
		        return false;
		    } catch (IOException e) {
		    	e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Opens the given url
	 * 
	 * @param url
	 * @return boolean
	 */
	public boolean browseURL(String url) {
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		    try {
		        URI uri = new URI(url);
		        desktop.browse(uri);
		        return true;
		    } catch (URISyntaxException e) {
		    	e.printStackTrace();
		        return false;
		    } catch (IOException e) {
		    	e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * This is false only when the location was a malformed URL.
	 */
	public boolean isConnection() {
		return connection;
	}

	public boolean isDataIntegrity() {
		return dataIntegrity;
	}

	public boolean isNewerVersion() {
		return isNewerVersion;
	}
	
	/**
	 * Returns the URL of the installation website
	 * 
	 * @return String
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Shows the result of the update check and, if the user agrees, opens the default browser with the URL of the installation download-site.
	 * 
	 * @param frame Component (e. g. JMainFrame)
	 * @param homepage String
	 */
	public void message(Component frame, String homepage) {
		if(!this.isConnection()) {
			JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht abgerufen werden.\n WeiterfÃ¼hrende Informationen finden Sie im Internet unter\n"+homepage, "Keine Verbindung", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} else if(!this.isDataIntegrity()) {
			int r = JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht ermittelt werden.\nWeiterfÃ¼hrende Informationen finden Sie im Internet unter\n"+homepage+"\n\nSoll diese Seite nun in Ihrem Browser aufgerufen werden?", "Fehler!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			// OK_OPTION and YES_OPTION share the same value, so this matches the Yes button.
			if(r == JOptionPane.OK_OPTION) {
				boolean success = this.browseURL(homepage); 
				if(!success) {
					JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter "+homepage+".");
				}
			}
		} else if(this.isNewerVersion()) {
			int r = 2;
			if(this.updateMessage.length() == 0) {
				r = JOptionPane.showConfirmDialog(frame, "Ein Programm-Update (Version "+external[0]+"."+external[1]+"."+external[2]+") ist verfÃ¼gbar.\nSoll die Update-Seite ("+getUrl()+")\nnun in Ihrem Browser aufgerufen werden?", "Update verfÃ¼gbar", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			} else {
				r = JOptionPane.showConfirmDialog(frame, "Ein Programm-Update (Version "+external[0]+"."+external[1]+"."+external[2]+") ist verfÃ¼gbar.\nSoll die Update-Seite ("+getUrl()+")\nnun in Ihrem Browser aufgerufen werden?\n\n"+this.updateMessage, "Update verfÃ¼gbar", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			}
			if(r == JOptionPane.OK_OPTION) {
				boolean success = this.browseURL();
				if(!success) {
					JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter\n"+getUrl()+".");
				}
			} 
		} else if(!this.isNewerVersion()) {
			JOptionPane.showMessageDialog(frame, "Die installierte Programmversion ist aktuell.");
		}
	}
	
	/**
	 * Performs an update check, shows the update message with more information, if necessary. 
	 * The user can choose to load the release notes by opening the system's default browser.
	 * If he wants to download the installer, the specified DownloadManager will be called.
	 * <br>
	 * If a MAC OSX machine is detected, this method will show an update message and open the update URL in the default browser.
	 * 
	 * @param frame Component (e. g. JMainFrame)
	 * @param homepage String
	 * @param di DownloadInterface
	 */
	public void message(Component frame, String homepage, DownloadInterface di) {
		// Without an installer path or a callback, and always on macOS, only the browser-based
		// dialog is offered.
		if(fileURL.length() == 0 || di == null || OSValidator.isMac()) {
			message(frame, homepage);
			return;
		}
		
		if(!this.isConnection()) {
			JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht abgerufen werden.\n WeiterfÃ¼hrende Informationen finden Sie im Internet unter\n"+homepage, "Keine Verbindung", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} else if(!this.isDataIntegrity()) { 
			int r = JOptionPane.showConfirmDialog(frame, "Die Update-Informationen konnten nicht ermittelt werden.\nWeiterfÃ¼hrende Informationen finden Sie im Internet unter\n"+homepage+"\n\nSoll diese Seite nun in Ihrem Browser aufgerufen werden?", "Fehler!", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if(r == JOptionPane.OK_OPTION) {
				boolean success = this.browseURL(homepage); 
				if(!success) {
					JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter "+homepage+".");
				}
			}
		} else if(this.isNewerVersion()) {
			Object[] options = {"Homepage", "Laden", "Laden & Installieren"};
			// The default 0 means Homepage. On systems other than Windows and macOS the browser
			// opens without asking.
			int r = 0;
			if(OSValidator.isWindows()) {
				r = JOptionPane.showOptionDialog(frame, "Ein Programm-Update (Version "+external[0]+"."+external[1]+"."+external[2]+") ist verfÃ¼gbar.\nWas mÃ¶chten Sie tun?\n\n"+this.updateMessage, "Update verfÃ¼gbar", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			}
			// r is the index into options. Closing the dialog returns -1, which matches no branch,
			// so nothing happens.
			if(r == 0) {
				boolean success = this.browseURL();
				if(!success) {
					JOptionPane.showMessageDialog(frame, "Der Browser konnte nicht gestartet werden.\nDas Update finden Sie unter\n"+getUrl()+".");
				}
			} else if(r == 1) {
				// Only a folder is chosen here; the target path is passed as the DownloadManager's
				// third argument.
				JFileChooser chooser = new JFileChooser(FileSystemView.getFileSystemView().getDefaultDirectory().toString());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = chooser.showSaveDialog(frame);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					String path = chooser.getSelectedFile().toString();
					DownloadManager manager = new DownloadManager(this.fileURL, di, path);
					manager.setVisible(true);
				}
			} else if(r == 2) {
				// Passes an empty path, unlike the plain download, which passes the chosen folder.
				DownloadManager manager = new DownloadManager(this.fileURL, di, "");
				manager.setVisible(true);
			}
		} else if(!this.isNewerVersion()) {
			JOptionPane.showMessageDialog(frame, "Die installierte Programmversion ist aktuell.");
		}
	}
}
