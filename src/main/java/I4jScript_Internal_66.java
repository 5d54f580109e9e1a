/*
 * Reports whether the installer runs on macOS by delegating to Util.isMacOS. evaluate casts the
 * first two arguments to the context and action, which eval ignores, and wraps the boolean.
 */
import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_66 extends Script {
/**
 * Is the operating system MacOS?
 */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        return Util.isMacOS();
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
