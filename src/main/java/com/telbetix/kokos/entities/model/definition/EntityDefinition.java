/*
 * Mutable holder for an entity's definition: its type and parameter, description, definition file
 * path, data sources, OAVs and actions, and the names of its id and description OAVs.
 */
package com.telbetix.kokos.entities.model.definition;

import java.nio.file.Path;
import java.util.LinkedHashMap;

public class EntityDefinition {
	
	private String type;
	private String parameter;
	private String description;
	private Path definitionFilePath;
	
	/**
	 * The maps start empty and keep insertion order. The getters return the live maps, so callers
	 * that change them change the definition. FilterModel.fromRawFilters looks up OAVs here by
	 * name.
	 */
	private LinkedHashMap<String, DataSourceDefinition> dataSources = new LinkedHashMap<>();	
	private LinkedHashMap<String, OavDefinition> oavs=new LinkedHashMap<>();
	private LinkedHashMap<String, ActionDefinition> actions=new LinkedHashMap<>();
	private String idOav;
	private String descriptionOav;

	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Path getDefinitionFilePath() {
		return definitionFilePath;
	}
	public void setDefinitionFilePath(Path definitionFilePath) {
		this.definitionFilePath = definitionFilePath;
	}
	
	public LinkedHashMap<String, OavDefinition> getOavs() {
		return oavs;
	}

	public void setOavs(LinkedHashMap<String, OavDefinition> oavs) {
		this.oavs = oavs;
	}

	
	public String getIdOav() {
		return idOav;
	}

	public void setIdOav(String idOav) {
		this.idOav = idOav;
	}
	public String getDescriptionOav() {
		return descriptionOav;
	}
	public void setDescriptionOav(String descriptionOav) {
		this.descriptionOav = descriptionOav;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	public LinkedHashMap<String, ActionDefinition> getActions() {
		return actions;
	}
	public void setActions(LinkedHashMap<String, ActionDefinition> actions) {
		this.actions = actions;
	}

	public LinkedHashMap<String, DataSourceDefinition> getDataSources() {
		return dataSources;
	}

	/**
	 * The setters replace the map reference rather than copying entries.
	 */
	public void setDataSources(LinkedHashMap<String, DataSourceDefinition> dataSources) {
		this.dataSources = dataSources;
	}
	
	
}
