/*
 * Tells whether the updateDescriptorEntry variable holds any value. Null means false. evaluate
 * reads only the context from the argument array.
 */
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_83 extends Script {
   private boolean eval(com.install4j.api.context.InstallerContext context)
      throws Exception {
        if (context.getVariable("updateDescriptorEntry") != null) { return true; } else { return false; }
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0]
        ));
    }
}
