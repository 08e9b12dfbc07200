package com.telbetix.jardis.jariko.lsp.handler;

import com.telbetix.jardis.core.JardisSession;
import com.telbetix.jardis.core.lsp.handler.Context;
import com.telbetix.jardis.core.lsp.model.DocumentLink;
import com.telbetix.jardis.core.lsp.model.Position;
import com.telbetix.jardis.core.lsp.model.Range;
import com.telbetix.jardis.jariko.commons.JarikoUtils;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Links each /COPY line to its copy's source. The link carries the copy name as data and gets its
 * target when resolved; building the links also records the copies of a program in the workspace
 * metadata.
 */
public class DocumentLinkProvider {

    private final Context context;
    private final JardisSession jardisSession;
    private final Supplier<WorkspaceMetadata> workspaceMetadata;

    public DocumentLinkProvider(Context context, JardisSession jardisSession, Supplier<WorkspaceMetadata> workspaceMetadata) {
        this.context = context;
        this.jardisSession = jardisSession;
        this.workspaceMetadata = workspaceMetadata;
    }

    public List<DocumentLink> createDocumentLinks(URI uri, String text) {
        List<DocumentLink> links = new ArrayList<>();
        Map<String, URI> copies = new LinkedHashMap<>();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String copyName = JarikoUtils.extractCopyNameOfDirective(lines[i]);
            if (copyName != null) {
                String line = lines[i].replace("\r", "");
                int start = line.indexOf(' ', line.indexOf('/'));
                while (line.charAt(start) == ' ') {
                    start++;
                }
                int end = line.indexOf(' ', start) < 0 ? line.length() : line.indexOf(' ', start);
                links.add(new DocumentLink(new Range(new Position(i, start), new Position(i, end)), null, copyName));
                copies.put(copyName, createDocumentLinkTarget(copyName));
            }
        }
        if (!JarikoUtils.isCopy(uri)) {
            workspaceMetadata.get().setCopies(uri, copies);
        }
        return links;
    }

    /**
     * The source of the copy "FILE,MEMBER" that the session's programs would include, or null.
     */
    public URI createDocumentLinkTarget(String name) {
        Path path = JarikoLspHandler.getJarikoDebugeeContext(context).getSourcePathSupplier().apply(name);
        return path == null ? null : path.toUri();
    }
}
