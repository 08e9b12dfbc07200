// Stand-in for the Jardis server framework (LSP/DAP over TCP): what a client connection says about
// its user and environment. The server fills it from the LSP initializationOptions and
// workspaceFolders of "initialize", or from the arguments of the DAP "launch"/"attach".
package com.telbetix.jardis.core;

import com.telbetix.jardis.core.lsp.model.WorkspaceFolder;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JardisSession {

    /**
     * lsp: an editing session; dapRun: a launched program; dapAttach: programs of a job.
     */
    public enum SessionType {
        lsp, dapRun, dapAttach
    }

    private String user = "";
    private String env = "";
    private String osUser;
    private String openAiKey;
    private SessionType sessionType;
    private boolean enableBackgroundIndexing;
    private boolean checkSyntaxOfProgramsIncludingCopyOnCopyChanged;
    private List<WorkspaceFolder> userWorkspaceFolders = new ArrayList<>();
    private Function<JardisConsts.LanguageId, String> pathByLanguageId;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getOsUser() {
        return osUser;
    }

    public void setOsUser(String osUser) {
        this.osUser = osUser;
    }

    public String getOpenAiKey() {
        return openAiKey;
    }

    public void setOpenAiKey(String openAiKey) {
        this.openAiKey = openAiKey;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public boolean isEnableBackgroundIndexing() {
        return enableBackgroundIndexing;
    }

    public void setEnableBackgroundIndexing(boolean enableBackgroundIndexing) {
        this.enableBackgroundIndexing = enableBackgroundIndexing;
    }

    public boolean isCheckSyntaxOfProgramsIncludingCopyOnCopyChanged() {
        return checkSyntaxOfProgramsIncludingCopyOnCopyChanged;
    }

    public void setCheckSyntaxOfProgramsIncludingCopyOnCopyChanged(boolean check) {
        this.checkSyntaxOfProgramsIncludingCopyOnCopyChanged = check;
    }

    public List<WorkspaceFolder> getUserWorkspaceFolders() {
        return userWorkspaceFolders;
    }

    public void setUserWorkspaceFolders(List<WorkspaceFolder> userWorkspaceFolders) {
        this.userWorkspaceFolders = userWorkspaceFolders;
    }

    public List<String> getUserWorkspaceNames() {
        return userWorkspaceFolders.stream().map(WorkspaceFolder::getName).collect(Collectors.toList());
    }

    /**
     * The local folders of the workspace folders given as file URIs.
     */
    public List<Path> getUserWorkspaceFoldersPaths() {
        return userWorkspaceFolders.stream().map(folder -> Paths.get(URI.create(folder.getUri()))).collect(Collectors.toList());
    }

    public Function<JardisConsts.LanguageId, String> getPathByLanguageId() {
        return pathByLanguageId;
    }

    public void setPathByLanguageId(Function<JardisConsts.LanguageId, String> pathByLanguageId) {
        this.pathByLanguageId = pathByLanguageId;
    }

    @Override
    public String toString() {
        return "JardisSession{user='" + user + "', env='" + env + "', sessionType=" + sessionType
                + ", userWorkspaceFolders=" + getUserWorkspaceNames() + '}';
    }
}
