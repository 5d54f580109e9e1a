/*
 * On Windows, stores the current user's desktop folder in the installer variable UserDesktopDir
 * and returns true. Elsewhere it sets nothing and returns false. evaluate unpacks the context and
 * action and wraps the result.
 */
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_68 extends Script {
/**
 * On Windows, stores the user's desktop folder in "UserDesktopDir". */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        boolean result = false;
        if (Util.isWindows()) {
            result = true;
            // The false argument picks the per-user desktop rather than the all-users one.
            context.setVariable("UserDesktopDir", WinFileSystem.getSpecialFolder(SpecialFolder.DESKTOP, false));
        }
        return result;
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
