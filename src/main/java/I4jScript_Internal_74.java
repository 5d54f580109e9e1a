/*
 * Decides whether to start the application once installation ends. The answer is true only in an
 * attended run whose launchApp variable is Boolean.TRUE.
 */
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_74 extends Script {
/**
 * Should the application be launched after an attended installation?
 * */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        // If launchApp is unset, getVariable gives null, which is not Boolean.TRUE, so the result
        // is false.
        return ! context.isUnattended() && context.getVariable("launchApp") == Boolean.TRUE;
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
