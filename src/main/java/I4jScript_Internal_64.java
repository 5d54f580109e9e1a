import com.install4j.api.ApplicationRegistry;
import com.install4j.api.ApplicationRegistry.ApplicationInfo;
import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_64 extends Script {
/**
 * Checks that the chosen installation directory does not already hold
 * an installation of a different sport.
 *
 * @return false if the directory holds another application, true otherwise.
 */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.screens.InstallerScreen installerScreen)
      throws Exception {
        // A null result means no application is registered for the chosen directory, so there is
        // nothing to clash with.
        ApplicationInfo appInfo = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());
        if (appInfo == null) {
            return true; // no application registered in this directory
        }
        String registeredName = appInfo.getName();
        String sport = context.getCompilerVariable("sport");
        // The registered name must end with this build's "sport" value; a name of exactly
        // "FastDraw" is also accepted, so that directory can be reused by any sport.
        if (!registeredName.endsWith(sport) && !registeredName.equals("FastDraw")) {
            Util.showErrorMessage(
                "The directory '" + context.getInstallationDirectory() + "' " +
                "contains " + registeredName + ".\n" +
                "Each sport must be installed in a separate folder.\n\n" +
                "Please select your " + sport + " installation folder, or install to a new folder."
            );
            // Returning false keeps the user on the screen to pick another folder.
            return false;
        }
        return true;
    }

    /**
     * The first argument is the installer context and the second the current screen; the boolean
     * result is boxed before it is returned.
     */
    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.screens.InstallerScreen)arguments[1]
        ));
    }
}
