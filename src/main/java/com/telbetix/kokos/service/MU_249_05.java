/*
 * Implements two playground maintenance services. RST.DSL finds the current user's workspace
 * directory mapped to the DSL repository and forces its git working tree back to the last fetched
 * state of the remote develop branch. RST.DAT reloads the playground data: it runs three SQL
 * resource scripts in order against the relational data source, then empties and refills three
 * MongoDB collections from JSON-lines resources. Both services catch any failure, log it and
 * report it as an ERROR message instead of throwing, and report success as an INFO message.
 */
package com.telbetix.kokos.service;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.SourceLibrary;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.spi.FileSystemProvider;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements services FUN 249 (Playground Management)
 */
public class MU_249_05 extends KokosService {
  private static final Logger LOGGER = LoggerFactory.getLogger(MU_249_05.class.getName());

  @ServiceMethod("RST.DSL")
  public void restorePlaygroundDslService(Fun fun, ExecutionContext context) throws Exception {

    try {
      String dslUserWorkspacePath = restorePlayGroundDsl(context, "develop"); // restore kokos-dsl repo, standard branch "develop"
      writeMessage(
          TelbetixMessageBuilder.builder()
          .message(String.format("Playground DSL restored successfully in your workspace directory %s", dslUserWorkspacePath))
          .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
          .build());
    } catch (Exception e) {
      // The exception becomes the user's message, so the service itself returns normally.
      LOGGER.error(e.getMessage(), e);
      writeMessage(
          TelbetixMessageBuilder.builder()
          .message(e.getMessage())
          .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
          .build());
    }
  }

  @ServiceMethod("RST.DAT")
  public void resetPlaygroundData(Fun fun, ExecutionContext context) throws Exception {

    try {
      // Scripts run in the listed order: create, delete, insert. Failing statements inside a
      // script are only logged, so only connection or resource errors stop here before the MongoDB
      // reset.
      executeJDBCScripts(Arrays.asList(
          "scripts/PLG_JDBC_CREATE.sql",
          "scripts/PLG_JDBC_DELETE.sql",
          "scripts/PLG_JDBC_INSERT.sql"
          ), context.getEnv().getDataSources().get("default_mysql_playground").asRelationalDatabase()
          );
      executeMongoDBScripts(context.getEnv().getDataSources().get("default_mongodb_playground").asDocumentDatabase());
      writeMessage(
          TelbetixMessageBuilder.builder()
          .message("Playground data are successfully resetted")
          .gravity(TelbetixMessage.TelbetixMessageGravity.INFO)
          .build());
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      writeMessage(
          TelbetixMessageBuilder.builder()
          .message(e.getMessage())
          .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
          .build());
    }
  }

  /**
   * The workspace must contain a .git directory; otherwise the FileNotFoundException message is
   * what the user sees.
   */
  private String restorePlayGroundDsl(ExecutionContext context, String branch) throws Exception {
    String dslUserWorkspacePath = getKokosDslUserWorkspace(context);

    File gitRepo = new File(dslUserWorkspacePath, "/.git");
    if (!gitRepo.exists()) {
      throw new FileNotFoundException(
          String.format("Unable to find directory %s, was it cloned from a git repository ?", gitRepo));
    }

    FileRepository repo = new FileRepository(gitRepo);
    // Both resources are closed when the block ends, the Git object before the repository.
    try (repo; Git git = new Git(repo)) {
      // Nothing is fetched, so origin/<branch> is whatever was last fetched. The branch is checked
      // out first, so that the hard reset discards its local commits and edits, and clean then
      // removes untracked files and directories.
      git.checkout().setName(branch).setForced(true).call();
      git.reset().setMode(ResetCommand.ResetType.HARD).setRef(String.format("origin/%s", branch)).call();
      git.clean().setCleanDirectories(true).call();
    }

    return dslUserWorkspacePath;
  }

