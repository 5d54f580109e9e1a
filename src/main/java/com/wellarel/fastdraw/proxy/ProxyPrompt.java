/*
 * Modal Swing dialog that lets the user enter, save, test or delete the proxy settings held by the
 * shared ProxyConfig instance. The constructor builds a fixed-position form, fills it from stored
 * values and shows it; because the dialog is modal, construction blocks until it is disposed. Save
 * checks that host and port are present, writes and flushes the values, then runs a connection
 * test through HttpDownloader and closes only if the test succeeds. Delete removes the stored keys
 * and closes; Cancel just closes.
 */
package com.wellarel.fastdraw.proxy;

import com.wellarel.fastdraw.updater.HttpDownloader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog for entering the proxy server settings.
 */
public class ProxyPrompt extends JDialog {
	private JLabel lblInfo;
	private JLabel lblProxyHost;
	private JLabel lblProxyPort;
	private JLabel lblProxyUser;
	private JLabel lblProxyPassword;
	private JTextField txtProxyHost;
	private JTextField txtProxyPort;
	private JTextField txtProxyUser;
	private JTextField txtProxyPassword;
	private JButton btnOK;
	private JButton btnCancel;
	private JButton btnDelete;
	private JPanel contentPane;

	public ProxyPrompt() {
		super();
		// Modality must be set before setVisible below, which then blocks the constructor until
		// dispose is called.
		setModal(true);
		create();
		this.setVisible(true);
	}

