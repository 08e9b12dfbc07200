package com.telbetix.kokos.entities.dao;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.telbetix.kokos.entities.config.KokosTelbetixEntityConfiguration;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.Iterator;

import org.bson.types.ObjectId;

import redis.clients.jedis.Jedis;

/**
 * Same key lookup as the in-memory provider, but stored in Redis. The constructor connects using
 * the configuration singleton, authenticates, selects the database, and writes each slice as JSON
 * under a key built from the session id, the data source id and the key value. get rebuilds that
 * key and deserializes the slice. close deletes every key for that session and data source, then
 * disconnects. Slices therefore exist in Redis only while the provider is open, and providers
 * sharing a session and data source share keys.
 */
public class RedisDataSourceProvider extends DataSourceProvider {

    /**
     * The key has the form session:dataSource:keyValue, so session "s1", data source "d2" and key
     * value "42" give "s1:d2:42".
     */
    private final static String REDIS_KEY_PATTERN = "%s:%s:%s";
    /**
     * Values are written with their class, so a slice comes back from Redis with the types it went
     * in with (Date, BigDecimal, Long...); an ObjectId travels as its hex string.
     */
    private final static ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new SimpleModule().addSerializer(ObjectId.class, ToStringSerializer.instance))
            .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfBaseType(Object.class).build(),
                    ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT);
    private Jedis client = null;

    public RedisDataSourceProvider(ExecutionContext context, EntitySliceDefinition definition,
                                   Iterator<EntitySlice> iterator, String oavKey) throws Exception {
        super(context, definition, iterator, oavKey);
        client = new Jedis(KokosTelbetixEntityConfiguration.getInstance().getRedisHost(),
                KokosTelbetixEntityConfiguration.getInstance().getRedisPort());
        // With both username and password set, AUTH uses both; with only a password, it uses the
        // password alone; otherwise no AUTH is sent.
        if(!KokosTelbetixEntityConfiguration.getInstance().getRedisUsername().isEmpty() &&
                !KokosTelbetixEntityConfiguration.getInstance().getRedisPassword().isEmpty()){
            client.auth(KokosTelbetixEntityConfiguration.getInstance().getRedisUsername(),
                    KokosTelbetixEntityConfiguration.getInstance().getRedisPassword());
        } else if (KokosTelbetixEntityConfiguration.getInstance().getRedisUsername().isEmpty() &&
                !KokosTelbetixEntityConfiguration.getInstance().getRedisPassword().isEmpty()){
            client.auth(KokosTelbetixEntityConfiguration.getInstance().getRedisPassword());
        }
        // The database is selected before any write, so the constructor writes and get reads the
        // same database.
        client.select(KokosTelbetixEntityConfiguration.getInstance().getRedisDatabase());
        while (iterator.hasNext()){
            EntitySlice e = iterator.next();
            String redisKey = String.format(REDIS_KEY_PATTERN, context.getUser().getSessionId(),
                    definition.getDataSourceDefinition().getDataSource().getId(),
                    e.getOavs().get(oavKey).getValue().toString());
            // SET overwrites existing values, so when key values repeat the last slice wins, as in
            // the in-memory map.
            client.set(redisKey, MAPPER.writeValueAsString(e));
        }
    }

    @Override
    public EntitySlice get(String valueOfKey) throws Exception {
        String redisKey = String.format(REDIS_KEY_PATTERN, getContext().getUser().getSessionId(),
                getDefinition().getDataSourceDefinition().getDataSource().getId(), valueOfKey);
        String redisValue = client.get(redisKey);
        // A missing or blank entry yields null, the same answer the in-memory provider gives for
        // an unknown key.
        if(redisValue == null || redisValue.isBlank()) return null;
        else return MAPPER.readValue(redisValue.getBytes(), EntitySlice.class);
    }

    @Override
    public void close() throws Exception {
        if(client != null && client.isConnected()){
            String keyPattern = String.format(REDIS_KEY_PATTERN, getContext().getUser().getSessionId(),
                    getDefinition().getDataSourceDefinition().getDataSource().getId(), "*");
            // The "*" pattern matches every key value under this session and data source prefix,
            // so close also removes entries written by any other provider with the same pair.
            String[] keys = client.keys(keyPattern).toArray(new String[0]);
            // DEL with no keys is rejected by Redis
            if (keys.length > 0) client.del(keys);
            // The connection is closed only when it is still connected; otherwise close does
            // nothing.
            client.close();
        }
    }
}
