/*
 * Runs the updater's jobs against the working directory as the install folder: the connection test
 * through a stored proxy, applying a silent update already placed in the silent-update folder, and
 * fetching one from a TestServer. Before each test freshInstall moves any old silent-update folder
 * away, writes the jar named by Updater.FILENAME_JAR with content jar 1.0 and a config at version
 * 1.0, and clears the downloader that Updater keeps in static state. Proxy settings are stored
 * through ProxyConfig and outlast a test, so every connection test stores its own proxy first.
 */
package com.wellarel.fastdraw.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellarel.fastdraw.proxy.IProxyInfo;
import com.wellarel.fastdraw.proxy.ProxyConfig;
import com.wellarel.fastdraw.proxy.ProxyPromptTest;

/**
 * The updater's jobs as Updater joins them: the connection test, applying a downloaded silent
 * update and fetching the next one. The working folder (set in the build) is the install folder.
 */
public class UpdaterJobsTest {

	/**
	 * Paths.get("") resolves against the working directory, so the tests write into the folder the
	 * build runs them from.
	 */
	static final Path INSTALL = Paths.get("").toAbsolutePath();
	static final Path SILENT = INSTALL.resolve(Updater.LOCAL_DOWNLOAD_FOLDER);

	@BeforeEach
	public void freshInstall() throws Exception {
		// Moving the old folder into a new temporary directory means each test starts with no
		// silent-update folder; the tests that count its files depend on that.
		if (Files.exists(SILENT)) {
			FileUtil.move(SILENT.toFile(), Files.createTempDirectory("old").toFile());
		}
		Files.writeString(INSTALL.resolve(Updater.FILENAME_JAR), "jar 1.0");
		writeConfig("");
		// Updater holds the downloader statically; clearing it lets each fetch start a new one.
		Updater.setDownloader(null);
	}

	static void writeConfig(String extra) throws Exception {
		// Writes the config in Java's XML properties format at version 1.0; extra goes inside
		// properties, e.g. an updateServer entry.
		Files.writeString(INSTALL.resolve(Updater.APP_CONFIG_XML), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"currentVersion\">1.0</entry>" + extra + "</properties>");
	}

	static String currentVersion() {
		return new AppConfig(INSTALL.resolve(Updater.APP_CONFIG_XML).toString()).getCurrentRelease();
	}

	static byte[] updateXml(String version) {
		return ("<FastDrawUpdate><File name=\"FastDraw.zip\" version=\"" + version + "\"/></FastDrawUpdate>").getBytes();
	}

	static String md5(byte[] data) throws Exception {
		// Lower-case hex of the MD5 digest of the bytes, the text placed in the md5 file.
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
	}

	/** Places a silent update of version 1.1 in SilentUpdate/, with the given archive and md5. */
	static void downloaded(byte[] archive, String md5) throws Exception {
		// Leaves the three files a finished download leaves: the update XML naming version 1.1,
		// the archive and the md5 text.
		Files.createDirectories(SILENT);
		Files.write(SILENT.resolve(Updater.SILENT_UPDATE_XML), updateXml("1.1"));
		Files.write(SILENT.resolve(Updater.FILENAME_ARCHIVE), archive);
		Files.writeString(SILENT.resolve(Updater.FILENAME_MD5), md5);
	}

	static byte[] archive(String... entries) throws Exception {
		Path zip = Files.createTempFile("update", ".zip");
		// The zip is written to a temporary file and its bytes returned, so the same bytes can be
		// both stored and hashed.
		return Files.readAllBytes(FilesTest.zip(zip, entries).toPath());
	}

	/** Stores a proxy at the given address, as the proxy dialog does. */
	public static IProxyInfo storeProxy(String host, int port) {
		IProxyInfo proxy = ProxyConfig.getProxyInfo();
		// Deleting first keeps values stored by earlier tests from carrying over before host and
		// port are set.
		proxy.delete();
		proxy.setProxyHost(host);
		proxy.setProxyPort(String.valueOf(port));
		proxy.save();
		return proxy;
	}

	public static int closedPort() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so connections to it fail in these tests.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void connectionTestPassesThroughTheStoredProxyAndRemembersIt() throws Exception {
		try (TestServer server = new TestServer()) {
			server.files.put("/test/test.txt", "ok".getBytes());
			// The server's default handler serves by path, also for proxy-form requests, so used
			// as the proxy it answers /test/test.txt.
			IProxyInfo proxy = storeProxy(server.host(), server.port());
			assertTrue(HttpDownloader.TestServerConnection());
			assertTrue(proxy.getConnectedOnce());
		}
		// once a test has passed, the stored flag answers
		assertTrue(HttpDownloader.TestServerConnection());
	}

