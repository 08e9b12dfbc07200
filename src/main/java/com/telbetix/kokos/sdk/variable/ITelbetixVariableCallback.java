package com.telbetix.kokos.sdk.variable;

import com.telbetix.kokos.sdk.model.ExecutionContext;

/**
 * Callbacks the variable manager falls back on for values it does not preload: &OA values read
 * from an entity and &G00 values read from a cache. Exceptions thrown here propagate out of
 * resolve unchanged.
 */
public interface ITelbetixVariableCallback {

    /**
     * Resolve value from entity OAV. The method is invoked when you want resolve value from &OA variable
     *
     * @param context         the context of execution
     * @param entityType      the entity type
     * @param entityParameter the entity parameter
     * @param entityCode      the entity code
     * @param oavCode         the OAV code you want resolve
     * @return the string representing the value resolved from entity OAV
     */
    String resolveFromEntityOav(ExecutionContext context, String entityType, String entityParameter, String entityCode, String oavCode) throws Exception;

    /**
     * Resolve value from the cache. The method is invoked when you want resolve value from &G00 variable
     *
     * @param context     the context of execution
     * @param variableKey the key from the cache to retrieve
     * @return the string representing the value resolved from the cache
     */
    String resolveFromCache(ExecutionContext context, String variableKey) throws Exception;

}
