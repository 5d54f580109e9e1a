/*
 * Answers whether no application is registered for the installation directory chosen in the
 * installer context. evaluate casts the first two arguments to the context and screen, calls eval
 * and wraps the boolean for the caller.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.ApplicationRegistry.ApplicationInfo;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_65 extends Script {
/**
 * Is no application registered in the installation directory?
 */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.screens.InstallerScreen installerScreen)
      throws Exception {
        ApplicationInfo appInfo = ApplicationRegistry.getApplicationInfoByDir(context.getInstallationDirectory());
        // A null lookup means nothing is registered in that directory, so it counts as free.
        if (appInfo == null) {
            return true;
        }
        return false;
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.screens.InstallerScreen)arguments[1]
        ));
    }
}
