/*
 * Persists the interpreter's memory slices in Redis, one hash per session, activation group and
 * program, with one field per variable. load reads the hash with HGETALL and turns each field back
 * into a Value with ValueSerializer. store encodes each value to text and writes the fields with
 * HSET. Every read and every write opens its own Jedis connection from the singleton symbol-table
 * configuration, authenticates, selects the database and closes the connection again. open,
 * beginTrans, commitTrans, rollbackTrans and close have empty bodies, so each store is written at
 * once as a single HSET.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.kokos.sdk.rpgle.configuration.KokosRpgleConfiguration;
import com.telbetix.kokos.sdk.rpgle.configuration.SymbolTableConfiguration;
import com.telbetix.rpgparser.interpreter.IMemorySliceStorage;
import com.telbetix.rpgparser.interpreter.MemorySliceId;
import com.telbetix.rpgparser.interpreter.Value;
import com.telbetix.rpgparser.interpreter.serialization.ValueSerializer;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class RedisStorage implements IMemorySliceStorage {

    /**
     * Forms the first part of every Redis key, so slices written under one session id are never
     * read under another.
     */
    private String sessionId;

    public RedisStorage(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void open() {

    }

    @Override
    public Map<String, Value> load(MemorySliceId msi) {
        // If the hash does not exist, Jedis returns an empty map for HGETALL, so load then returns
        // an empty map rather than null.
        Map<String, Value> map = new HashMap<>();
        Map<String, String> properties = readFromRedis(msi);
        for (Map.Entry<String, String> entry: properties.entrySet()){
            Value value = ValueSerializer.decode(entry.getValue());
            map.put(entry.getKey(), value);
        }
        return map;
    }

    @Override
    public void beginTrans() {

    }

    @Override
    public void store(MemorySliceId msi, Map<String, ? extends Value> map) {
        Map<String, String> properties = new HashMap<>();
        for (Map.Entry<String, ? extends Value> entry: map.entrySet()){
            properties.put(entry.getKey(), ValueSerializer.encode(entry.getValue()));
        }
        // HSET only adds or overwrites fields. Variables absent from this map keep the values
        // written by earlier stores. Redis refuses an HSET without fields.
        if (!properties.isEmpty()) {
            storeIntoRedis(msi, properties);
        }
    }

    @Override
    public void commitTrans() {

    }

    @Override
    public void rollbackTrans() {

    }

    @Override
    public void close() {

    }

    private void storeIntoRedis(MemorySliceId msi, Map<String, String> properties){
        // For example, session "S1", activation group "G1" and program "P1" give the key
        // "S1_G1_P1". readFromRedis must build the same key, or stored slices will not be found.
        String key = sessionId + "_" + msi.getActivationGroup() + "_" + msi.getProgramName();
        SymbolTableConfiguration config = KokosRpgleConfiguration.getInstance().getSymbolTableConfiguration();
        try (Jedis jedis = new Jedis(config.getHost(), config.getPort())){
            jedis.connect();
            // When both user and password are set, the two-argument AUTH is used. When only the
            // password is set, the password-only AUTH is used. When the password is empty, no AUTH
            // is sent even if a user is set. Neither getter may return null, because isEmpty is
            // called on both.
            if (!config.getUser().isEmpty() && !config.getPassword().isEmpty()) {
                jedis.auth(config.getUser(), config.getPassword());
            } else if (config.getUser().isEmpty() && !config.getPassword().isEmpty()) {
                jedis.auth(config.getPassword());
            }
            // SELECT must come before the HSET, or the hash would land in the connection's default
            // database instead of the configured one.
            jedis.select(config.getDb());
            jedis.hset(key, properties);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, String> readFromRedis(MemorySliceId msi){
        String key = sessionId + "_" + msi.getActivationGroup() + "_" + msi.getProgramName();
        SymbolTableConfiguration config = KokosRpgleConfiguration.getInstance().getSymbolTableConfiguration();
        try (Jedis jedis = new Jedis(config.getHost(), config.getPort())){
            jedis.connect();
            if (!config.getUser().isEmpty() && !config.getPassword().isEmpty()) {
                jedis.auth(config.getUser(), config.getPassword());
            } else if (config.getUser().isEmpty() && !config.getPassword().isEmpty()) {
                jedis.auth(config.getPassword());
            }
            jedis.select(config.getDb());
            // The authentication and SELECT steps must match storeIntoRedis, so that both methods
            // read and write the same database.
            return jedis.hgetAll(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
