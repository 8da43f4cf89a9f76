// Stand-in for the host's FunctionManage: the formula engine's function library, wrapping the functions it runs.
package kd.bos.entity.function;

public class FunctionManage {

    private final FunctionTypes functionTypes;

    private FunctionManage(FunctionTypes functionTypes) {
        this.functionTypes = functionTypes;
    }

    public static FunctionManage get(FunctionTypes functionTypes) {
        return new FunctionManage(functionTypes);
    }

    public FunctionTypes getFunctionTypes() {
        return functionTypes;
    }
}
