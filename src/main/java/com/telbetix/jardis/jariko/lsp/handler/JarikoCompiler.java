package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.jariko.commons.JarikoUtils;
import com.telbetix.jardis.jariko.dap.handler.JarikoDebugeeContext;
import com.telbetix.rpgparser.execution.Configuration;
import com.telbetix.rpgparser.execution.MainExecutionContext;
import com.telbetix.rpgparser.jvminterop.JavaSystemInterface;
import com.telbetix.rpgparser.parsing.facade.Copy;
import com.telbetix.rpgparser.parsing.facade.CopyId;
import com.telbetix.rpgparser.parsing.facade.RpgParser;
import com.telbetix.rpgparser.parsing.facade.RpgSyntaxError;
import com.telbetix.rpgparser.utils.Format;
import com.telbetix.rpgparser.utils.RpgcompilerKt;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Checks and compiles RPG sources of the editor with the session's program finders, its
 * workspaces first.
 */
public class JarikoCompiler {

    /**
     * A /COPY line: the copy "FILE,MEMBER" and the 0-based line of the source that includes it.
     */
    public record CopyBlock(String name, int line) {
    }

    private final Context context;

    public JarikoCompiler(Context context) {
        this.context = context;
    }

    private JarikoDebugeeContext debugeeContext() {
        return JarikoLspHandler.getJarikoDebugeeContext(context);
    }

    /**
     * Checks the source, then compiles it to out in the format; a syntax error goes to onError and
     * is raised.
     */
    public void compile(String source, OutputStream out, Format format, Consumer<CopyBlock> onCopyBlocks,
                        Consumer<RpgSyntaxError> onError, Consumer<String> onParsingSource) {
        onParsingSource.accept(source);
        checkSyntax("", source, Map.of(), onCopyBlocks, error -> {
            onError.accept(error);
            throw error;
        }, line -> {
        });
        RpgcompilerKt.compile(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), out, format, false,
                debugeeContext().getProgramFinders(), new Configuration());
    }

    /**
     * onSourceLine gets the lines of the source with the copies in place of their /COPY lines.
     */
    public void checkSyntax(String source, Consumer<CopyBlock> onCopyBlocks, Consumer<RpgSyntaxError> onError, Consumer<String> onSourceLine) {
        checkSyntax("", source, Map.of(), onCopyBlocks, onError, onSourceLine);
    }

    /**
     * Checks the program with copies given by name ("FILE,MEMBER") taking the place of their
     * sources.
     */
    void checkSyntax(String programName, String source, Map<String, String> copies, Consumer<CopyBlock> onCopyBlocks,
                     Consumer<RpgSyntaxError> onError, Consumer<String> onSourceLine) {
        JavaSystemInterface systemInterface = new JavaSystemInterface() {
            @Override
            public Copy findCopy(CopyId copyId) {
                String text = copies.get((copyId.getFile() + "," + copyId.getMember()).toUpperCase());
                return text != null ? new Copy(text) : super.findCopy(copyId);
            }
        };
        systemInterface.getRpgSystem().addProgramFinders(debugeeContext().getProgramFinders());
        MainExecutionContext.INSTANCE.execute(new Configuration(), systemInterface, executionContext -> {
            expand(systemInterface, source, onCopyBlocks, onSourceLine, 0);
            try {
                RpgParser.INSTANCE.parse(source, programName);
            } catch (RpgSyntaxError error) {
                onError.accept(error);
            }
            return null;
        });
    }

    private void expand(JavaSystemInterface systemInterface, String source, Consumer<CopyBlock> onCopyBlocks, Consumer<String> onSourceLine,
                        int depth) {
        String[] lines = source.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String copyName = JarikoUtils.extractCopyNameOfDirective(lines[i]);
            Copy copy = copyName == null || depth > 10 ? null
                    : systemInterface.findCopy(new CopyId(copyName.split(",")[0], copyName.split(",")[1]));
            if (copyName != null && depth == 0) {
                onCopyBlocks.accept(new CopyBlock(copyName, i));
            }
            if (copy == null) {
                onSourceLine.accept(lines[i]);
            } else {
                expand(systemInterface, copy.getSource(), onCopyBlocks, onSourceLine, depth + 1);
            }
        }
    }
}
