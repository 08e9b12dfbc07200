/*
 * Builds, for each environment, a list of database connection settings from property files, and
 * loads reload file metadata. loadReloadConnectionConfig walks an environment's configs from last
 * to first and reads every regular file in each config's reload-tables folder as a Properties
 * file. It keys one ConnectionConfig per fileName, so a later put from an earlier config replaces
 * the entry. An I/O error on a folder or a file is logged and skipped, so the remaining files
 * still produce entries. loadReloadMetadata opens RELOAD_METADATA/<name>.json through the
 * environment's libraries and rethrows any failure unchecked.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.dbnative.ConnectionConfig;
import com.telbetix.kokos.sdk.model.Config;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.util.SourceManager;
import com.telbetix.rpgparser.interpreter.FileMetadata;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadManager.class.getName());

    public static Map<String, List<ConnectionConfig>> loadReloadConnectionConfig(Map<String, Environment> environments ){
        Map<String, List<ConnectionConfig>> reloadConnectionConfigs = new HashMap<>();
        // Each environment key gets its own entry in the result, and that list is empty when no
        // config has a reload-tables folder.
        environments.forEach((key, env) -> {
            Map<String, ConnectionConfig> connectionConfigMap = new HashMap<>();
            // For example, with configs [A, B] that both define fileName CUST, the reversed order
            // is [B, A]. B is put first and A then overwrites it, so A's settings win.
            List<Config> configs = new ArrayList<>(env.getConfigs().values());
            // reversed so that the first configs override the later ones
            Collections.reverse(configs);
            for(Config config : configs) {
                Path reloadTablesConfigDir = config.getPath().resolve("reload-tables");
                if(Files.exists(reloadTablesConfigDir)) {
                    try (DirectoryStream<Path> stream = Files.newDirectoryStream(reloadTablesConfigDir)) {
                        for (Path path : stream) {
                            // Subdirectories are skipped, and every other file is parsed whatever
                            // its extension.
                            if (!Files.isDirectory(path)) {
                                Properties properties = new Properties();
                                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path.toFile()), StandardCharsets.UTF_8)) {
                                    properties.load(reader);
                                    // Any missing key defaults to "". A file with no fileName is
                                    // stored under the empty key, and any later file without one
                                    // replaces it.
                                    String fileName = properties.getProperty("fileName", "");
                                    String driver = properties.getProperty("driver", "");
                                    String url = properties.getProperty("url", "");
                                    String user = properties.getProperty("user", "");
                                    String password = properties.getProperty("password", "");
                                    // The value is itself parsed as Properties text. For example,
                                    // properties=a=1\nb=2 in the file becomes the value "a=1",
                                    // newline, "b=2", which then yields the additional entries a=1
                                    // and b=2.
                                    String prop  = properties.getProperty("properties", "");
                                    Map<String, String> additionalProp = new HashMap<>();
                                    if(!prop.isEmpty()){
                                        Properties p = new Properties();
                                        try{
                                            // If this load fails, the error is logged and whatever
                                            // entries p already holds are still copied into
                                            // additionalProp.
                                            p.load(new StringReader(prop));
                                        } catch (IOException e){
                                            LOGGER.error("error on load " + path.toString() + " additional properties: " + e);
                                            e.printStackTrace();
                                        }
                                        for (Map.Entry<Object,Object> entry: p.entrySet()){
                                            additionalProp.put(entry.getKey().toString(), entry.getValue().toString());
                                        }
                                    }
                                    // The password is the one setting that is not logged.
                                    LOGGER.info("create 'ConnectionConfig':");
                                    LOGGER.info("> fileName=" + fileName);
                                    LOGGER.info("> url=" + url);
                                    LOGGER.info("> user=" + user);
                                    LOGGER.info("> driver=" + driver);
                                    LOGGER.info("> properties=" + prop);
                                    ConnectionConfig connectionConfig = new ConnectionConfig(fileName, url, user, password, driver, null, additionalProp);
                                    connectionConfigMap.put(fileName, connectionConfig);
                                } catch (IOException e) {
                                    LOGGER.error("error on load " + path.toString() + " properties: " + e);
                                }
                            }
                        }
                    } catch (IOException e) {
                        LOGGER.error("error during scan " + reloadTablesConfigDir.toString() + " folder: " + e);
                    }
                }
            }
            Collections.reverse(configs);
            // The list order follows HashMap iteration order, not file or config order.
            reloadConnectionConfigs.put(key, new ArrayList<>(connectionConfigMap.values()));
        });
        return reloadConnectionConfigs;
    }

    public static FileMetadata loadReloadMetadata(String fileName, ExecutionContext context){
        try {
            // For example, fileName "CUST" gives RELOAD_METADATA/CUST.json, which is resolved
            // against the context environment's libraries.
            Path filePath = Paths.get("RELOAD_METADATA", fileName  + ".json");
            InputStream is = SourceManager.getFileAsStream(context.getEnv().getLibraries(), filePath);
            return FileMetadata.createInstance(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
