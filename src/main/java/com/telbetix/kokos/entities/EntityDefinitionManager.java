/*
 * Builds entity definitions by compiling the `.java` files under each library's ENTITIES folder,
 * loading the classes and reading their annotations. `getDefinitions` and the public
 * `getDefinition` locate source files, and `getClassByPath` compiles each one into the first
 * library's BIN/ENTITIES folder when needed. The private `getDefinition` turns the class
 * annotations into data sources, and its field and method annotations into OAVs and actions.
 * `split` then cuts one definition into one slice per data source. The static `mappingDictionary`
 * tells `split` which mapping kind each data source type reads.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.annotations.Action;
import com.telbetix.kokos.entities.annotations.Collections;
import com.telbetix.kokos.entities.annotations.Column;
import com.telbetix.kokos.entities.annotations.Columns;
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.DocumentField;
import com.telbetix.kokos.entities.annotations.DocumentFields;
import com.telbetix.kokos.entities.annotations.Filter;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.JsonPath;
import com.telbetix.kokos.entities.annotations.Program;
import com.telbetix.kokos.entities.annotations.SecondaryService;
import com.telbetix.kokos.entities.annotations.SecondaryServiceField;
import com.telbetix.kokos.entities.annotations.Service;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;
import com.telbetix.kokos.entities.annotations.Table;
import com.telbetix.kokos.entities.annotations.Tables;
import com.telbetix.kokos.entities.annotations.WebService;
import com.telbetix.kokos.entities.model.definition.ActionDefinition;
import com.telbetix.kokos.entities.model.definition.DataSourceDefinition;
import com.telbetix.kokos.entities.model.definition.DataTypeDefinition;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.EntitySliceDefinition;
import com.telbetix.kokos.entities.model.definition.JsonPathFieldDefinition;
import com.telbetix.kokos.entities.model.definition.MappingDefinition;
import com.telbetix.kokos.entities.model.definition.MappingTypeDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.entities.model.definition.OavFilterDefinition;
import com.telbetix.kokos.entities.model.definition.ProgramDataSourceDefinition;
import com.telbetix.kokos.entities.model.definition.ServiceDataSourceDefinition;
import com.telbetix.kokos.entities.model.definition.WebServiceDataSourceDefinition;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.datasource.DataSourceType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class EntityDefinitionManager
 *        Class for generating entity definition
 */
