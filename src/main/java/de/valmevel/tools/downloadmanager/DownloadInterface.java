/*
 * Callback contract with a single method that receives a file URL to download.
 */
package de.valmevel.tools.downloadmanager;

public interface DownloadInterface {
	public void startDownload(String fileURL);
}
