package com.telbetix.kokos.dsl.config;

import com.telbetix.kokos.sdk.variable.ITelbetixVariableCallback;

/**
 * Class for handling dsl scp specific configuration.
 */
public class KokosScpConfiguration {

    private static KokosScpConfiguration instance = null;

    /**
     * Folder names joined with a file name to find sources in the libraries, e.g.
     * SCP_LAY/name.lay.
     */
    public static final String SCP_SCH_SOURCE_PATH = "SCP_SCH";
    public static final String SCP_LAY_SOURCE_PATH = "SCP_LAY";
    public static final String SCP_SET_SOURCE_PATH = "SCP_SET";

    private ITelbetixVariableCallback variableCallback;

    private KokosScpConfiguration(){}

    /**
     * Lazily created shared instance. The callback set on it is the one every TelbetixVariableManager
     * delegates to.
     */
    public static KokosScpConfiguration getInstance() {
        if (instance == null) {
            instance = new KokosScpConfiguration();
        }

        return instance;
    }

    public ITelbetixVariableCallback getVariableCallback() {
        return variableCallback;
    }

    public void setVariableCallback(ITelbetixVariableCallback variableCallback) {
        this.variableCallback = variableCallback;
    }
}
