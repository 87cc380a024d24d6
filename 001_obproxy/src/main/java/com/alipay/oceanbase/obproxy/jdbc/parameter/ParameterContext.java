package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.util.Arrays;

/**
 * One cached setter or out-parameter call: the method to replay and the arguments it was called
 * with, in the order its ParameterHandler reads them (index or name first).
 */
public class ParameterContext {

    private final ParameterMethod parameterMethod;
    private final Object[]        args;

    public ParameterContext(ParameterMethod parameterMethod, Object[] args) {
        this.parameterMethod = parameterMethod;
        this.args = args;
    }

    public ParameterMethod getParameterMethod() {
        return parameterMethod;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return parameterMethod + Arrays.toString(args);
    }
}
