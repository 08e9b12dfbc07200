/*
 * Compiles an RPG source file into a binary file, and skips the work when the binary is up to date
 * or when an earlier attempt on the unchanged source failed. The failures are remembered per
 * instance in a map from source base name to the source's modification time at the failed attempt.
 * A source is retried only after that modification time changes. When a MainExecutionContext
 * already exists, compilation runs against it. Otherwise a fresh Configuration from the supplier
 * is used together with the program finders. After a failed attempt the partly written binary is
 * deleted.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.MainExecutionContext;
import com.telbetix.rpgparser.rpginterop.RpgProgramFinder;
import com.telbetix.rpgparser.utils.Format;
import com.telbetix.rpgparser.utils.RpgcompilerKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class RpgCompilerMgr {

    private final static Logger LOGGER = LoggerFactory.getLogger(CompiledProgramFinder.class.getName());

    /**
     * The key is the source name without its last extension, so sources with the same base name in
     * different directories share one entry.
     */
    private final Map<String, Long> unserializedSources = new HashMap<>();

    private static final Marker COMPILE_MARKER = MarkerFactory.getMarker("COMPILE");
    /**
     * Called only on the path where no MainExecutionContext exists, once for each compilation that
     * takes that path.
     */
    private final Supplier<Configuration> configurationSupplier;

    public RpgCompilerMgr(Supplier<Configuration> configuration) {
        configurationSupplier = configuration;
    }

    public RpgCompilerMgr() {
        this(() -> new Configuration());
    }

    public void compile(File src, File bin, Format format, boolean muteSupport, List<RpgProgramFinder> programFinders, Consumer<Boolean> skipped)
            throws Exception{
        LOGGER.debug(COMPILE_MARKER, "Request compilation of src: {}, bin: {}", src, bin);
        if(programFinders == null) {
            programFinders = new ArrayList<>();
        }
        String key = getKey(src);
        Long unserializedLastModified =
                unserializedSources.get(key);
        // For example, with src modified at 100 and bin at 120, the call is skipped. After a
        // failure recorded at 100 with src still at 100, it is also skipped. Once src is touched
        // to 150, it compiles again. The skipped callback is told the outcome before any work
        // starts.
        if ((bin.exists() && src.lastModified() <= bin.lastModified()) ||
                (unserializedLastModified != null && unserializedLastModified >= src.lastModified())) {
            if (skipped != null)
                skipped.accept(true);
        } else {
            if (skipped != null)
                skipped.accept(false);
            LOGGER.debug(COMPILE_MARKER, "Executing compilation of {}", src);

            // The old failure entry is cleared, so the finally block sees an entry only when this
            // attempt fails.
            unserializedSources.remove(key);
            InputStream srcIn = null;
            OutputStream binOut = null;
            try {
                srcIn = new FileInputStream(src);
                // Opening the output truncates any existing binary before compilation writes to
                // it.
                binOut = new FileOutputStream(bin);
                if (MainExecutionContext.INSTANCE.isCreated()) {
                    RpgcompilerKt.doCompilationAtRuntime(srcIn, binOut, format, muteSupport);
                } else {
                    LOGGER.debug(COMPILE_MARKER, "Loading configuration");
                    Configuration configuration = configurationSupplier.get();
                    RpgcompilerKt.compile(srcIn, binOut, format, muteSupport, programFinders, configuration);
                }
                LOGGER.debug(COMPILE_MARKER, "Compilation of {} succeded", src);
            } catch (Exception e) {
                // The source time is recorded before the original exception is rethrown.
                unserializedSources.put(key, src.lastModified());
                throw e;
            } finally {
                if (srcIn != null) {
                    srcIn.close();
                }
                if (binOut != null) {
                    binOut.close();
                }
                // The entry exists only if the catch ran. Deleting the partial binary means a
                // later call cannot skip because bin.exists() and a fresh timestamp.
                if(unserializedSources.get(key) != null) {
                    bin.delete();
                }
            }
        }
    }

    public void compile(File src, File bin, Format format, boolean muteSupport, List<RpgProgramFinder> programFinders)
            throws Exception{
        // Passes a no-op callback, so callers of this overload are not told whether compilation
        // was skipped.
        compile(src, bin, format, muteSupport, programFinders, (skipped) -> {});
    }

    private String getKey(File file){
        // For example, "PGM1.rpgle" gives "PGM1" and "a.b.rpgle" gives "a.b". A name without a dot
        // makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        return file.getName().substring(0, file.getName().lastIndexOf("."));
    }
}
