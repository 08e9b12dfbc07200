/*
 * Lists the commands the server advertises and runs, each with a title for the user and a code
 * action kind. The static helpers turn the constants into command ids and distinct kinds to
 * advertise, or filter those a caller's predicate accepts.
 */
package com.telbetix.jardis.jariko.lsp.model;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The commands Jardis runs on an RPG document through "workspace/executeCommand"; the command id
 * is the constant's name.
 */
public enum RemoteCommand {
    /**
     * Only format has its own code action kind; the other constants get "source" from the
     * one-argument constructor.
     */
    format("Format lines", "refactor.rewrite"),
    getAst("Get AST"),
    getSource("Get source with copies"),
    getMetadata("Get metadata"),
    getSessionInfo("Get session info"),
    getJardisInfo("Get Jardis info"),
    deleteCache("Delete cache"),
    stopBackgroundIndexing("Stop background indexing"),
    startBackgroundIndexing("Start background indexing"),
    checkIncludingPrograms("Check including programs"),
    virtualCoachComplete("Virtual coach complete");

    private final String title;
    private final String codeActionKind;

    RemoteCommand(String title) {
        this(title, "source");
    }

    RemoteCommand(String title, String codeActionKind) {
        this.title = title;
        this.codeActionKind = codeActionKind;
    }

    public static List<String> getCommands() {
        return Arrays.stream(values()).map(RemoteCommand::getCommand).collect(Collectors.toList());
    }

    public static List<String> getCodeActionKinds() {
        // distinct keeps each kind once, in first-seen order, so the current constants give
        // refactor.rewrite then source.
        return Arrays.stream(values()).map(RemoteCommand::getCodeActionKind).distinct().collect(Collectors.toList());
    }

    public static Stream<RemoteCommand> getAvailableCommands(Predicate<RemoteCommand> available) {
        return Arrays.stream(values()).filter(available);
    }

    public String getTitle() {
        return title;
    }

    public String getCodeActionKind() {
        return codeActionKind;
    }

    public String getCommand() {
        // The id is the constant's name, so renaming a constant changes the command clients must
        // send.
        return name();
    }
}
