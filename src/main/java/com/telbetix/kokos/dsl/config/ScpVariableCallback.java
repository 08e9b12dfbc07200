package com.telbetix.kokos.dsl.config;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.me.configuration.KokosConfiguration;
import com.telbetix.kokos.me.configuration.LdaConfiguration;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.variable.ITelbetixVariableCallback;

import redis.clients.jedis.Jedis;

/**
 * The callback the ME sets on KokosScpConfiguration at start: &OA values are read from the OAVs
 * of an entity, &G00 values from the Redis local data area of KokosConfiguration, the hash
 * LDA_<sessionId>.
 */
public class ScpVariableCallback implements ITelbetixVariableCallback {

    public static final String LDA_KEY_PREFIX = "LDA_";

    @Override
    public String resolveFromEntityOav(ExecutionContext context, String entityType, String entityParameter,
                                       String entityCode, String oavCode) throws Exception {
        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            Entity entity = em.findById(new EntityContext(), entityCode);
            EntityOav oav = entity.getOavs().get(oavCode);
            if (oav == null) throw new Exception("Oav " + oavCode + " of " + entityType + entityParameter + " " + entityCode + " not found");
            return oav.getValue() != null ? oav.getValue().toString() : "";
        }
    }

    /**
     * A key missing from the local data area resolves to an empty string, as unknown variables do.
     */
    @Override
    public String resolveFromCache(ExecutionContext context, String variableKey) throws Exception {
        LdaConfiguration lda = KokosConfiguration.getInstance().getLda();
        try (Jedis jedis = new Jedis(lda.getHost(), lda.getPort())) {
            jedis.connect();
            if (lda.getPassword() != null) {
                if (lda.getUser() != null) {
                    jedis.auth(lda.getUser(), lda.getPassword());
                } else {
                    jedis.auth(lda.getPassword());
                }
            }
            jedis.select(lda.getDb());
            String value = jedis.hget(LDA_KEY_PREFIX + context.getUser().getSessionId(), variableKey);
            return value != null ? value : "";
        }
    }
}
