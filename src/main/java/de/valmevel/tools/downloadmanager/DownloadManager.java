/*
 * Window that downloads a URL into a file on a background thread and shows progress in percent. On
 * the event thread it then closes itself and either passes the local path to the DownloadInterface
 * or shows an error message. The download writes the bar only through invokeLater, so all Swing
 * changes stay on the event thread.
 */
package de.valmevel.tools.downloadmanager;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Fenster, das eine Datei mit Fortschrittsanzeige herunterlädt und die lokale
 * Datei anschließend an {@link DownloadInterface#startDownload(String)} übergibt.
 */
public class DownloadManager extends JFrame {

	private static final long serialVersionUID = -3417253640851829364L;

	private final JProgressBar progress = new JProgressBar(0, 100);

	/**
	 * @param fileURL Adresse der Datei
	 * @param di Empfänger der heruntergeladenen Datei
	 * @param folder Zielordner, "" für einen temporären Ordner
	 */
	public DownloadManager(final String fileURL, final DownloadInterface di, final String folder) {
		setTitle("Download");
		JLabel label = new JLabel("Die Datei " + fileURL + " wird heruntergeladen...");
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		progress.setStringPainted(true);
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(progress, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);

		// The transfer runs off the event thread, so the window stays responsive.
		new Thread() {
			@Override
			public void run() {
				try {
					final File file = download(fileURL, folder);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dispose();
							di.startDownload(file.getAbsolutePath());
						}
					});
				} catch (final IOException e) {
					e.printStackTrace();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dispose();
							JOptionPane.showMessageDialog(null, "Der Download ist fehlgeschlagen.\n" + e.getLocalizedMessage(),
									"Download", JOptionPane.ERROR_MESSAGE);
						}
					});
				}
			}
		}.start();
	}

	private File download(String fileURL, String folder) throws IOException {
		URLConnection con = new URL(fileURL).openConnection();
		// The file keeps the last segment of the URL path, e.g. /files/setup.zip gives setup.zip,
		// and an existing file of that name is overwritten.
		String name = new File(con.getURL().getPath()).getName();
		File dir = folder.length() == 0 ? new File(System.getProperty("java.io.tmpdir")) : new File(folder);
		File file = new File(dir, name);
		// The length is -1 when the server sends none; then the bar is never updated.
		long length = con.getContentLengthLong();
		try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				if (length > 0) {
					// Computed in long so that large files do not overflow; e.g. 4096 of 16384
					// bytes gives 25.
					final int percent = (int) (100 * done / length);
					SwingUtilities.invokeLater(() -> progress.setValue(percent));
				}
			}
		}
		return file;
	}
}
