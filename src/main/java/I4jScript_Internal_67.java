import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;

public class I4jScript_Internal_67 extends Script {
/**
 * Is the OS running MacOS?  If yes then get/create
 * the directory where the Mac will keep its
 * template files.
 */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        boolean result = false;
        if (Util.isMacOS()) {
            // The folder sits directly under the user's home directory, for example
            // "/Users/name/FastDraw Files".
            File d = new File(Util.getUserHome() + File.separator + "FastDraw Files");
            // mkdir creates only the last path element, and its result is ignored, so a folder
            // that already exists is fine.
            d.mkdir();
            // True means the platform matched, whether or not the folder was created.
            result = true;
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