	@Test
	public void storedCredentialsAnswerTheProxyAloneNotTheServer() throws Exception {
		List<String> proxyAuthorization = new CopyOnWriteArrayList<String>();
		List<String> serverAuthorization = new CopyOnWriteArrayList<String>();
		// a proxy that asks for its credentials, then passes on the server's own challenge
		try (TestServer server = new TestServer(exchange -> {
			// Acts as a proxy: without Proxy-Authorization it answers 407 with Proxy-Authenticate,
			// with it 401 with WWW-Authenticate, so the client is challenged once by the proxy and
			// then by the server.
			String toProxy = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
			String toServer = exchange.getRequestHeaders().getFirst("Authorization");
			if (toProxy != null) {
				proxyAuthorization.add(toProxy);
			}
			if (toServer != null) {
				serverAuthorization.add(toServer);
			}
			exchange.getResponseHeaders().add(toProxy == null ? "Proxy-Authenticate" : "WWW-Authenticate", "Basic realm=\"test\"");
			exchange.sendResponseHeaders(toProxy == null ? 407 : 401, -1);
			exchange.close();
		})) {
			IProxyInfo proxy = storeProxy(server.host(), server.port());
			proxy.setProxyUser("user");
			proxy.setProxyPassword("secret");
			// Puts the stored user and password into effect before the connection test runs.
			proxy.applyProxySettings();
			// The test fails because the server part keeps answering 401; the lists then show the
			// proxy got Basic with user:secret in Base64 and the server never got an Authorization
			// header.
			assertFalse(HttpDownloader.TestServerConnection(null, false, false));
			assertTrue(proxyAuthorization.contains("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes())));
			assertEquals(List.of(), serverAuthorization);
		}
	}

	@Test
	public void connectionTestFailsWhenNothingAnswers() throws Exception {
		IProxyInfo proxy = storeProxy("localhost", closedPort());
		// Nothing answers, so the dialog opens; clicking Cancel from this thread lets
		// TestServerConnection return false without setting connectedOnce.
		Thread cancel = new Thread(() -> ProxyPromptTest.click(ProxyPromptTest.proxyDialog(), "Cancel"));
		cancel.start();
		assertFalse(HttpDownloader.TestServerConnection());
		cancel.join();
		assertFalse(proxy.getConnectedOnce());
	}

	@Test
	public void applyUnpacksUpdateWithMatchingMd5() throws Exception {
		byte[] zip = archive(Updater.FILENAME_JAR, "jar 1.1");
		downloaded(zip, md5(zip));

		// apply returns the handler, whose local version is read once the update has been applied.
		Updater.SilentUpdateHandler handler = new Updater().createSilentUpdateHandler().apply();

		assertEquals("jar 1.1", Files.readString(INSTALL.resolve(Updater.FILENAME_JAR)));
		// The replaced jar is kept under the backup folder inside the silent-update folder, and
		// the update XML is gone.
		assertEquals("jar 1.0", Files.readString(SILENT.resolve("backup").resolve(Updater.FILENAME_JAR)));
		assertFalse(Files.exists(SILENT.resolve(Updater.SILENT_UPDATE_XML)));
		assertEquals("1.1", currentVersion());
		assertEquals(new Version("1.1"), handler.getLocalVersion());
	}

	@Test
	public void applyDeletesUpdateWithWrongMd5() throws Exception {
		// The md5 of an empty array does not match the archive, so apply deletes everything in the
		// silent-update folder and the version stays 1.0.
		downloaded(archive(Updater.FILENAME_JAR, "jar 1.1"), md5(new byte[0]));

		new Updater().createSilentUpdateHandler().apply();

		assertEquals("jar 1.0", Files.readString(INSTALL.resolve(Updater.FILENAME_JAR)));
		assertEquals(0, SILENT.toFile().list().length);
		assertEquals("1.0", currentVersion());
	}

	@Test
	public void applyKeepsOldFilesWhenUnpackFails() throws Exception {
		// The ../outside.txt entry makes unpack fail; apply then shows a Message dialog naming
		// version 1.1, which the helper thread reads and closes.
		byte[] zip = archive(Updater.FILENAME_JAR, "jar 1.1", "../outside.txt", "x");
		downloaded(zip, md5(zip));
		String[] warning = new String[1];
		Thread dismiss = ProxyPromptTest.closeWhenShown("Message", warning);

		new Updater().createSilentUpdateHandler().apply();
		dismiss.join();

		assertTrue(warning[0].contains("version 1.1"));
		assertEquals("jar 1.0", Files.readString(INSTALL.resolve(Updater.FILENAME_JAR)));
		assertEquals("1.0", currentVersion());
		// Unlike a successful apply, the update XML is still there after a failed unpack.
		assertTrue(Files.exists(SILENT.resolve(Updater.SILENT_UPDATE_XML)));
	}

	@Test
	public void fetchDownloadsNewerVersionAndChecksMd5() throws Exception {
		try (TestServer server = new TestServer()) {
			// The updateServer folder is where fetchSilentUpdate for football is expected to find
			// the update XML, the archive and the md5 file.
			String folder = "http://localhost:" + server.port() + "/silentUpdates/FastDraw/football/";
			writeConfig("<entry key=\"updateServer\">" + folder + "</entry>");
			byte[] zip = archive(Updater.FILENAME_JAR, "jar 1.1");
			server.files.put("/silentUpdates/FastDraw/football/" + Updater.SILENT_UPDATE_XML, updateXml("1.1"));
			server.files.put("/silentUpdates/FastDraw/football/" + Updater.FILENAME_ARCHIVE, zip);
			server.files.put("/silentUpdates/FastDraw/football/" + Updater.FILENAME_MD5, md5(zip).getBytes());

			HttpDownloader downloader = new Updater().createSilentUpdateHandler().fetchSilentUpdate("football");
			// fetchSilentUpdate returns the HttpDownloader thread it started; join waits for the
			// download and the md5 check.
			downloader.join();
			assertArrayEquals(zip, Files.readAllBytes(SILENT.resolve(Updater.FILENAME_ARCHIVE)));
			assertTrue(Files.exists(SILENT.resolve(Updater.SILENT_UPDATE_XML)));

			// a download whose md5 does not match is deleted again
			Updater.setDownloader(null);
			// Only the served md5 changes, so the same archive now fails the check and the folder
			// is left empty.
			server.files.put("/silentUpdates/FastDraw/football/" + Updater.FILENAME_MD5, md5(new byte[0]).getBytes());
			new Updater().createSilentUpdateHandler().fetchSilentUpdate("football").join();
			assertEquals(0, SILENT.toFile().list().length);
		}
	}

	@Test
	public void progressFollowsTheBytesOfTheFileBeingDownloaded() throws Exception {
		CountDownLatch rest = new CountDownLatch(1);
		// sends the first half of the file, then the rest once the test has read the progress
		try (TestServer server = new TestServer(exchange -> {
			// A declared length of 2000 with only 1000 bytes sent first means progress must hold
			// at exactly 50 percent until the latch releases the rest.
			exchange.sendResponseHeaders(200, 2000);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[1000]);
				out.flush();
				rest.await(10, TimeUnit.SECONDS);
				out.write(new byte[1000]);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		})) {
			ArrayList<String> urls = new ArrayList<String>(List.of("http://localhost:" + server.port() + "/" + Updater.FILENAME_ARCHIVE));
			HttpDownloader downloader = new HttpDownloader(urls, Files.createTempDirectory("download") + File.separator);
			downloader.start();
			// Polls up to 100 times, 50 ms apart, for progress to reach 50 percent.
			for (int i = 0; i < 100 && downloader.getPercentComplete() < 50; i++) {
				Thread.sleep(50);
			}
			assertEquals(50, downloader.getPercentComplete(), 0.01);
			rest.countDown();
			downloader.join();
			// After join all 2000 bytes have been counted, so progress is 100 percent.
			assertEquals(100, downloader.getPercentComplete(), 0.01);
		}
	}

	@Test
	public void fetchSkipsVersionThatIsNotNewer() throws Exception {
		try (TestServer server = new TestServer()) {
			writeConfig("<entry key=\"updateServer\">http://localhost:" + server.port() + "/</entry>");
			// 1.0.0 equals the installed 1.0 because trailing zeros compare equal, so nothing is
			// newer: fetch returns null, writes nothing and stores no downloader.
			server.files.put("/" + Updater.SILENT_UPDATE_XML, updateXml("1.0.0"));
			server.files.put("/" + Updater.FILENAME_ARCHIVE, new byte[1]);

			assertNull(new Updater().createSilentUpdateHandler().fetchSilentUpdate("football"));
			assertEquals(0, SILENT.toFile().list().length);
			assertNull(Updater.getDownloader());
		}
	}
}
