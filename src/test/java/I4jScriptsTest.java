/*
 * Runs FastDraw's install4j scripts one at a time through InstallerStandIn.run, which loads
 * I4jScript_Internal_n by number and evaluates it against a context whose variables are kept in a
 * map, then checks what each script returns. Each test builds its own InstallerStandIn over a
 * folder under the JUnit temporary directory and sets the context variables the scripts read
 * before running them. Scripts share state only through those variables, so a test must store a
 * value such as updateDescriptorEntry before it runs the scripts that read it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.wellarel.fastdraw.proxy.ProxyPromptTest;
import com.wellarel.fastdraw.updater.TestServer;

/**
 * The install4j scripts, evaluated through Script.evaluate with the installer stand-in's context.
 */
public class I4jScriptsTest {

	/**
	 * JUnit makes a new temporary folder for each test and removes it afterwards, so installations
	 * and templates never carry over from one test to the next.
	 */
	@TempDir
	Path dir;

	/** A folder that holds an installation of the given name, as install4j registers it. */
	Path installation(String name) throws Exception {
		// Creating the .install4j folder and taking its parent yields the installation folder
		// itself, e.g. dir/FastDraw Soccer; the applicationName written next is the name the
		// refusal message below is expected to quote.
		Path folder = Files.createDirectories(dir.resolve(name).resolve(".install4j")).getParent();
		Files.writeString(folder.resolve(".install4j/i4jparams.conf"),
				"<config><general applicationName=\"" + name + "\" applicationId=\"1234-5678\" applicationVersion=\"1.0\"/></config>");
		return folder;
	}

	@Test
	public void directoryCheckRefusesAnotherSport() throws Exception {
		// In a bare temporary folder with nothing registered, scripts 65 and 64 both return true,
		// the cases InstallerStandIn.main labels as no application registered and folder accepted.
		InstallerStandIn plain = new InstallerStandIn(dir.toFile(), "Football", false);
		assertEquals(Boolean.TRUE, plain.run(65));
		assertEquals(Boolean.TRUE, plain.run(64));

		File soccer = installation("FastDraw Soccer").toFile();
		String[] error = new String[1];
		// The refusal opens a dialog titled Setup that would block the script, so this thread
		// waits for it, copies its text into error[0] and closes it; the join below makes sure the
		// text is there before it is checked.
		Thread dismiss = ProxyPromptTest.closeWhenShown("Setup", error);
		InstallerStandIn football = new InstallerStandIn(soccer, "Football", false);
		assertEquals(Boolean.FALSE, football.run(65));
		assertEquals(Boolean.FALSE, football.run(64));
		dismiss.join();
		assertTrue(error[0].contains("contains FastDraw Soccer"), error[0]);

		// The same Soccer folder is accepted once the sport matches, and a folder registered as
		// plain FastDraw is accepted for Soccer as well.
		assertEquals(Boolean.TRUE, new InstallerStandIn(soccer, "Soccer", false).run(64));
		assertEquals(Boolean.TRUE, new InstallerStandIn(installation("FastDraw").toFile(), "Soccer", false).run(64));
	}