public class EntityDefinitionManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityDefinitionManager.class.getName());

	/**
	 * Only relational, document and web-service types have an entry, so lookups for any other
	 * type, such as program or service, return null, and `split` then copies every OAV without
	 * choosing a mapping.
	 */
	private static final Map<DataSourceType, MappingTypeDefinition> mappingDictionary = new HashMap<>();

	/**
	 * Static map of default data source type and systems 
	 */
	static {
		mappingDictionary.put(DataSourceType.RELATIONAL_DATABASE, MappingTypeDefinition.COLUMN);
		mappingDictionary.put(DataSourceType.DOCUMENT_DATABASE, MappingTypeDefinition.DOCUMENT_FIELD);
		mappingDictionary.put(DataSourceType.WEB_SERVICE, MappingTypeDefinition.JSON_FIELD);
	}

	/**
	 * List all definitions from *.java files in LIBRARY/ENTITIES
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static Map<String, EntityDefinition> getDefinitions(ExecutionContext context) throws Exception {
		// A LinkedHashMap keeps the order in which types were first seen, and a replaced entry
		// keeps its original position.
		Map<String, EntityDefinition> definitions = new LinkedHashMap<>();
		Collection<SourceLibrary> libraries = context.getEnv().getLibraries().values();
		for (SourceLibrary lib : libraries) {

			// `Files.list` is outside the per-file try, so a library without an ENTITIES folder
			// makes the whole call throw instead of being skipped.
			Path library = lib.getPath().resolve("ENTITIES");
			List<Path> files;
			try (Stream<Path> entries = Files.list(library)) {
				// Only direct entries are listed, without recursion, so `.java` files in
				// subfolders are not loaded.
				files = entries.filter(file -> !Files.isDirectory(file) && file.toString().endsWith(".java")).collect(Collectors.toList());
			}
			for (Path path : files) {
				try {
					Class<?> entityDefinitionClass = getClassByPath(path, context);
					if (entityDefinitionClass != null) {
						TelbetixObj telbetixObjectAn = entityDefinitionClass.getAnnotation(TelbetixObj.class);
						// Keyed by the @TelbetixObj type, so a later library with the same type
						// replaces the earlier entry. A file that fails to compile or lacks
						// @TelbetixObj is logged and skipped, so the other files still load.
						definitions.put(telbetixObjectAn.type(), getDefinition(entityDefinitionClass, path, context.getEnv()));
					}
				} catch (Exception e) {
					// The message is empty, so only the exception and its stack trace identify
					// which file failed.
					LOGGER.warn("", e);
				}
			}
		}
		return definitions;
	}

	/**
	 * Get entity definition for input @type
	 * 
	 * @return
	 * @throws Exception
	 */
	public static EntityDefinition getDefinition(String entityType, String entityParameter, ExecutionContext context) throws Exception {

		// The entity name is the type followed by the parameter, e.g. "AB" + "X.Y" gives "ABX.Y",
		// and this is what the annotation type is compared against.
		String entityClass = entityType + entityParameter;
		// Removes characters not allowed in file names, including '.', so "ABX.Y" is looked up as
		// "ABXY.java".
		String filesystemType = entityClass.replaceAll("[\\\\/:*?\".<>|\u00a7]", "");
		// The "**" type uses the file name "__" whatever the parameter is.
		if(entityType.equals("**")) {
			filesystemType = "__";
		}
		Collection<SourceLibrary> libraries = context.getEnv().getLibraries().values();
		for (SourceLibrary lib : libraries) {
			Path library = lib.getPath().resolve("ENTITIES");
			// Libraries are tried in map order, and the first library whose file loads with a
			// matching type wins; `getClassByPath` returns null when the file is absent.
			Class<?> entityDefinitionClass = getClassByPath(library.resolve(filesystemType + ".java"), context);
			if (entityDefinitionClass != null) {
				TelbetixObj telbetixObjectAn = entityDefinitionClass.getAnnotation(TelbetixObj.class);
				// The comparison ignores case, so "abx" in the annotation matches the request
				// "ABX".
				if(telbetixObjectAn.type().equalsIgnoreCase(entityClass)) {
					return getDefinition(entityDefinitionClass, library.resolve(filesystemType + ".java"), context.getEnv());
				}
			}
		}

		// Fall back to the definition of the parent type
		for (SourceLibrary lib : libraries) {
			Path library = lib.getPath().resolve("ENTITIES");
			// Unlike the first pass, this character set keeps '.', and only the type is used,
			// without the parameter.
			String filesystemParentType = entityType.replaceAll("[\\\\/:*?\"<>|]", "");
			Class<?> entityDefinitionClass = getClassByPath(library.resolve(filesystemParentType + ".java"), context);
			if (entityDefinitionClass != null) {
				TelbetixObj telbetixObjectAn = entityDefinitionClass.getAnnotation(TelbetixObj.class);
				if(telbetixObjectAn.type().equalsIgnoreCase(entityType)) {
					return getDefinition(entityDefinitionClass, library.resolve(filesystemParentType + ".java"), context.getEnv());
				}
			}
		}

		// Reached only when neither the full name nor the parent type matched in any library.
		throw new Exception("Unable to find the entity definition for entity " + entityType);
	}

	/**
	 * Transform the Java class representing the entity in an comprehensive entity
	 * object
	 */
	private static EntityDefinition getDefinition(Class<?> entityDefinitionClass, Path entityDefinitionPath, Environment env) throws Exception {
		EntityDefinition def = new EntityDefinition();
		def.setDefinitionFilePath(entityDefinitionPath);

		TelbetixObj telbetixObjAnnotation = entityDefinitionClass.getAnnotation(TelbetixObj.class);
		String entityClass = telbetixObjAnnotation.type();
		// The first two characters are the type and the rest is the parameter, e.g. "ABXY" gives
		// "AB" and "XY", "AB" gives "AB" and "", and "A" gives "A" and "".
		String type = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
		String parameter = entityClass.length() > 2 ? entityClass.substring(2) : "";

		def.setType(type);
		def.setParameter(parameter);
		def.setDescription(telbetixObjAnnotation.description());

		/**
		 * Get data sources
		 */
		LinkedHashMap<String, DataSourceDefinition> dataSourceList = new LinkedHashMap<>();

		// Each table, collection or web-service data source must exist in the environment, or the
		// build stops with an exception. Entries are keyed by data source id, so a repeated id
		// replaces the earlier entry but keeps its first position.
		if (entityDefinitionClass.isAnnotationPresent(Table.class)) {
			Table tableAnnotation = entityDefinitionClass.getAnnotation(Table.class);
			if (!env.getDataSources().containsKey(tableAnnotation.dataSourceId())) {
				throw new Exception(String.format("Data source %s not found", tableAnnotation.dataSourceId()));
			}
			// The environment's data source is viewed as a relational database here and as a
			// document database for collections below.
			dataSourceList.put(tableAnnotation.dataSourceId(), EntityAnnotationManager.convert(tableAnnotation, env.getDataSources().get(tableAnnotation.dataSourceId()).asRelationalDatabase()));
		}

		if (entityDefinitionClass.isAnnotationPresent(Tables.class)) {
			Tables tables = entityDefinitionClass.getAnnotation(Tables.class);
			for (Table table : tables.value()) {
				if (!env.getDataSources().containsKey(table.dataSourceId())) {
					throw new Exception(String.format("Data source %s not found", table.dataSourceId()));
				}
				dataSourceList.put(table.dataSourceId(), EntityAnnotationManager.convert(table, env.getDataSources().get(table.dataSourceId()).asRelationalDatabase()));
			}
		}

		if (entityDefinitionClass.isAnnotationPresent(com.telbetix.kokos.entities.annotations.Collection.class)) {
			com.telbetix.kokos.entities.annotations.Collection collectionAnnotation = entityDefinitionClass.getAnnotation(com.telbetix.kokos.entities.annotations.Collection.class);
			if (!env.getDataSources().containsKey(collectionAnnotation.dataSourceId())) {
				throw new Exception(String.format("Data source %s not found", collectionAnnotation.dataSourceId()));
			}
			dataSourceList.put(collectionAnnotation.dataSourceId(), EntityAnnotationManager.convert(collectionAnnotation, env.getDataSources().get(collectionAnnotation.dataSourceId()).asDocumentDatabase()));
		}

		if (entityDefinitionClass.isAnnotationPresent(Collections.class)) {
			Collections collections = entityDefinitionClass.getAnnotation(Collections.class);
			for (com.telbetix.kokos.entities.annotations.Collection collection : collections.value()) {
				if (!env.getDataSources().containsKey(collection.dataSourceId())) {
					throw new Exception(String.format("Data source %s not found", collection.dataSourceId()));
				}
				dataSourceList.put(collection.dataSourceId(), EntityAnnotationManager.convert(collection, env.getDataSources().get(collection.dataSourceId()).asDocumentDatabase()));
			}
		}

		// Program and service sources are not checked against the environment; their name serves
		// as both the map key and the data source id.
		if (entityDefinitionClass.isAnnotationPresent(Program.class)) {
			Program program = entityDefinitionClass.getAnnotation(Program.class);
			ProgramDataSourceDefinition dataSource = new ProgramDataSourceDefinition();
			dataSource.setName(program.name());
			dataSource.getDataSource().setId(program.name());
			dataSourceList.put(program.name(), dataSource);
		}

		if (entityDefinitionClass.isAnnotationPresent(Service.class)) {
			Service service = entityDefinitionClass.getAnnotation(Service.class);
			ServiceDataSourceDefinition dataSource = new ServiceDataSourceDefinition();
			dataSource.setName(service.name());
			dataSource.getDataSource().setId(service.name());
			dataSourceList.put(service.name(), dataSource);
		}

		// The optional `@SecondaryService` is stored alongside; `getAnnotation` gives null when it
		// is absent.
		if (entityDefinitionClass.isAnnotationPresent(WebService.class)) {
			WebService webService = entityDefinitionClass.getAnnotation(WebService.class);
			WebServiceDataSourceDefinition dataSource = new WebServiceDataSourceDefinition();
			dataSource.setWebServiceAnnotation(webService);
			dataSource.setSecondaryService(entityDefinitionClass.getAnnotation(SecondaryService.class));
			dataSource.getDataSource().setId(webService.dataSourceId());
			dataSourceList.put(webService.dataSourceId(), dataSource);
		}

		def.setDataSources(dataSourceList);

		/**
		 * Get OAVs
		 */
		String idOavName = null;
		String descriptionOavName = null;

		// Only fields declared on this class with @TelbetixOav become OAVs. Inherited fields are
		// ignored.
		for (Field field : entityDefinitionClass.getDeclaredFields()) {
			if (field.isAnnotationPresent(TelbetixOav.class)) {
				TelbetixOav oavAnnotation = field.getAnnotation(TelbetixOav.class);

				OavDefinition oav = new OavDefinition();

				String oavEntityClass = oavAnnotation.type();
				String oavType = oavEntityClass.length() > 1 ? oavEntityClass.substring(0, 2) : oavEntityClass;
				String oavParameter = oavEntityClass.length() > 2 ? oavEntityClass.substring(2) : "";

				oav.setEntityType(oavType);
				oav.setEntityParameter(oavParameter);
				oav.setDescription(oavAnnotation.description());

				oav.setSecondaryName(field.getName());

				oav.setDataType(DataTypeDefinition.getDataTypeFromField(field));

				// If several fields carry `@Id` or `@Description`, the last one scanned wins, and
				// `getDeclaredFields` does not guarantee any order.
				if (field.isAnnotationPresent(Id.class)) {
					idOavName = oavAnnotation.id();
				}

				if (field.isAnnotationPresent(Description.class)) {
					descriptionOavName = oavAnnotation.id();
				}

				// Mappings are added in a fixed order: columns, document fields, then the JSON
				// path. `split` picks the first matching mapping, so this order decides ties.
				if (field.isAnnotationPresent(Column.class)) {
					oav.getMappings().add(EntityAnnotationManager.convert(field.getAnnotation(Column.class)));
				}

				if (field.isAnnotationPresent(Columns.class)) {
					Columns columns = field.getAnnotation(Columns.class);
					for (Column column : columns.value()) {
						oav.getMappings().add(EntityAnnotationManager.convert(column));
					}
				}

				if (field.isAnnotationPresent(DocumentField.class)) {
					oav.getMappings().add(EntityAnnotationManager.convert(field.getAnnotation(DocumentField.class)));
				}

				if (field.isAnnotationPresent(DocumentFields.class)) {
					DocumentFields documentFields = field.getAnnotation(DocumentFields.class);
					for (DocumentField documentField : documentFields.value()) {
						oav.getMappings().add(EntityAnnotationManager.convert(documentField));
					}
				}
				
				// A `@JsonPath` field gets exactly one JSON mapping, and its optional
				// `@SecondaryServiceField` is null when absent.
				if(field.isAnnotationPresent(JsonPath.class)) {
					JsonPathFieldDefinition mapping = new JsonPathFieldDefinition();
					mapping.setJsonPath(field.getAnnotation(JsonPath.class));
					mapping.setSecondaryServiceField(field.getAnnotation(SecondaryServiceField.class));
					oav.getMappings().add(mapping);
				}

				if (field.isAnnotationPresent(Filter.class)) {
					OavFilterDefinition filterDef = new OavFilterDefinition();
					filterDef.setFieldFunction(field.getAnnotation(Filter.class).fieldFunction());
					filterDef.setFieldValueFunction(field.getAnnotation(Filter.class).fieldValueFunction());
					oav.setFilterAdapter(filterDef);
				}

				// A single `@Table` takes precedence over `@Tables` for read-only. With `@Tables`,
				// only the first table whose id equals the column's `dataSourceId` is consulted.
				// Only the single `@Column` annotation is checked, not `@Columns`.
				if (field.isAnnotationPresent(Column.class)) {
					if (entityDefinitionClass.isAnnotationPresent(Table.class)) {
						if ("true".equalsIgnoreCase(entityDefinitionClass.getAnnotation(Table.class).readOnly())) {
							oav.setReadOnly(true);
						}
					} else if (entityDefinitionClass.isAnnotationPresent(Tables.class)) {
						String dataSourceId = field.getAnnotation(Column.class).dataSourceId();
						Tables tables = entityDefinitionClass.getAnnotation(Tables.class);
						for (Table table : tables.value()) {
							if (dataSourceId.equals(table.dataSourceId())) {
								if ("true".equalsIgnoreCase(table.readOnly())) {
									oav.setReadOnly(true);
								}
								break;
							}
						}
					}
				}

				// The same read-only rule applies to document fields, with `@Collection` taking
				// precedence over `@Collections`.
				if (field.isAnnotationPresent(DocumentField.class)) {
					if (entityDefinitionClass.isAnnotationPresent(com.telbetix.kokos.entities.annotations.Collection.class)) {
						if ("true".equalsIgnoreCase(entityDefinitionClass.getAnnotation(com.telbetix.kokos.entities.annotations.Collection.class).readOnly())) {
							oav.setReadOnly(true);
						}
					} else if (entityDefinitionClass.isAnnotationPresent(Collections.class)) {
						String dataSourceId = field.getAnnotation(DocumentField.class).dataSourceId();
						Collections collections = entityDefinitionClass.getAnnotation(Collections.class);
						for (com.telbetix.kokos.entities.annotations.Collection table : collections.value()) {
							if (dataSourceId.equals(table.dataSourceId())) {
								if ("true".equalsIgnoreCase(table.readOnly())) {
									oav.setReadOnly(true);
								}
								break;
							}
						}
					}
				}

				// OAVs are keyed by the annotation id rather than the field name, so two fields
				// with the same id leave only the later one.
				def.getOavs().put(oavAnnotation.id(), oav);
			}
		}

		// Checked after every field has been scanned, so the `@Id` field can be declared anywhere
		// in the class.
		if (idOavName == null) {
			throw new Exception("@Id annotation is mandatory");
		}

		def.setIdOav(idOavName);

		def.setDescriptionOav(descriptionOavName);

		/**
		 * Actions
		 */
		for (Method method : entityDefinitionClass.getDeclaredMethods()) {
			// Only methods declared on the class itself are scanned; actions are keyed by id, so a
			// repeated id keeps the later method scanned.
			if (method.isAnnotationPresent(Action.class)) {
				Action actionAnnotation = method.getAnnotation(Action.class);
				ActionDefinition actionDef = new ActionDefinition();
				actionDef.setDescription(actionAnnotation.description());
				actionDef.setExec(actionAnnotation.exec());
				actionDef.setIcon(actionAnnotation.icon());
				def.getActions().put(actionAnnotation.id(), actionDef);
			}
		}

		return def;
	}

	/**
	 * Entity divider, create slices froma a Class entity
	 */
	public static Map<String, EntitySliceDefinition> split(EntityDefinition def) throws Exception {
		// Slices follow the definition's data source order and are keyed by each data source's own
		// id.
		Map<String, EntitySliceDefinition> sliceMap = new LinkedHashMap<>();

		for (String dataSourceId : def.getDataSources().keySet()) {
			DataSourceDefinition dataSource = def.getDataSources().get(dataSourceId);
			EntitySliceDefinition slice = new EntitySliceDefinition();
			slice.setType(def.getType());
			slice.setParameter(def.getParameter());
			slice.setDataSourceDefinition(dataSource);
			slice.setKeyOav(def.getIdOav());
			DataSourceType dataSourceType = dataSource.getDataSource().getType();

			/**
			 * Check whether the data source typology is default one
			 */
			boolean defaultDataSource = true;
			// The first data source of a given type is the default one. For example, with two
			// tables "db1" then "db2", "db1" also accepts column mappings with a blank
			// `dataSourceId`, while "db2" takes only columns whose `dataSourceId` is "db2".
			for (String defKey : sliceMap.keySet()) {
				EntitySliceDefinition e = sliceMap.get(defKey);
				if (e.getDataSourceDefinition().getDataSource().getType().equals(dataSourceType)) {
					defaultDataSource = false;
				}
			}

			for (String oavKey : def.getOavs().keySet()) {
				// Each slice gets its own copy of the OAV, so setting its mapping does not touch
				// the definition or other slices.
				OavDefinition oav = new OavDefinition(def.getOavs().get(oavKey));

				MappingTypeDefinition typeToSearch = mappingDictionary.get(dataSourceType);
				MappingDefinition currentMapping = null;

				if (typeToSearch != null) {
					if (defaultDataSource) {
						// A default source takes the first mapping of its kind whose
						// `dataSourceId` is null, blank or equal to its own id.
						currentMapping = oav.getMappings().stream().filter(e -> e.getType().equals(typeToSearch) && (e.getDataSourceId() == null || e.getDataSourceId().isBlank() || e.getDataSourceId().equals(dataSource.getDataSource().getId()))).findFirst().orElse(null);
					} else {
						// A non-default source requires an exact id match, so OAVs mapped only to
						// the default source are left out of this slice.
						currentMapping = oav.getMappings().stream().filter(e -> e.getType().equals(typeToSearch) && e.getDataSourceId() != null && e.getDataSourceId().equals(dataSource.getDataSource().getId())).findFirst().orElse(null);
					}
					// Add OAV if the mapping value is not null
					if (currentMapping != null) {
						oav.setMapping(currentMapping);
						slice.getOavs().put(oavKey, oav);
					}
				} else {
					// Types without an entry in `mappingDictionary` get every OAV, with no mapping
					// set.
					slice.getOavs().put(oavKey, oav);
				}
			}
			// The slice is keyed by the data source's own id rather than the key it had in the
			// definition's map.
			sliceMap.put(dataSource.getDataSource().getId(), slice);
		}

		return sliceMap;
	}

	/**
	 * Load a class from the path
	 */
	public static Class<?> getClassByPath(Path path, ExecutionContext context) throws Exception {
		// A missing source file returns null rather than throwing; callers treat that as "not in
		// this library".
		if (Files.exists(path)) {

			String fileName = path.getFileName().toString().replace(".java", "");

			// Compiled classes from every library go to the first library in map order, so
			// same-named files in different libraries share one `.class` file.
			SourceLibrary lib = !context.getEnv().getLibraries().isEmpty() ? context.getEnv().getLibraries().values().iterator().next() : null;
			if (lib == null) {
				throw new Exception("No libraries found");
			}

			Path compiledFilePath = lib.getPath().resolve("BIN/ENTITIES").resolve(fileName + ".class");
			// Recompiles when no class file exists or when the source's modification time does not
			// compare as earlier than the class file's, so equal times also recompile.
			if (!Files.exists(compiledFilePath) || (Files.exists(compiledFilePath) && Files.getLastModifiedTime(path).compareTo(Files.getLastModifiedTime(compiledFilePath)) != -1)) {
				compileSource(path, compiledFilePath);
			}

			// The class is loaded by the bare file name, so the source must declare its class in
			// the default package with that name.
			return loadClass(compiledFilePath.getParent(), fileName);
		}
		return null;
	}

	/**
	 * Compile java file source
	 */
	private static void compileSource(Path sourcePath, Path outputPath) throws Exception {
		// `-d` points at the class file's folder, so the compiler writes `<name>.class` exactly
		// where `getClassByPath` looks for it.
		Iterable<String> options = Arrays.asList("-encoding", "UTF8", "-d", outputPath.getParent().toString());

		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

		try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null)) {
			Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromFiles(Arrays.asList(sourcePath.toFile()));

			JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, options, null, compilationUnits);

			boolean compilationResult = task.call();
			if (!compilationResult) {
				List<String> errors = new ArrayList<>();
				for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
					// Every collected diagnostic, warnings included, is joined into the single
					// exception message.
					errors.add("Error on line " + diagnostic.getLineNumber() + ": " + diagnostic.getMessage(Locale.getDefault()) + ".");
				}
				throw new Exception(String.format("Compilation error for %s. %s", sourcePath, String.join(" ", errors)));
			}
		}
	}

	/**
	 * Load .class
	 */
	private static Class<?> loadClass(Path sourceDirectory, String className) throws Exception {
		URL[] urls = new URL[] { sourceDirectory.toFile().toURI().toURL() };
		// A new loader per call means a class recompiled from changed source is defined again, not
		// reused from an earlier loader; the loader is never closed.
		URLClassLoader loader = URLClassLoader.newInstance(urls);
		return loader.loadClass(className);
	}
}
