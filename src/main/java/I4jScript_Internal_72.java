/*
 * Moves custom playbook templates back after an upgrade. When the movedTemplates flag is set, each
 * file in movedTemplatesList goes into Playbook Templates under FastDraw in the user's home. Both
 * variables must be set earlier in the same run. evaluate returns null because eval yields
 * nothing.
 */
import com.wellarel.fastdraw.updater.FileUtil;
import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.util.List;

public class I4jScript_Internal_72 extends Script {
/**
 * Did the upgrade remove any custom template that needs to be restored?
 * */
   private void eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        boolean restoreTemplate = context.getBooleanVariable("movedTemplates");
		// When the flag is false, the list is never read.
		if ( ! restoreTemplate) return;

		// The same home folder that the moving script took the templates from.
		File fastDraw = new File((String)context.getVariable("sys.userHome"), "FastDraw");
		File templateDir = new File(fastDraw, "Playbook Templates");
		List<File> removed = (List<File>)context.getVariable("movedTemplatesList");
		for (File f : removed) {
		    Util.logInfo(invocation, "Restoring Template " + f.getAbsolutePath());
		    // Only the file name is kept, so a template at dir/MyPlays lands at Playbook
		    // Templates/MyPlays.
		    File newTemplate = new File(templateDir, f.getName());
		    // A failed move only shows an error and the loop goes on with the remaining templates.
		    if (! FileUtil.move(f, newTemplate)) {
		        Util.showErrorMessage("Couldn't restore Template " + f.getName() + ".\n" + "Please contact Support for further assistance.");
		    }
		}
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        );
        return null;
    }
}
