/*
 * Stand-in for the install4j installer and its updater application (id 144), which can't be had
 * here. It runs FastDraw's install4j scripts (I4jScript_Internal_NN) in an installer's order, each
 * through the real runtime's Script.evaluate, with a plain InstallerContext and ProgressInterface
 * of which only the members that the scripts call do work. It installs no files and shows no
 * screens.
 *
 * Usage: InstallerStandIn <installDir> <sport> [launchApp] [installedVersion] [unattended]
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;
import com.wellarel.fastdraw.updater.Updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class InstallerStandIn implements InvocationHandler {

	private final Map<String, Object> variables = new HashMap<String, Object>();
	private final File installDir;
	private final String sport;
	private final boolean unattended;
	private int percent;
	public final InstallerContext context = proxy(InstallerContext.class, this);

	public InstallerStandIn(File installDir, String sport, boolean unattended) {
		// the real runtime reads the installer's own config unless it is told that none runs
		System.setProperty("install4j.unitTest", "true");
		this.installDir = installDir;
		this.sport = sport;
		this.unattended = unattended;
		variables.put("sys.installationDir", installDir.getPath());
		variables.put("sys.userHome", System.getProperty("user.home"));
	}

	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		switch (method.getName()) {
		case "getVariable": return variables.get(args[0]);
		case "setVariable": variables.put((String) args[0], args[1]); return null;
		case "getBooleanVariable": return Boolean.parseBoolean(String.valueOf(variables.get(args[0])));
		case "getCompilerVariable": return "sport".equals(args[0]) ? sport : null;
		case "getInstallationDirectory": return installDir;
		case "isUnattended": return unattended;
		case "getProgressInterface": return proxy(ProgressInterface.class, this);
		case "setStatusMessage":
		case "setDetailMessage": System.out.println("  progress: " + args[0]); return null;
		case "setPercentCompleted": percent = (Integer) args[0]; System.out.println("  progress: " + percent + "%"); return null;
		case "getPercentCompleted": return percent;
		case "askContinue":
			System.out.print("  Couldn't move " + args[0] + ". Continue the installation? [y/n] ");
			String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
			return answer != null && answer.trim().toLowerCase().startsWith("y");
		case "toString": return "InstallerStandIn context";
		case "hashCode": return System.identityHashCode(proxy);
		case "equals": return proxy == args[0];
		default: throw new UnsupportedOperationException(method.getName());
		}
	}

	/** Loads script number n by name and evaluates it as the installer does. */
	public Object run(int n) throws Exception {
		Script script = (Script) Class.forName("I4jScript_Internal_" + n).getDeclaredConstructor().newInstance();
		return script.evaluate(context, null, null);
	}

	Object show(int n, String what) throws Exception {
		Object result = run(n);
		System.out.println(n + " " + what + ": " + result);
		return result;
	}

	/**
	 * The real descriptor, whose possible update entry is picked here: the first entry whose
	 * newVersion is greater than the installed version. The runtime picks it from the running
	 * installer's config, which no installer here has.
	 */
	public static UpdateDescriptor withPossibleEntry(UpdateDescriptor real, String installedVersion) {
		return proxy(UpdateDescriptor.class, (proxy, method, args) -> {
			if (!method.getName().equals("getPossibleUpdateEntry")) {
				return method.invoke(real, args);
			}
			for (UpdateDescriptorEntry entry : real.getEntries()) {
				if (UpdateChecker.isVersionGreaterThan(entry.getNewVersion(), installedVersion)) {
					return entry;
				}
			}
			return null;
		});
	}

	public static void main(String[] args) throws Exception {
		InstallerStandIn installer = new InstallerStandIn(new File(args[0]).getAbsoluteFile(), args[1],
				args.length > 4 && Boolean.parseBoolean(args[4]));
		InstallerContext context = installer.context;

		installer.show(65, "no application registered in the folder");
		if (!(Boolean) installer.show(64, "folder accepted")) {
			System.out.println("The installer stays on the directory screen.");
			return;
		}
		installer.show(66, "macOS");
		installer.show(67, "macOS template folder made");
		installer.show(70, "Windows");
		installer.show(71, "Windows");
		installer.show(68, "user desktop stored");
		installer.show(69, "common desktop stored");
		context.setVariable("userHome", installer.show(80, "user home"));
		if (!(Boolean) installer.show(73, "custom templates moved aside, go on")) {
			System.out.println("Installation stopped.");
			return;
		}
		System.out.println("(the installer installs the files here; templates in the install folder: "
				+ Arrays.toString(new File(args[0], "Playbook Templates").list()) + ")");
		installer.show(72, "custom templates restored");
		context.setVariable("launchApp", args.length > 2 && Boolean.parseBoolean(args[2]));
		installer.show(74, "launch FastDraw");

		System.out.println("Updater application 144, checking " + Updater.MAJOR_UPDATE_URL);
		UpdateDescriptor descriptor = UpdateChecker.getUpdateDescriptor(Updater.MAJOR_UPDATE_URL, ApplicationDisplayMode.UNATTENDED);
		context.setVariable("updateDescriptor", withPossibleEntry(descriptor, args.length > 3 ? args[3] : "1.0"));
		context.setVariable("updateDescriptorEntry", installer.show(75, "update entry"));
		installer.show(76, "update available");
		if ((Boolean) installer.show(83, "update available")) {
			installer.show(77, "new version");
			installer.show(78, "size");
			installer.show(79, "comment");
			installer.show(81, "URL");
			installer.show(82, "archive");
			installer.show(84, "file name");
		}
	}
}
