/*
 * Describes a runtime environment: a develop flag, named configs and source libraries, and named
 * data sources. The DTO constructor wraps each config and library entry in a model object. It
 * leaves dataSources empty, so those must be supplied through the setter or the returned map.
 */
package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.model.datasource.DataSource;
import com.telbetix.kokos.sdk.model.dto.EnvironmentDTO;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Environment  {

    public final static String STD_ENV_PROD = "standard";
    public final static String STD_ENV_TEST = "standard-test";
    public final static String STD_ENV_USER = "standard-user";

    private boolean develop = false;
    /**
     * LinkedHashMap keeps insertion order, so configs and libraries iterate in the order the DTO
     * supplied them.
     */
    private LinkedHashMap<String, Config> configs = new LinkedHashMap<>();
    private LinkedHashMap<String, SourceLibrary> libraries = new LinkedHashMap<>();
    /**
     * A plain HashMap, so data sources have no defined iteration order.
     */
    private Map<String, DataSource> dataSources = new HashMap<>();

    public Environment() {
    }

    public Environment(EnvironmentDTO envDTO) {
        this.develop = envDTO.getDevelop();
        envDTO.getConfigs().forEach((k, v) -> { this.configs.put(k, new Config(v)); });
        envDTO.getLibraries().forEach((k, v) -> { this.libraries.put(k, new SourceLibrary(v)); });
    }

    /**
     * The getters return the live maps, so changes made through them alter this Environment.
     */
    public LinkedHashMap<String, SourceLibrary> getLibraries() {
        return libraries;
    }

    public void setLibraries(LinkedHashMap<String, SourceLibrary> libraries) {
        this.libraries = libraries;
    }

    public LinkedHashMap<String, Config> getConfigs() {
        return configs;
    }

    public void setConfigs(LinkedHashMap<String, Config> configs) {
        this.configs = configs;
    }

	public Map<String, DataSource> getDataSources() {
		return dataSources;
	}

	public void setDataSources(Map<String, DataSource> dataSources) {
		this.dataSources = dataSources;
	}

    public boolean getDevelop() {
        return develop;
    }

    public void setDevelop(boolean develop) {
        this.develop = develop;
    }
}
