/*
 * Returns the possible update entry of the UpdateDescriptor held in the updateDescriptor variable,
 * wrapped for the caller. If the variable is unset, the cast yields null and the call throws
 * NullPointerException.
 */
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_75 extends Script {
   private Object eval(com.install4j.api.context.InstallerContext context, com.install4j.api.actions.InstallAction invocation)
      throws Exception {
        return ((UpdateDescriptor)context.getVariable("updateDescriptor")).getPossibleUpdateEntry();
    }

    protected Object evaluate(Object[] arguments) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval(
            (com.install4j.api.context.InstallerContext)arguments[0],
            (com.install4j.api.actions.InstallAction)arguments[1]
        ));
    }
}
