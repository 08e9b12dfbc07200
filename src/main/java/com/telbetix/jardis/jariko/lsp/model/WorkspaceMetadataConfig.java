/*
 * Holds the workspace folder paths; WorkspaceMetadata keys its shared instances by this list, so
 * configs with equal lists share one instance.
 */
package com.telbetix.jardis.jariko.lsp.model;

import java.nio.file.Path;
import java.util.List;

/**
 * The workspace folders whose documents a WorkspaceMetadata describes.
 */
public class WorkspaceMetadataConfig {

    /**
     * Stored as passed in.
     */
    private final List<Path> userWorkspaceFoldersPaths;

    public WorkspaceMetadataConfig(List<Path> userWorkspaceFoldersPaths) {
        this.userWorkspaceFoldersPaths = userWorkspaceFoldersPaths;
    }

    public List<Path> getUserWorkspaceFoldersPaths() {
        return userWorkspaceFoldersPaths;
    }
}
