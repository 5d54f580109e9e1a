/*
 * On Windows, stores the desktop folder shared by all users in the installer variable
 * CommonDesktopDir and returns true. Elsewhere it sets nothing and returns false. evaluate unpacks
 * the context and action and wraps the result.
 */
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_69 extends Script {
/**
 * On Windows, stores the common (all users) desktop folder in "CommonDesktopDir". */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        boolean result = false;
        if (Util.isWindows()) {
            result = true;
            // The true argument picks the common desktop instead of the current user's.
            context.setVariable("CommonDesktopDir", WinFileSystem.getSpecialFolder(SpecialFolder.DESKTOP, true));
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
