// Stand-in for the host platform's (kd.bos) operation options: the variables an operation is
// started with, such as "importtype" on an import.
package kd.bos.dataentity;

import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables;

    public OperateOption(Map<String, String> variables) {
        this.variables = variables;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
