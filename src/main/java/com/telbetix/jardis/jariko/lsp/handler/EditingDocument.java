package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.model.ApplyWorkspaceEditParams;
import com.telbetix.jardis.core.lsp.model.Position;
import com.telbetix.jardis.core.lsp.model.Range;
import com.telbetix.jardis.core.lsp.model.TextEdit;
import com.telbetix.jardis.core.lsp.model.WorkspaceEdit;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The text of a document as the editor has it, kept in step with the editor's changes. Edits this
 * side makes are sent to the editor, which applies them and sends them back as changes.
 */
public abstract class EditingDocument {

    private final String uri;
    private final StringBuilder source;
    private volatile boolean checkingSyntax;
    private volatile boolean modified;

    protected EditingDocument(String uri, String text) {
        this.uri = uri;
        this.source = new StringBuilder(text);
    }

    public String getUri() {
        return uri;
    }

    public CharSequence getSource() {
        return source;
    }

    /**
     * Replaces the range with the text; without a range the text is the whole document.
     */
    public synchronized void onTextDocumentContentChangeEvent(Context context, Range range, String text) throws IOException {
        if (range == null) {
            source.replace(0, source.length(), text);
        } else {
            source.replace(offset(range.getStart()), offset(range.getEnd()), text);
        }
        modified = true;
    }

    /**
     * The offset of a position; a character past the end of its line is the end of the line, a
     * line past the last is the end of the text.
     */
    private int offset(Position position) {
        int lineStart = 0;
        for (int line = 0; line < position.getLine(); line++) {
            int newLine = source.indexOf("\n", lineStart);
            if (newLine < 0) {
                return source.length();
            }
            lineStart = newLine + 1;
        }
        int lineEnd = source.indexOf("\n", lineStart);
        int end = lineEnd < 0 ? source.length() : lineEnd;
        return Math.min(lineStart + position.getCharacter(), end);
    }

    public void setCheckingSyntax(boolean checkingSyntax) {
        this.checkingSyntax = checkingSyntax;
    }

    public boolean isCheckingSyntax() {
        return checkingSyntax;
    }

    /**
     * True when the editor changed the text since it was opened, saved or reloaded.
     */
    public boolean isModified() {
        return modified;
    }

    public void restoreEditingStatus() {
        modified = false;
    }

    /**
     * Sends the editor the lines from startLine to endLine (0-based, inclusive) with their code
     * upper-cased outside quotes and comments and without trailing blanks; nothing when they are
     * formatted already.
     */
    public void formatLines(Context context, int startLine, int endLine) throws IOException {
        String[] lines = source.toString().split("\n", -1);
        int last = Math.min(endLine, lines.length - 1);
        StringBuilder formatted = new StringBuilder();
        for (int i = startLine; i <= last; i++) {
            formatted.append(i > startLine ? "\n" : "").append(formatLine(lines[i].replace("\r", "")));
        }
        Range range = new Range(new Position(startLine, 0), new Position(last, lines[last].length()));
        String original = String.join("\n", List.of(lines).subList(startLine, last + 1));
        if (!formatted.toString().equals(original)) {
            sendApplyEdit(context, range, formatted.toString());
        }
    }

    static String formatLine(String line) {
        String code = line.length() > 80 ? line.substring(0, 80) : line;
        if (code.length() > 6 && (code.charAt(6) == '*' || code.substring(6).trim().startsWith("//"))) {
            return line.stripTrailing();
        }
        StringBuilder formatted = new StringBuilder();
        boolean quoted = false;
        for (char c : code.toCharArray()) {
            quoted ^= c == '\'';
            formatted.append(quoted || c == '\'' ? c : Character.toUpperCase(c));
        }
        return (formatted + line.substring(code.length())).stripTrailing();
    }

    public void sendApplyEdit(Context context, Range range, String text) throws IOException {
        WorkspaceEdit edit = new WorkspaceEdit(Map.of(uri, List.of(new TextEdit(range, text))));
        context.sendRequestMessage("workspace/applyEdit", new ApplyWorkspaceEditParams("Jardis", edit), response -> {
        });
    }
}
