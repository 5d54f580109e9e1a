/*
 * Downloads a list of URLs one after another on its own thread into a local directory. It then
 * checks the update archive against its MD5 file, and deletes every file of the list if the check
 * fails or the thread is interrupted. The download loop updates the progress counters, and
 * getPercentComplete turns them into a percentage. The static helpers probe the update server.
 * TestServerConnection applies the proxy settings, resolves the host and sends a HEAD request
 * through WebSiteExists, then keeps the result in one static status shared by all callers.
 */
package com.wellarel.fastdraw.updater;

import com.wellarel.fastdraw.proxy.IProxyInfo;
import com.wellarel.fastdraw.proxy.ProxyConfig;
import com.wellarel.fastdraw.proxy.ProxyPrompt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloader extends Thread {
	private ArrayList<String> remoteUrls;
	private String localDirectory;
	private static Logger logger = FastLogger.getLogger();
	/**
	 * Starts true, so getConnectionStatus reports a connection before any test has run.
	 */
	private static boolean bConnectionStatus = true;

	/**
	 * Fetched once when the class loads and shared by all the static connection helpers.
	 */
	private static final IProxyInfo proxy = ProxyConfig.getProxyInfo();

	/**
	 * completed counts finished files, currentFileBytes holds the current file's reported length,
	 * and currentBytes counts that file's bytes written so far.
	 */
	private int completed = 0;
	private int currentFileBytes;
	private int	currentBytes;
	
	
	/**
	 * Constructor of the class.
	 * @param strRemoteUrls
	 * @param strLocalDir
	 */
	HttpDownloader(ArrayList<String> strRemoteUrls, String strLocalDir){
		remoteUrls = strRemoteUrls;
		localDirectory = strLocalDir;
	}
	
	/**
	 * Thread for downloading the files; deletes them again if the MD5 check of the archive fails.
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run(){
		try{
			for(String strUrl : remoteUrls) {
				download(strUrl, localDirectory);
			}
			// Runs only after every URL has downloaded, and looks for the archive and MD5 file
			// under their fixed names in the local directory.
			if(!ValidateMD5(localDirectory + Updater.FILENAME_ARCHIVE,localDirectory + Updater.FILENAME_MD5)) {
				logger.fine("MD5 checksum of " + Updater.FILENAME_ARCHIVE+" did not match. deleting all downloaded files");
				for(String strUrl : remoteUrls) {
					// The local name is the URL text after the last slash, the same name download
					// writes to.
					new File(localDirectory + strUrl.substring(strUrl.lastIndexOf("/")+1)).delete();
					logger.fine("Deleted "+ localDirectory + strUrl.substring(strUrl.lastIndexOf("/")+1));
				}
			}
		}catch (IOException ioe) {
			FastLogger.logStackTrace(ioe);
		} catch (InterruptedException ie) {
			// An interrupt also deletes the files of the list that were never fetched; deleting a
			// file that does not exist just returns false.
			for(String strUrl : remoteUrls) {
				logger.fine("Deleting File: " + localDirectory + strUrl.substring(strUrl.lastIndexOf("/")+1));
				new File(localDirectory + strUrl.substring(strUrl.lastIndexOf("/")+1)).delete();
			}
			FastLogger.logStackTrace(ie);
		}
	}//End of run method
	
	/**
	 * Download file from the given location.
	 * @param strUrl
	 * @param strLocation
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	private void download(String strUrl, String strLocation) throws IOException, InterruptedException{
		String strFileName = strUrl.substring(strUrl.lastIndexOf("/")+1);
		URL fileUrl = new URL(strUrl);
		URLConnection connection = fileUrl.openConnection();
		// Both streams are closed however the download ends, by an error, an interrupt or the end.
		try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
				BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(strLocation+File.separator+strFileName), 1024)) {
			int bytesRead;
			
			// the size the server gives, or -1 when it gives none
			currentFileBytes = connection.getContentLength();
					
			byte[] buf = new byte[1024];
			
			while((bytesRead = in.read(buf)) != -1) {
				bout.write(buf, 0, bytesRead);
				// Checked after each chunk is written, and Thread.interrupted clears the flag; the
				// partly written file stays on disk until run deletes it.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				currentBytes +=  bytesRead;
			}
		}
		// Reset only after a file completes, so the next file's progress starts at zero.
		currentBytes = 0;
		completed++;
	}
	

	public float getPercentComplete() {
		float perFile = 100f / remoteUrls.size();
		// Each file weighs the same. With 3 files, 1 of them complete and 512 of 1024 bytes of the
		// second read, this gives 33.3 + 33.3 × 0.5 = 50. A length of -1 or 0 adds nothing for the
		// partial file.
		return perFile * completed + (currentFileBytes<=0 ? 0 : perFile * currentBytes / currentFileBytes);
	}
	
	public static  boolean ValidateMD5(String strSourceFile, String strMD5File) {
		MD5Calculator md5 = new MD5Calculator();
		String md5CalcString = md5.getMD5CheckSum(strSourceFile,false);
		StringBuffer stringBuffer = new StringBuffer();
		try {
			FileReader reader = new FileReader(strMD5File);
			char[] buffer = new char[1024];
			for(int c = reader.read(buffer); c != -1; c = reader.read(buffer)) {
				stringBuffer.append(buffer,0,c);
			}
			reader.close();
		} catch (Exception e)	{
			FastLogger.logStackTrace(e);
		}
		
		String md5OrigString = stringBuffer.toString();
		// Case and surrounding whitespace are ignored, so a trailing newline in the MD5 file still
		// matches.
		if (md5CalcString.toLowerCase().trim().equals(md5OrigString.toLowerCase().trim())) {
			return true;
		} 
		
		return false;
	}
	
	public static boolean WebSiteExists(String url)
	{
		boolean siteExists;

		try
		{
			// Short URLs are rejected first, so substring(0,8) below always has enough characters.
			if (url.length() <= 10) return false;
			URL server = new URL(url);
			if (url.substring(0,8).toLowerCase().equals("https://"))
			{
				// The static call sets the default for all later connections, and the instance
				// call after it turns following redirects back on for this request alone.
				HttpsURLConnection.setFollowRedirects(false);
				HttpsURLConnection conS = (HttpsURLConnection) server.openConnection();
				conS.setInstanceFollowRedirects(true);
				conS.setRequestMethod("HEAD");
				conS.setConnectTimeout(4000);	//Connect timeout of 4 seconds.
				// Only HTTP 200 counts as existing; any exception, including a connect timeout,
				// gives false.
				siteExists = (conS.getResponseCode() == 200);
			}
			else {
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) server.openConnection();
				con.setInstanceFollowRedirects(true);
				con.setRequestMethod("HEAD");
				con.setConnectTimeout(4000);	//Connect timeout of 4 seconds.
				siteExists = (con.getResponseCode() == 200);
			}

			return siteExists;
		}
		catch (Exception e)
		{
			logger.fine(e.getStackTrace().toString());
			return false; 

		}
	} // end WebSiteExists

	
	

	public static boolean TestServerConnection(ProxyPrompt parent, boolean promptForProxyInfo, boolean confirmSuccess) {
		try {
			// Proxy settings are applied only when a prompt parent is passed.
			if(parent != null) 
				proxy.applyProxySettings();

			String testwebaddress = "updates.example"; 
			String testwebpage = "/test/test.txt";


			// A failed DNS lookup throws here and lands in the catch, which sets the status to
			// false.
			InetAddress.getByName(testwebaddress); // just check for the exceptions

			if (HttpDownloader.WebSiteExists("http://" + testwebaddress + testwebpage)) {
				logger.fine("TestServerConnection: Connected to internet successfully.");
				bConnectionStatus = true;
				// The first success is saved, so later calls of the no-argument version skip the
				// network test.
				if(!proxy.getConnectedOnce()) {
					proxy.setConnectedOnce();
					proxy.save();
				}
			}		
			else { // cannot connect to the test server.

				bConnectionStatus = false;
				logger.fine("TestServerConnection: Cannot connect to test website. Will prompt for proxy info if not passed a connection test in the past");
				//Prompt for proxy info only if never connected before
				if (promptForProxyInfo == true && ProxyConfig.getProxyInfo().getConnectedOnce() == false) {
					new ProxyPrompt();
				}
			}
		} catch (Exception ex) { //Not Connected
			logger.fine("TestServerConnection: DNS query failed. Not connected to internet.");
			ex.printStackTrace();
			bConnectionStatus = false;
		}
		return bConnectionStatus;
	}
	/**
	 * Once a connection has been recorded, this returns true without any network check; otherwise
	 * it runs the full test with prompting allowed.
	 */
	public static boolean TestServerConnection() 
	{
		proxy.applyProxySettings();
		if (!proxy.getConnectedOnce())
		{
			return TestServerConnection(null, true, false);
		}
		else
		{
			bConnectionStatus = true;
			return true;
		}
	}
	
	public static boolean getConnectionStatus(){
		return bConnectionStatus;
	}

	/**
	 * For test purpose.
	 * @param args
	 */
	public static void main(String[] args) {
		proxy.applyProxySettings();
		
		boolean status = TestServerConnection();

		
		if (status){
			System.out.println("Successfully Connected To The Server.");
		} else {
			System.out.println("Could Not Connect To the Server.");
		}
	}
}
