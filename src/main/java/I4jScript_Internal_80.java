/*
 * Returns the user's home directory from Util.getUserHome. evaluate casts the first two arguments
 * to the context and action, which eval ignores, and wraps the result.
 */
import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_80 extends Script {
/**
 * Returns the user's home directory.
 */
   private Object eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        return Util.getUserHome();
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