	/**
	 * Builds all of the forms components and sets any properties of those
	 * components.
	 */
	private void create() {

		// Construct the various objects but don't lay them out yet.
		lblInfo = new JLabel();
		lblProxyHost = new JLabel("Proxy Address");
		lblProxyPort = new JLabel("Proxy Port No.");
		lblProxyUser = new JLabel("Username");
		lblProxyPassword = new JLabel("Password");

		lblInfo.setText("<HTML><B>FastDraw needs to communicate to the internet"
				+ " and we have detected that you may be using a proxy server to access the internet."
				+ "<Br><Br> If you are using a proxy server, complete the information below."
				+ " If you are unsure, contact your IT Department."
				+ " If your proxy server does not require a username or password, leave them empty.</B></HTML>");

		txtProxyHost = new JTextField();
		txtProxyPort = new JTextField();
		txtProxyUser = new JTextField();
		// Declared as a JTextField but built as a password field so typed characters are masked;
		// its text is later read through getText.
		txtProxyPassword = new JPasswordField();

		btnOK = new JButton("Save");
		btnDelete = new JButton("Delete");
		btnCancel = new JButton("Cancel");

		// Attach the various event handlers.

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed(e);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete_actionPerformed(e);
			}
		});
		
		// Create the contentPane using absolute layout.
		contentPane = (JPanel)getContentPane();
		// With a null layout nothing is placed automatically, so every component needs explicit
		// bounds, which addComponent sets.
		contentPane.setLayout(null);
		
		// Now position and size the various components in the contentPane.
		
		int col1Left = 20;
		int col2Left = 120;
		int rowHeight = 18;
		
		int infoTop = 10;
		int infoHeight = 120;
		
		// Worked layout: tableTop = 10 + 120 + 10 = 140, buttonTop = 240, formHeight = 240 + 25 +
		// 50 = 315, so the four rows sit at y 150, 170, 190 and 210.
		int tableTop = infoTop + infoHeight + 10;
		
		int buttonTop = tableTop + 100;
		int buttonHeight = 25;
		
		int formWidth = 450;
		int formHeight = buttonTop + buttonHeight + 50;

		addComponent(contentPane, lblInfo, 25, infoTop, 400, infoHeight);
		
		addComponent(contentPane, lblProxyHost, col1Left, tableTop + 10, 100, rowHeight);
		addComponent(contentPane, lblProxyPort, col1Left, tableTop + 30, 100, rowHeight);
		addComponent(contentPane, lblProxyUser, col1Left, tableTop + 50, 100, rowHeight);
		addComponent(contentPane, lblProxyPassword, col1Left, tableTop + 70, 100, rowHeight);
		
		addComponent(contentPane, txtProxyHost, col2Left, tableTop + 10, 300, rowHeight);
		addComponent(contentPane, txtProxyPort, col2Left, tableTop + 30, 50, rowHeight);
		addComponent(contentPane, txtProxyUser, col2Left, tableTop + 50, 75, rowHeight);
		addComponent(contentPane, txtProxyPassword, col2Left, tableTop + 70, 150, rowHeight);
		
		addComponent(contentPane, btnOK, 50, buttonTop, 100, buttonHeight);
		addComponent(contentPane, btnDelete, 175, buttonTop, 100, buttonHeight);
		addComponent(contentPane, btnCancel, 300, buttonTop, 100, buttonHeight);
		
		// Runs after the fields exist and before the dialog is shown, so stored values are visible
		// when it opens.
		initializeProxySettings();

		// When we are all done, place the dialog at the center of the screen and
		// set the initial size.
		this.setTitle("FastDraw - Proxy Server Information");
		this.setSize(new Dimension(formWidth, formHeight));
		// A null argument centres the dialog on the screen; it follows setSize so the centring
		// uses the final size.
		this.setLocationRelativeTo(null);
		this.setResizable(true);
	}

	/**
	 * Sets the current text box values based on any previously set values.
	 */
	private void initializeProxySettings() {

		IProxyInfo proxy = ProxyConfig.getProxyInfo();

		// A missing preference comes back as null, which setText shows as an empty field.
		txtProxyHost.setText(proxy.getProxyHost());
		txtProxyPort.setText(proxy.getProxyPort());

		// User and password are filled only together, and only when a non-empty user is stored.
		if (proxy.getProxyUser() != null && !proxy.getProxyUser().equals("")) {
			txtProxyUser.setText(proxy.getProxyUser());
			txtProxyPassword.setText(proxy.getProxyPassword());
		}
	}

	private void btnOK_actionPerformed(ActionEvent e) {

		if (validateFields()) {
			IProxyInfo proxy = ProxyConfig.getProxyInfo();

			proxy.setProxyHost(txtProxyHost.getText());
			proxy.setProxyPort(txtProxyPort.getText());

			// An empty user field leaves any previously stored user and password untouched rather
			// than clearing them.
			if (txtProxyUser.getText() != null && !txtProxyUser.getText().equals("")) {
				proxy.setProxyUser(txtProxyUser.getText());
				proxy.setProxyPassword(txtProxyPassword.getText());
			}

			// Flushed before the test, so the values persist even when the test fails and the
			// dialog stays open.
			proxy.save();

			// Test the settings by attempting to connect to the server.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The test runs synchronously inside the button handler, so the wait cursor is the
			// only feedback while it blocks. On failure the saved values remain, and the user can
			// edit or delete them.
			if (HttpDownloader.TestServerConnection(this, false, true)) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				this.dispose();
			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				JOptionPane.showMessageDialog(this,
						"The proxy information you provided did not work. \n"
								+ "If you are unsure of the proper information to enter, contact your IT department.");
			}
		}
	}

	private boolean validateFields() {

		String strMessage = "";

		// Only empty text is rejected, so any non-empty port text passes. Messages accumulate, so
		// two missing fields are reported in one dialog.
		if (txtProxyHost.getText().equals("")) {
			strMessage = strMessage + "\n" + "Proxy Host is Required.";
		}

		if (txtProxyPort.getText().equals("")) {
			strMessage = strMessage + "\n" + "Proxy Port is Required.";
		}

		if (!strMessage.equals("")) {
			JOptionPane.showMessageDialog(this, strMessage);

			return false;
		}

		return true;
	}

	private void btnCancel_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	private void btnDelete_actionPerformed(ActionEvent e) {

		IProxyInfo proxy = ProxyConfig.getProxyInfo();

		// Only the stored keys are removed; system properties and the authenticator already set by
		// applyProxySettings stay in effect for the rest of the run.
		proxy.delete();
		this.dispose();
	}

	/**
	 * Takes the contentPane, adds the specified component, and then
	 * positions and size the component using the specified values.
	 */
	private void addComponent(Container container, Component c, int x, int y,
			int width, int height) {

		// Set the location and size.
		c.setBounds(x, y, width, height);

		// Add the component to the contentPane.
		container.add(c);
	}
}