  private String getKokosDslUserWorkspace(ExecutionContext context) throws Exception {
    // Matches any path that contains users-workspace followed by the user name as a whole
    // directory, with either slash or backslash as separator.
    String pattern = String.format(".*[/\\\\]users-workspace[/\\\\]%s[/\\\\].*", context.getUser().getUsername());

    // A library qualifies only when its repository URL is exactly the DSL repository and its path
    // lies in this user's workspace.
    List<SourceLibrary> kokosDslStandardLibs = context.getEnv().getLibraries().values().stream()
        .filter(s -> s.getRepo().equals("https://github.com/telbetix/kokos-dsl") && s.getPath().toString().matches(pattern))
        .collect(Collectors.toList());

    // Exactly one match is required: more than one or none throws, so the restore never picks a
    // directory by guess.
    if (kokosDslStandardLibs.size() > 1) {
      throw new Exception(
          "Too many directories in your workspace are using repo https://github.com/telbetix/kokos-dsl, i'm not able to know which directory i should restore");
    }

    if (kokosDslStandardLibs.size() == 0) {
      throw new Exception(
          "Unable to find the directory mapped with repo https://github.com/telbetix/kokos-dsl in your workspace, are you logged using the right login module ?");
    }

    return kokosDslStandardLibs.get(0).getPath().toString();
  }

  /**
   * Each collection is emptied with an empty filter and then filled from its resource, in the
   * order shown. A failure leaves the earlier collections already reloaded and is rethrown with
   * one common message and the original exception as cause.
   */
  public void executeMongoDBScripts(DocumentDatabaseDataSource dataSource
      ) throws Exception {
    try {
      try (MongoClient mongoClient = MongoClients.create(dataSource.getUri())) {
        MongoDatabase mongoDatabase = mongoClient.getDatabase(dataSource.getDatabase());

        MongoCollection<Document> mongoCollection = mongoDatabase.getCollection("MU250001");
        mongoCollection.deleteMany(new Document());
        mongoCollection.insertMany(getMongoDataFromResource("scripts/PLG_MONGO_MU250001.jsonl"));

        mongoCollection = mongoDatabase.getCollection("MU250002");
        mongoCollection.deleteMany(new Document());
        mongoCollection.insertMany(getMongoDataFromResource("scripts/PLG_MONGO_MU250002.jsonl"));

        mongoCollection = mongoDatabase.getCollection("CNCLI");
        mongoCollection.deleteMany(new Document());
        mongoCollection.insertMany(getMongoDataFromResource("scripts/PLG_MONGO_CNCLI.jsonl"));
      }
    } catch (Exception e) {
      throw new Exception("Unable to insert new Telbetix Entity", e);
    }
  }

  private static void executeJDBCScripts(List<String> scriptPaths, RelationalDatabaseDataSource dataSource
      ) throws Exception {

    // One connection, with "jdbc:" prefixed to the data source URI, serves all scripts and is
    // closed at the end.
    try (Connection  connection = DriverManager.getConnection("jdbc:" + dataSource.getUri())) {

      for(String path : scriptPaths) {
        String sql = SourceManager.getFileFromResource(path);
        // Statements are split at each ';' and the text after the last one is also executed. Each
        // statement's failure is only logged with its message, so the remaining statements and
        // scripts still run.
        String stmtsSql[] = sql.split(";");

        for (String stmtSql : stmtsSql ) {
          try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(stmtSql);
          } catch (Exception e) {
            LOGGER.error(e.getMessage());
          }
        }
      }
    }
  }

  private List<Document> getMongoDataFromResource(String resourceFilePath) throws URISyntaxException, IOException {
    // The resource must be on the classpath; a missing one fails at this call.
    URI resource = getClass().getClassLoader().getResource(resourceFilePath).toURI();
    // resources inside a jar need the jar file system to be mounted before reading them
    if ("jar".equals(resource.getScheme())) {
      // Reading a path inside a jar needs its file system mounted: getFileSystem throws
      // FileSystemNotFoundException when it is not yet mounted, and newFileSystem then mounts it,
      // so later calls find it already mounted.
      for (FileSystemProvider provider : FileSystemProvider.installedProviders()) {
        if (provider.getScheme().equalsIgnoreCase("jar")) {
          try {
            provider.getFileSystem(resource);
          } catch (FileSystemNotFoundException e) {
            provider.newFileSystem(resource, Collections.emptyMap());
          }
        }
      }
    }

    List<Document> docs = new ArrayList<>();
    // Each non-blank line, read as UTF-8, is parsed as one JSON document, in file order.
    for (String json : Files.readAllLines(Paths.get(resource), Charset.forName("UTF-8"))) {
      if (!json.isBlank()) {
        docs.add(Document.parse(json));
      }
    }

    return docs;
  }
}
