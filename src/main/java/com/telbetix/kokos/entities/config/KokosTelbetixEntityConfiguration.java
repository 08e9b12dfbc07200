package com.telbetix.kokos.entities.config;

/**
 * Settings of the entities: the Redis server that joins the slices of an entity kept in several
 * data sources. The micro executor fills it at start; the defaults name the local Redis.
 */
public class KokosTelbetixEntityConfiguration {

    private static KokosTelbetixEntityConfiguration instance = null;

    private String redisHost = "localhost";
    private int redisPort = 6379;
    private String redisUsername = "";
    private String redisPassword = "";
    private int redisDatabase = 0;

    private KokosTelbetixEntityConfiguration(){}

    public static KokosTelbetixEntityConfiguration getInstance() {
        if (instance == null) {
            instance = new KokosTelbetixEntityConfiguration();
        }

        return instance;
    }

    public String getRedisHost() {
        return redisHost;
    }

    public void setRedisHost(String redisHost) {
        this.redisHost = redisHost;
    }

    public int getRedisPort() {
        return redisPort;
    }

    public void setRedisPort(int redisPort) {
        this.redisPort = redisPort;
    }

    /**
     * Never null: a missing user is "".
     */
    public String getRedisUsername() {
        return redisUsername;
    }

    public void setRedisUsername(String redisUsername) {
        this.redisUsername = redisUsername != null ? redisUsername : "";
    }

    /**
     * Never null: a missing password is "".
     */
    public String getRedisPassword() {
        return redisPassword;
    }

    public void setRedisPassword(String redisPassword) {
        this.redisPassword = redisPassword != null ? redisPassword : "";
    }

    public int getRedisDatabase() {
        return redisDatabase;
    }

    public void setRedisDatabase(int redisDatabase) {
        this.redisDatabase = redisDatabase;
    }
}
