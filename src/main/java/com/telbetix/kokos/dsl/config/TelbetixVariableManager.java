/*
 * Resolves DSL variables by forwarding both lookups to the callback held by the shared
 * KokosScpConfiguration. That callback is read at each call rather than at construction, so it
 * must be set before the first resolve. Replacing it later also affects managers that already
 * exist.
 */
package com.telbetix.kokos.dsl.config;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.variable.ITelbetixVariableManager;

/***
 * Manager for variable resolving
 *
 * resolveFromEntityOav and resolveFromCache are delegated
 * to the variable callback set in KokosScpConfiguration
 */
public class TelbetixVariableManager extends ITelbetixVariableManager {
    public TelbetixVariableManager(Fun fun, ExecutionContext context) {
        super(fun, context);
    }

    @Override
    public String resolveFromEntityOav(ExecutionContext context, String type,
                                       String parameter, String code, String oavId) throws Exception {
        // With no callback set this throws NullPointerException, and any exception from the
        // callback passes through unchanged.
        return KokosScpConfiguration.getInstance().getVariableCallback()
                .resolveFromEntityOav(context, type, parameter, code, oavId);
    }

    @Override
    public String resolveFromCache(ExecutionContext context, String variableName) throws Exception {
        return KokosScpConfiguration.getInstance().getVariableCallback()
                .resolveFromCache(context, variableName);
    }
}
