package com.telbetix.jardis.jariko.commons;

import com.telbetix.jardis.core.JardisConsts;
import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.dap.model.Source;
import com.telbetix.jardis.jariko.dap.handler.DebuggingSourcesMgr;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.jardis.jariko.lsp.model.WorkspaceMgr;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.ReloadConfig;
import com.telbetix.rpgparser.interpreter.FileMetadata;
import com.telbetix.rpgparser.rpginterop.DirRpgProgramFinder;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Naming rules of RPG sources and the joins between a Jardis session and the Jariko classes.
 * Programs are {@code <library>/JASRC/<program>.rpgle}; the copy {@code /COPY FILE,MEMBER} is
 * {@code <library>/FILE/MEMBER.rpgle} and is named "FILE,MEMBER" ({@code /COPY MEMBER} names file
 * QRPGLESRC).
 */
public class JarikoUtils {

    public static final String RPGLE_EXTENSION = ".rpgle";
    public static final String RPG_FOLDER = "JASRC";
    public static final String DEFAULT_COPY_FILE = "QRPGLESRC";

    private static final String JARIKO_LANGUAGE_CONFIG = JarikoLanguageConfig.class.getName();

    public static JarikoLanguageConfig getJarikoLanguageConfig(com.telbetix.jardis.core.dap.handler.Context context) {
        return (JarikoLanguageConfig) context.getRequestAttributes().get(JARIKO_LANGUAGE_CONFIG);
    }

    public static JarikoLanguageConfig getJarikoLanguageConfig(com.telbetix.jardis.core.lsp.handler.Context context) {
        return (JarikoLanguageConfig) context.getAttribute(JARIKO_LANGUAGE_CONFIG);
    }

    /**
     * Makes the config reachable by the handlers of a connection.
     */
    public static void setJarikoLanguageConfig(com.telbetix.jardis.core.dap.handler.Context context, JarikoLanguageConfig config) {
        context.getRequestAttributes().put(JARIKO_LANGUAGE_CONFIG, config);
    }

    public static void setJarikoLanguageConfig(com.telbetix.jardis.core.lsp.handler.Context context, JarikoLanguageConfig config) {
        context.putAttribute(JARIKO_LANGUAGE_CONFIG, config);
    }

    public static void validateJardisSession(com.telbetix.jardis.core.dap.handler.Context context, JardisSession jardisSession) {
        validateJardisSession(jardisSession);
    }

    public static void validateJardisSession(com.telbetix.jardis.core.lsp.handler.Context context, JardisSession jardisSession) {
        validateJardisSession(jardisSession);
    }

    private static void validateJardisSession(JardisSession jardisSession) {
        if (jardisSession.getEnv() == null || jardisSession.getEnv().isBlank()) {
            throw new IllegalArgumentException("The session has no environment: set Jardis: Env in your editor settings");
        }
    }

    public static DebuggingSourcesMgr createDebuggingSrcMgr(com.telbetix.jardis.core.dap.handler.Context context, JardisSession jardisSession) {
        return createDebuggingSrcMgr(getJarikoLanguageConfig(context).createLaunchedProgramContext(jardisSession));
    }

    /**
     * Sources are found, by name, where the context's program finders find them.
     */
    public static DebuggingSourcesMgr createDebuggingSrcMgr(JarikoDebugeeContext debugeeContext) {
        return new DebuggingSourcesMgr(debugeeContext, name -> {
            Path path = debugeeContext.getSourcePathSupplier().apply(name);
            return new Source(name, path == null ? null : path.toString());
        });
    }

    public static WorkspaceMgr createWorkspaceMgr(com.telbetix.jardis.core.lsp.handler.Context context, JardisSession jardisSession) {
        return new WorkspaceMgr(getJarikoLanguageConfig(context).getLocalWorkspace());
    }

    /**
     * A copy is named "FILE,MEMBER" or lies outside a JASRC folder.
     */
    public static boolean isCopy(String nameOrPath) {
        if (nameOrPath.contains(",")) {
            return true;
        }
        Path parent = Paths.get(nameOrPath).getParent();
        return parent != null && !RPG_FOLDER.equalsIgnoreCase(String.valueOf(parent.getFileName()));
    }

    public static boolean isCopy(URI uri) {
        return isCopy(uriToPath(uri).toString());
    }

