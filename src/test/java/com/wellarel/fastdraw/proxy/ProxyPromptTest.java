/*
 * Drives the proxy settings dialog that HttpDownloader.TestServerConnection opens when it cannot
 * connect, acting from the test thread while the connection test runs on a thread of its own. The
 * static helpers poll Window.getWindows for a showing JDialog by title, walk its component tree
 * for labels, text fields and buttons, and queue clicks on the Swing event thread; UpdaterJobsTest
 * and I4jScriptsTest use them too. Each test stores a proxy on a port where nothing listens so
 * that the dialog appears, then acts on it and checks the stored proxy and the connection result.
 */
package com.wellarel.fastdraw.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.wellarel.fastdraw.updater.HttpDownloader;
import com.wellarel.fastdraw.updater.TestServer;
import com.wellarel.fastdraw.updater.UpdaterJobsTest;

/**
 * The proxy dialog as the failed connection test opens it, driven as a user would.
 */
public class ProxyPromptTest {

	/** Waits for a showing dialog with the given title. */
	public static JDialog waitForDialog(String title) {
		// Up to 200 polls with 50 ms sleeps, so a dialog has about ten seconds to appear before
		// the AssertionError.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	public static JDialog proxyDialog() {
		return waitForDialog("FastDraw - Proxy Server Information");
	}

	/**
	 * A depth-first walk that adds matches in tree order and also searches inside a matching
	 * container; fields relies on that order to pick host, port, user and password by index.
	 */
	static <T> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	/** The text that a message dialog shows. */
	public static String message(JDialog dialog) {
		StringBuilder text = new StringBuilder();
		// Each label or text component adds its text on its own line, in tree order, so callers
		// check with contains rather than equality.
		for (JComponent c : find(dialog, JComponent.class, new ArrayList<JComponent>())) {
			if (c instanceof JLabel) {
				text.append(((JLabel) c).getText()).append('\n');
			} else if (c instanceof JTextComponent) {
				text.append(((JTextComponent) c).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/** Starts a thread that waits for the dialog of the given title, keeps its text in text[0] and closes it. */
	public static Thread closeWhenShown(String title, String[] text) {
		// The thread is started before the action that opens the dialog, since that action may
		// block on a modal dialog; callers join it before reading text[0].
		Thread close = new Thread(() -> {
			JDialog dialog = waitForDialog(title);
			text[0] = message(dialog);
			dialog.dispose();
		});
		close.start();
		return close;
	}

	/** The host, port, user and password fields, in that order. */
	static List<JTextField> fields(JDialog dialog) {
		return find(dialog, JTextField.class, new ArrayList<JTextField>());
	}

	public static void click(JDialog dialog, String text) {
		for (AbstractButton button : find(dialog, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(button.getText())) {
				// doClick is queued on the event thread and the method returns at once, because a
				// click that opens a modal dialog would otherwise hold up the caller; only the
				// first button with matching text is clicked.
				SwingUtilities.invokeLater(button::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Runs the connection test, which opens the dialog, and returns its result holder. */
	static Thread connectionTest(AtomicBoolean result) {
		// The connection test blocks while the modal dialog is open, so it runs here on its own
		// thread and hands its result back through the AtomicBoolean.
		Thread test = new Thread(() -> result.set(HttpDownloader.TestServerConnection()));
		test.start();
		return test;
	}

	@Test
	public void saveWithEmptyFieldShowsRequiredThenGoodValuesAreStoredAndTested() throws Exception {
		try (TestServer server = new TestServer()) {
			server.files.put("/test/test.txt", "ok".getBytes());
			// A proxy on a port nothing listens on makes the first connection attempt fail, which
			// is what opens the dialog.
			IProxyInfo proxy = UpdaterJobsTest.storeProxy(server.host(), UpdaterJobsTest.closedPort());
			AtomicBoolean connected = new AtomicBoolean();
			Thread test = connectionTest(connected);

			JDialog dialog = proxyDialog();
			assertEquals(server.host(), fields(dialog).get(0).getText());
			// invokeAndWait clears the port field on the event thread and returns only once that
			// is done, so Save sees the empty field.
			SwingUtilities.invokeAndWait(() -> fields(dialog).get(1).setText(""));
			String[] required = new String[1];
			Thread close = closeWhenShown("Message", required);
			click(dialog, "Save");
			// Joining here makes sure the Port is Required message has been read and closed before
			// the port is filled in.
			close.join();
			assertTrue(required[0].contains("Proxy Port is Required."));

			SwingUtilities.invokeAndWait(() -> fields(dialog).get(1).setText(String.valueOf(server.port())));
			click(dialog, "Save");
			// With a valid port the test passes through the server's proxy form and returns; the
			// 10 second limit keeps a stuck dialog from holding the test forever.
			test.join(10000);

			assertFalse(dialog.isShowing());
			assertTrue(connected.get());
			// Save stored the server's port, and the passed test set the connectedOnce flag.
			assertEquals(String.valueOf(server.port()), proxy.getProxyPort());
			assertTrue(proxy.getConnectedOnce());
		}
	}

	@Test
	public void deleteRemovesTheStoredValues() throws Exception {
		IProxyInfo proxy = UpdaterJobsTest.storeProxy("localhost", UpdaterJobsTest.closedPort());
		// Starting at true shows that the test thread really set false rather than leaving the
		// initial value.
		AtomicBoolean connected = new AtomicBoolean(true);
		Thread test = connectionTest(connected);

		click(proxyDialog(), "Delete");
		test.join(10000);

		assertFalse(connected.get());
		assertNull(proxy.getProxyHost());
		assertNull(proxy.getProxyPort());
	}
}
