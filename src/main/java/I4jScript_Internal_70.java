/*
 * Reports whether the installer runs on Windows via Util.isWindows. evaluate casts the first two
 * arguments to the context and action, which eval leaves unused, and wraps the boolean.
 */
import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_70 extends Script {
/**
 * Is the operating system Windows? */
   private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        return Util.isWindows();
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