	@Test
	public void customTemplatesMoveIntoInstallFolderAndBack() throws Exception {
		Path templates = dir.resolve("home/FastDraw/Playbook Templates");
		// Creating Kept inside the install folder's Playbook Templates and climbing two parents
		// gives dir/install, so Kept already exists on both sides before anything moves.
		Path install = Files.createDirectories(dir.resolve("install/Playbook Templates/Kept")).getParent().getParent();
		for (String name : new String[] {"Plain", "Spread", "Trips", "Kept"}) {
			Files.createDirectories(templates.resolve(name));
		}
		Files.writeString(templates.resolve("Spread/play.tpl"), "spread");
		InstallerStandIn installer = new InstallerStandIn(install.toFile(), "Football", false);
		// Overriding sys.userHome points the scripts at dir/home, whose FastDraw/Playbook
		// Templates folder holds the four template folders made above.
		installer.context.setVariable("sys.userHome", dir.resolve("home").toString());

		// After script 73, Spread and Trips are in the install folder and gone from home, while
		// Plain and Kept are still at home, Kept because the install folder already had one.
		assertEquals(Boolean.TRUE, installer.run(73));
		assertEquals("spread", Files.readString(install.resolve("Playbook Templates/Spread/play.tpl")));
		assertTrue(Files.exists(install.resolve("Playbook Templates/Trips")));
		assertFalse(Files.exists(templates.resolve("Spread")));
		assertTrue(Files.exists(templates.resolve("Plain")));
		assertTrue(Files.exists(templates.resolve("Kept")));

		// Script 72 reverses the move: Spread and Trips are back at home and the install folder
		// keeps only its own Kept.
		installer.run(72);
		assertEquals("spread", Files.readString(templates.resolve("Spread/play.tpl")));
		assertTrue(Files.exists(templates.resolve("Trips")));
		assertFalse(Files.exists(install.resolve("Playbook Templates/Spread")));
		assertTrue(Files.exists(install.resolve("Playbook Templates/Kept")));
	}

	@Test
	public void launchOnlyForAttendedRunWithLaunchApp() throws Exception {
		// All four combinations are tried, and only an attended run with launchApp true may return
		// true.
		for (boolean unattended : new boolean[] {false, true}) {
			for (boolean launchApp : new boolean[] {false, true}) {
				InstallerStandIn installer = new InstallerStandIn(dir.toFile(), "Football", unattended);
				installer.context.setVariable("launchApp", launchApp);
				assertEquals(!unattended && launchApp, installer.run(74));
			}
		}
	}

	@Test
	public void updateDetailsComeFromTheParsedEntry() throws Exception {
		try (TestServer server = new TestServer()) {
			// One entry, for version 2.0, of 2097152 bytes, which script 78 is expected to show as
			// 2097152 / 1024 / 1024 = 2.0 MB; with baseUrl empty, the URL expected below is the
			// descriptor's folder plus fileName.
			server.files.put("/updates.xml", ("<updateDescriptor baseUrl=\"\"><entry targetMediaFileId=\"8\" updatableVersionMin=\"\""
					+ " updatableVersionMax=\"\" fileName=\"FastDraw_2_0.zip\" newVersion=\"2.0\" newMediaFileId=\"8\" fileSize=\"2097152\""
					+ " bundledJre=\"\" archive=\"true\"><comment>New templates</comment></entry></updateDescriptor>").getBytes());
			InstallerStandIn installer = new InstallerStandIn(dir.toFile(), "Football", false);
			String url = "http://localhost:" + server.port() + "/updates.xml";
			installer.context.setVariable("updateDescriptor",
					InstallerStandIn.withPossibleEntry(UpdateChecker.getUpdateDescriptor(url, ApplicationDisplayMode.UNATTENDED), "1.0"));

			// The entry from script 75 is stored back as updateDescriptorEntry, as
			// InstallerStandIn.main does, because the scripts that follow read it from that
			// variable.
			UpdateDescriptorEntry entry = (UpdateDescriptorEntry) installer.run(75);
			installer.context.setVariable("updateDescriptorEntry", entry);
			assertEquals(Boolean.TRUE, installer.run(76));
			assertEquals(Boolean.TRUE, installer.run(83));
			assertEquals("2.0", installer.run(77));
			assertEquals("2.0 MB", installer.run(78));
			assertEquals("New templates", installer.run(79));
			assertEquals("http://localhost:" + server.port() + "/FastDraw_2_0.zip", installer.run(81));
			assertEquals(Boolean.TRUE, installer.run(82));
			assertEquals("FastDraw_2_0.zip", installer.run(84));

			// With no entry stored, script 76 must report that no update is available.
			installer.context.setVariable("updateDescriptorEntry", null);
			assertEquals(Boolean.FALSE, installer.run(76));
		}
	}
}
