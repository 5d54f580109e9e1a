import com.wellarel.fastdraw.updater.FileUtil;
import com.install4j.api.Util;
import com.install4j.api.context.ProgressInterface;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class I4jScript_Internal_73 extends Script {
/**
 * Basic assumption: if Old Version exists AND user has saved Playbook Templates,
 * do a move on it.  Else, do nothing.
 * One snag complication to support is if Old Install Dir == new one.  Don't move if that's the case.
 * */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        ProgressInterface progressInterface = context.getProgressInterface();
		File fastDraw = new File((String)context.getVariable("sys.userHome"), "FastDraw");
		// With no FastDraw folder in the home directory there are no earlier templates to keep.
		if ( ! fastDraw.exists()) return true; // First time install!
		File oldTemplateDir = new File(fastDraw, "Playbook Templates");
		if ( ! oldTemplateDir.exists() || ! oldTemplateDir.isDirectory()) return true; // No prior template dir.
		File newTemplateDir = new File((String)context.getVariable("sys.installationDir"), "Playbook Templates");
		// When the old and new template folders are the same path, moving would move files onto
		// themselves.
		if (newTemplateDir.equals(oldTemplateDir))
		    return true; // They are the same.

        List<File> filesToMove = new ArrayList<File>();
        // Only subfolders are moved, and the three built-in templates "Plain", "Outlined" and
        // "Side-by-side" are left out.
        for (File f : oldTemplateDir.listFiles())
            if (f.isDirectory() && ! f.getName().equals("Plain") && ! f.getName().equals("Outlined") && ! f.getName().equals("Side-by-side"))
                filesToMove.add(f);
        // Returning early here also prevents division by zero in the delta below.
        if (filesToMove.size() == 0) return true;
        progressInterface.setStatusMessage("Moving Custom Templates");
        progressInterface.setPercentCompleted(0);
        // Integer division drops the remainder; for example 3 templates give 33 per step, so the
        // bar ends at 99.
        int delta = 100 / filesToMove.size();
        List<File> movedTemplates = new ArrayList<File>();
        for (File f : filesToMove) {
            progressInterface.setDetailMessage(f.getName());
            File newF = new File(newTemplateDir, f.getName());
            // A template that already exists at the destination is skipped and left out of the
            // restore list.
            if (newF.exists()) {
                Util.logInfo(invocation, "Skipping Template " + f.getName());
            } else {
                Util.logInfo(invocation, "Moving Template " + f.getName());
                if (! FileUtil.move(f, newF) || ! newF.exists()) {
                    Util.logError(invocation, "Couldn't move Template " + f.getName());
                    // If the user declines to continue, false is returned and the installation
                    // stops.
                    boolean continueInstall = progressInterface.askContinue(newF);
                    if (!continueInstall) return false;
                }
                // After a failed move the user agreed to continue past, only what reached the
                // destination is restored.
                if (newF.exists()) movedTemplates.add(newF);
            }
            progressInterface.setPercentCompleted(progressInterface.getPercentCompleted() + delta);
        }

        // These two variables are read later when the templates are restored.
        context.setVariable("movedTemplates", new Boolean(movedTemplates.size() > 0));
        context.setVariable("movedTemplatesList", movedTemplates);
        return true;
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