    /**
     * The file name without its extension: "HELLO" for "/lib/JASRC/HELLO.rpgle" and for "HELLO".
     */
    public static String extractProgramName(String nameOrPath) {
        String name = Paths.get(nameOrPath).getFileName().toString();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public static String extractProgramName(URI uri) {
        return extractProgramName(uriToPath(uri).toString());
    }

    /**
     * "QILEGEN,CPY" for "/lib/QILEGEN/CPY.rpgle" and for "QILEGEN,CPY".
     */
    public static String extractCopyName(String nameOrPath) {
        if (nameOrPath.contains(",")) {
            return nameOrPath.trim();
        }
        Path path = Paths.get(nameOrPath);
        return path.getParent().getFileName() + "," + extractProgramName(nameOrPath);
    }

    /**
     * The copy a source line includes ({@code /COPY} or {@code /INCLUDE} from column 7), as
     * "FILE,MEMBER", or null when the line includes none.
     */
    public static String extractCopyNameOfDirective(String sourceLine) {
        String directive = sourceLine.length() > 6 ? sourceLine.substring(6).trim() : "";
        String upper = directive.toUpperCase();
        if (!upper.startsWith("/COPY ") && !upper.startsWith("/INCLUDE ")) {
            return null;
        }
        String name = directive.substring(directive.indexOf(' ')).trim().split(" ")[0];
        return name.contains(",") ? name : DEFAULT_COPY_FILE + "," + name;
    }

    /**
     * Maps a program name, or a copy name "FILE,MEMBER", to its source in the first directory
     * finder that has it, or null.
     */
    public static Function<String, Path> sourcePathSupplier(Supplier<List<RpgProgramFinder>> programFinders) {
        return name -> {
            for (RpgProgramFinder finder : programFinders.get()) {
                if (finder instanceof DirRpgProgramFinder) {
                    File directory = ((DirRpgProgramFinder) finder).getDirectory();
                    File source = name.contains(",")
                            ? new File(directory.getParentFile(), name.replace(',', File.separatorChar) + RPGLE_EXTENSION)
                            : new File(directory, name + RPGLE_EXTENSION);
                    if (source.isFile()) {
                        return source.toPath().toAbsolutePath();
                    }
                }
            }
            return null;
        };
    }

    public static void removeUserProgramFinders(List<RpgProgramFinder> programFinders) {
        programFinders.removeIf(UserProgramFinder.class::isInstance);
    }

    /**
     * Puts a finder of each workspace folder of the session first, in the folders' order: on the
     * folder's JASRC when it has one, else on the folder itself.
     */
    public static void addUserPathsOnTheTopOfProgramFinders(List<RpgProgramFinder> programFinders, Function<Path, Path> localWorkspace,
                                                            JardisSession jardisSession) {
        List<Path> folders = jardisSession.getUserWorkspaceFoldersPaths();
        String rpgFolder = jardisSession.getPathByLanguageId().apply(JardisConsts.LanguageId.RPG);
        for (int i = folders.size() - 1; i >= 0; i--) {
            Path folder = localWorkspace.apply(folders.get(i));
            Path rpgPath = folder.resolve(rpgFolder);
            programFinders.add(0, new UserProgramFinder(Files.isDirectory(rpgPath) ? rpgPath : folder));
        }
    }

    /**
     * File metadata is read first from RELOAD_METADATA/&lt;file&gt;.json of the workspace folders.
     */
    public static void updateReloadConfig(Configuration configuration, Function<Path, Path> localWorkspace, JardisSession jardisSession) {
        ReloadConfig reloadConfig = configuration.getReloadConfig();
        if (reloadConfig == null) {
            return;
        }
        configuration.setReloadConfig(new ReloadConfig(reloadConfig.getNativeAccessConfig(), fileName -> {
            for (Path folder : jardisSession.getUserWorkspaceFoldersPaths()) {
                Path metadata = localWorkspace.apply(folder).resolve("RELOAD_METADATA").resolve(fileName + ".json");
                if (Files.isRegularFile(metadata)) {
                    try (InputStream is = Files.newInputStream(metadata)) {
                        return FileMetadata.Companion.createInstance(is);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return reloadConfig.getMetadataProducer().invoke(fileName);
        }));
    }

    public static String readUri(URI uri) throws IOException {
        return Files.readString(uriToPath(uri));
    }

    public static Path uriToPath(URI uri) {
        return Paths.get(uri);
    }
}
