/*
 * Tests UpdateManager and DownloadManager with file URIs from a temporary folder instead of a web
 * server. info writes an update document: one line holding the version with its dots turned into
 * tabs, a web page URL and the installer URL, then a comment block. The UpdateManager constructor
 * takes the running version as three numbers and the document URI, and its flags report whether
 * the document was read, whether it was well formed and whether it names a newer version.
 */
package de.valmevel.tools.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Update-Prüfung: liest das Update-Dokument, vergleicht die Versionen, lädt das
 * Installationsprogramm und übergibt die Datei (Job 20).
 */
public class UpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File info(String version, String installer) throws Exception {
		File doc = tmp.newFile();
		// E.g. "1.2.0" becomes "1\t2\t0\t<page>\t<installer>".
		Files.write(doc.toPath(), (version.replace('.', '\t') + "\thttps://www.et-auswertung.example/et66r.html\t" + installer
				+ "\n### Kommentar\nFehler behoben\n").getBytes());
		return doc;
	}

	@Test
	public void newerVersionIsDownloadedAndHandedOn() throws Exception {
		File setup = tmp.newFile("setup.exe");
		Files.write(setup.toPath(), new byte[] { 1, 2, 3, 4 });
		// Running 1.1.6 against 1.2.0 must count as newer; getUrl gives the web page, not the
		// installer.
		UpdateManager um = new UpdateManager(1, 1, 6, info("1.2.0", setup.toURI().toString()).toURI().toString());
		assertTrue(um.isConnection());
		assertTrue(um.isDataIntegrity());
		assertTrue(um.isNewerVersion());
		assertEquals("https://www.et-auswertung.example/et66r.html", um.getUrl());

		BlockingQueue<String> handed = new ArrayBlockingQueue<String>(1);
		File folder = tmp.newFolder();
		// The callback puts the local path in the queue; poll gives null after 20 seconds, and new
		// File(null) then throws.
		new DownloadManager(setup.toURI().toString(), handed::add, folder.getPath());
		File local = new File(handed.poll(20, TimeUnit.SECONDS));
		// The download must land directly in the folder with the same four bytes.
		assertEquals(folder, local.getParentFile());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void sameOrOlderVersionAndBrokenDocument() throws Exception {
		// The same version and an older one, 1.9.9 against 2.0.0, both count as not newer.
		assertFalse(new UpdateManager(1, 1, 6, info("1.1.6", "").toURI().toString()).isNewerVersion());
		assertFalse(new UpdateManager(2, 0, 0, info("1.9.9", "").toURI().toString()).isNewerVersion());
		// An empty file can be read but is not well formed, as is "1.x.0"; "keine-url" cannot even
		// be read.
		UpdateManager broken = new UpdateManager(1, 1, 6, tmp.newFile().toURI().toString());
		assertTrue(broken.isConnection());
		assertFalse(broken.isDataIntegrity());
		assertFalse(new UpdateManager(1, 1, 6, info("1.x.0", "").toURI().toString()).isDataIntegrity());
		assertFalse(new UpdateManager(1, 1, 6, "keine-url").isConnection());
	}
}
