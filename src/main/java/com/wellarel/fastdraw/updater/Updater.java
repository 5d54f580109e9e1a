package com.wellarel.fastdraw.updater;

import com.install4j.api.launcher.ApplicationLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Updater {
	
	private Logger logger = FastLogger.getLogger();
	
	/** 
	 * Constants used in this class for connecting to the update server and 
	 * installing updates.
	 */
	
	public static final String HTTP_SERVER = "http://updates.example/"; 
	public static final String APP_CONFIG_XML = "appConfig.xml";
	public static final String FILENAME_JAR="FastDraw.jar";
	public static final String FILENAME_ARCHIVE = FILENAME_JAR.substring(0,FILENAME_JAR.indexOf('.'))+".zip";
	public static final String FILENAME_MD5 = FILENAME_ARCHIVE.substring(0,FILENAME_ARCHIVE.indexOf('.'))+".md5";
	public static final String MAIN_CLASS = "com.wellarel.fastdraw.FastDrawGUI";
	public static final String SILENT_UPDATE_FOLDER_URL = "http://updates.example/silentUpdates/FastDraw/";
	public static final String SILENT_UPDATE_XML = FILENAME_JAR.substring(0,FILENAME_JAR.indexOf('.'))+"Update.xml";
	public static final String LOCAL_DOWNLOAD_FOLDER="SilentUpdate";
	
	public static final String MAJOR_UPDATE_URL="http://updates.example/installers/FastDraw/updates.xml";	
	public static final String MAJOR_UPDATE_APP_ID="144";	//This number identifies the install4j installer upon retrieval 

	
	public static final long WAITING_TIME=120000L;
	
	private static final String BACKUP_FOLDER = LOCAL_DOWNLOAD_FOLDER + "/backup";

	private static HttpDownloader downloader = null;
	
	/**
	 * Main Method
	 * @param args 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		HttpDownloader.TestServerConnection();
		Updater fdu = new Updater();		
		fdu.invoke(args);
	}
	
	public static synchronized HttpDownloader getDownloader(){
		return downloader; 
	}
	
	public static synchronized void setDownloader(HttpDownloader downloader){
		Updater.downloader = downloader;
	}
	
	/**
	 * Launch update process and FastDraw
	 * @param args - command line arguments
	 */
	public void invoke(String[] args) {
		try {
			// attempt a major update
			checkHardUpdate(null);

			SilentUpdateHandler silentUpdate =  new SilentUpdateHandler().apply();

			
			logger.fine("FastDraw launching");
			
			URLClassLoader cload = URLClassLoader.newInstance(new URL[]{new File(silentUpdate.getLocalInstallFolder() + Updater.FILENAME_JAR).toURI().toURL()});
			Class<?> cl=cload.loadClass(MAIN_CLASS);
			Method startMethod=cl.getMethod("main",String[].class);
			startMethod.invoke(cl,new Object[]{args});

			logger.fine("FastDraw launched");
			// wait WAITING_TIME milliseconds, one second per step
			for(int i=0; i<WAITING_TIME / 1000L; i++) {
				Thread.sleep(1000L);
			}
			logger.fine("Finished waiting period after Starting External Application.");
			Arguments arguments = new Arguments(args);	
			synchronized(this.getClass()) {
				setDownloader(silentUpdate.fetchSilentUpdate(arguments.getArg("sport")));
			}
			while(getDownloader() != null && getDownloader().isAlive()) {
				Thread.sleep(1000L);
			}
			setDownloader(null);
			logger.fine("Updater is done. Will wait for application to close.");
		} catch(Exception e) {
			FastLogger.logStackTrace(e);
		}	
	}
	
	
	public void checkHardUpdate(ApplicationLauncher.Callback callback){
		try {
			URL url = new URL(MAJOR_UPDATE_URL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(4000);
			if(conn.getResponseCode()==200) {
				 // launch the install4j updater application
				ApplicationLauncher.launchApplication(MAJOR_UPDATE_APP_ID, null, true, callback);
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Helper method to get version number from a local update xml file.
	 * @param strPath
	 * @return 
	 */
	private String getVersionNumberFromLocal(String strPath){
		try (InputStream in = new FileInputStream(strPath)) {
			return getVersionNumberFromStream(in);
		} catch (Exception ex) {
			return "0";
		}
	}
	
	/**
	 * Used to wrap a stream from either the net or the local fs.
	 * a utility function used to unbox xml documents that encapsulate versioning information.
	 * @param in
	 * @return
	 */
	public String getVersionNumberFromStream(InputStream in) {
		String strVersion="0";
		try {
			logger.fine("In getVersionNumberFromStream");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external DTDs or entities
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc=builder.parse(in);
			NodeList nodes=doc.getElementsByTagName("File");
			for(int i=0;i<nodes.getLength();i++){
				Element element=(Element)nodes.item(i);
				strVersion=element.getAttribute("version");
			}
		} catch (Exception e) {
			FastLogger.logStackTrace(e);
		}
		
		logger.fine("Got version number : "+ strVersion);
		
		return strVersion;
	}
	

	
	/**
	 * Helper method to get version number from a remote update xml file.
	 * @param strUrl
	 * @return
	 */
	public String getVersionNumberFromRemote(String strUrl){
		try (InputStream in = new URL(strUrl).openStream()) {
			return getVersionNumberFromStream(in);
		} catch (Exception e){
			return "0";
		}
	}
	
	public SilentUpdateHandler createSilentUpdateHandler() {
		try {
			return new SilentUpdateHandler();
		} catch (IOException e) {
			return null;
		}
	}
	
	public class SilentUpdateHandler {
		private String localInstallFolder;
		private String tempUpdateFolder;
		private Version localVersion;

		public SilentUpdateHandler() throws IOException {
			File currentDir = new File(".");

			localInstallFolder = currentDir.getCanonicalPath();
			if (!localInstallFolder.endsWith(File.separator)) {
				localInstallFolder += File.separator;
			}
			tempUpdateFolder = localInstallFolder + LOCAL_DOWNLOAD_FOLDER + File.separator;

			logger.fine("Local Update Folder Name: "+tempUpdateFolder);
			// get the current version
			localVersion = new Version(getCfg().getCurrentRelease());

			logger.fine("Local version number is: "+localVersion);

			File f =  new File(tempUpdateFolder);
			if (!f.exists()) {
				f.mkdirs();
			}			
			
		}

		public String getLocalInstallFolder() {
			return localInstallFolder;
		}

		public AppConfig getCfg() {
			return new AppConfig(localInstallFolder + APP_CONFIG_XML);
		}

		public String getTempUpdateFolder() {
			return tempUpdateFolder;
		}

		public Version getLocalVersion() {
			return localVersion;
		}

		public SilentUpdateHandler apply() throws IOException {
			// if a silent update exists, unzip it
			File archiveFile = new File(tempUpdateFolder + FILENAME_ARCHIVE);
			File updateXmlFile = new File(tempUpdateFolder + SILENT_UPDATE_XML);
			File md5File = new File(tempUpdateFolder + FILENAME_MD5);

			if (archiveFile.exists() & updateXmlFile.exists() & md5File.exists()) {
				// if version in xml file is greater than current version, update
				Version tempVersion = new Version(getVersionNumberFromLocal(tempUpdateFolder + SILENT_UPDATE_XML));
				if (tempVersion.isGreaterThan(localVersion)) {
					logger.fine("Version in temp is newer. Now check MD5.");
					// If md5 checks out and zip file exists, unzip and finish
					if (HttpDownloader.ValidateMD5(tempUpdateFolder + FILENAME_ARCHIVE,tempUpdateFolder + FILENAME_MD5)) {
						logger.fine("New version available in temp directory to overwrite. MD5 check passed.");

						// get files from the zip
						if (FileUtil.unpack(tempUpdateFolder + FILENAME_ARCHIVE,localInstallFolder,localInstallFolder+BACKUP_FOLDER,logger)) {
							// now delete the update xml
							updateXmlFile.delete();
							//Update the local versioning to actual currently running version.
							AppConfig cfg = getCfg();
							cfg.setCurrentRelease(tempVersion.toString());
							cfg.save();
							localVersion = tempVersion;
							logger.fine("Update complete");
						} else {
							// Unzip failed. Send warning.
							JOptionPane.showMessageDialog(null, "One or more errors prevented automatic installation \nof update to version " +tempVersion.toString()+"\n\n"+"Please contact Customer Support for assistance.");
						}

					} else {
						// delete the downloaded update files
						logger.warning("MD5 Check failed.");
						
						try {
							archiveFile.delete();
							updateXmlFile.delete();
							md5File.delete();
						}catch (Exception ex) {
							logger.warning("Could not delete files after failed MD5 check.");
						}
					}
				}
			} 	
			
			return this;
		}	
		
		 
		/**
		 * This method checks the update server configured in the application configuration and,
		 * if a newer version is available, starts downloading it into the temp update folder.
		 * 
		 * @param sport
		 * @return the running downloader, or null if there is no newer version
		 */
		public HttpDownloader fetchSilentUpdate(String sport) {
			if(getDownloader() != null) {
				return getDownloader();
			}
			
			String updatePath = getCfg().getUpdateServer(Updater.SILENT_UPDATE_FOLDER_URL + sport + "/");

			String strUrl = updatePath + SILENT_UPDATE_XML;
			logger.fine("Remote Address : " + strUrl);
			Version remoteVersion = new Version(getVersionNumberFromRemote(strUrl));


			logger.fine("Remote Version : " + remoteVersion + " Local Version : " + getLocalVersion());
			if(remoteVersion.isGreaterThan(getLocalVersion())) {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(updatePath + SILENT_UPDATE_XML);
				urls.add(updatePath + FILENAME_MD5);
				urls.add(updatePath + FILENAME_ARCHIVE);

				HttpDownloader t = new HttpDownloader(urls, getTempUpdateFolder());
				setDownloader(t);
				t.start();	
				logger.fine("Thread HttpDownloader Started.");
				return t;
			} else {
				return null;
			}
		}

	}
	
}
