/*
 * Checks an entity manager for type CN/PRF against live stores. The first test creates entity
 * JOIN1 with four attributes and reads it back through each of two data source providers, once by
 * filter and once by code. It then updates the e-mail and reads it again, checks that no
 * "entities:" key is left in the local Redis, and deletes the entity. The second test counts
 * MongoDB monitor threads before and after several managers run, to show that closing a manager
 * ends the clients its calls opened.
 */
package com.telbetix.kokos.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.kokos.entities.dao.DataSourceProvider;
import com.telbetix.kokos.entities.dao.InMemoryDataSourceProvider;
import com.telbetix.kokos.entities.dao.RedisDataSourceProvider;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.RawFilterModel;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * CNPRF joins the MariaDB table COLLABORATORS (master) and the MongoDB collection profiles by code:
 * the profile slices are served by key from Redis or from memory, with the same values.
 */
class JoinTest {

    @Test
    void slicesJoinByKeyThroughRedisAndInMemory() throws Exception {
        ExecutionContext context = EntityTestSupport.context();
        try (EntityManager em = new EntityManager(context, "CN", "PRF")) {
            // Deleting before creating gives every run the same starting state, whether or not
            // JOIN1 was left behind by an earlier run.
            em.delete(new EntityContext(), "JOIN1");
            em.create(new EntityContext(), "JOIN1", Map.of("I/01", "Join Test", "I/07", "join@example.com",
                    "I/08", "java;sql", "I/09", "65f000000000000000000001"));
        }
        // Each provider gets its own manager, so the same assertions run once per provider; the
        // provider's simple name in the messages tells which pass failed.
        for (Class<? extends DataSourceProvider> provider : List.of(RedisDataSourceProvider.class, InMemoryDataSourceProvider.class)) {
            try (EntityManager em = new EntityManager(context, "CN", "PRF")) {
                em.setDataSourceProviderType(provider);
                // The e-mail is in the profile slice: the OR with the name is checked in memory.
                Iterator<Entity> it = em.find(new EntityContext(), RawFilterModel.fromString("I/07;SC;join@;OR|I/01;=;nobody;OR"));
                // The provider name passed here shows which pass failed if no row comes back at
                // all.
                assertTrue(it.hasNext(), provider.getSimpleName());
                // Calling hasNext a second time must not move past the row still waiting to be
                // read.
                assertTrue(it.hasNext());
                Entity entity = it.next();
                // JOIN1's I/01 is "Join Test", not "nobody", so the row can only come through the
                // I/07 condition.
                assertEquals("JOIN1", entity.getCode());
                assertEquals("Join Test", entity.getDescription());
                assertEquals("java;sql", entity.getOavs().get("I/08").getValue());
                assertEquals("65f000000000000000000001", entity.getOavs().get("I/09").getValue(), provider.getSimpleName());
                // Exactly one entity matches: a second row would mean the OR condition matched
                // more than the created entity.
                assertFalse(it.hasNext());

                // findMany looks entities up by a list of codes rather than by a filter, and must
                // return the profile value I/07 too.
                Iterator<Entity> many = em.findMany(new EntityContext(), List.of("JOIN1"));
                assertTrue(many.hasNext());
                assertEquals("join@example.com", many.next().getOavs().get("I/07").getValue());
            }
        }
        // A later call of the same manager reads the profile as it is now.
        try (EntityManager em = new EntityManager(context, "CN", "PRF")) {
            em.setDataSourceProviderType(InMemoryDataSourceProvider.class);
            // The first read happens before the update, so the second findMany shows that the
            // manager does not answer from what the earlier call returned.
            em.findMany(new EntityContext(), List.of("JOIN1"));
            em.update(new EntityContext(), "JOIN1", Map.of("I/01", "Join Test", "I/07", "again@example.com"));
            assertEquals("again@example.com", em.findMany(new EntityContext(), List.of("JOIN1")).next().getOavs().get("I/07").getValue());
        }
        // Once every manager is closed, no key with the "entities:" prefix may remain in the Redis
        // server on the local default port.
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            assertEquals(0, redis.keys("entities:*").size());
        }
        try (EntityManager em = new EntityManager(context, "CN", "PRF")) {
            em.delete(new EntityContext(), "JOIN1");
            // After the delete, a lookup by code must throw rather than return an empty entity.
            assertThrows(Exception.class, () -> em.findById(new EntityContext(), "JOIN1"));
        }
    }

    @Test
    void aManagerReleasesTheMongoDbClientsOfEveryCall() throws Exception {
        ExecutionContext context = EntityTestSupport.context();
        // A baseline count taken first, so clients opened by other tests in the same JVM do not
        // affect the result.
        long clients = mongoClients();
        try (EntityManager em = new EntityManager(context, "CN", "NOT")) {
            em.find(new EntityContext()).hasNext();
            em.find(new EntityContext()).hasNext();
        }
        try (EntityManager em = new EntityManager(context, "CN", "PRF")) {
            em.find(new EntityContext()).hasNext();
            em.findById(new EntityContext(), "TA1");
        }
        // Monitor threads may stop some time after their client closes, so the count is polled for
        // up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && mongoClients() > clients; i++) {
            Thread.sleep(100);
        }
        assertTrue(mongoClients() <= clients);
    }

    /** The open MongoDB clients of this JVM, by their server monitor threads. */
    private static long mongoClients() {
        // Only live threads are counted, because the thread snapshot can still hold threads that
        // are finishing.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("cluster-ClusterId")).count();
    }
}
