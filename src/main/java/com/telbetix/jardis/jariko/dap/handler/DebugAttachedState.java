/*
 * Holds a program's name, job id and AttachedState in mutable fields; the getters replace unset
 * values with defaults so callers never receive null.
 */
package com.telbetix.jardis.jariko.dap.handler;

/**
 * Name, job id and attached state of a program
 */
class DebugAttachedState {    

    /**
     * Program name
     */
    private String name;    

    /**
     * Jobid if any
     */
    private String jobId;   
    

    /**
     * Attached state
     */
    private AttachedState attachedState;

    String getName() {
        return name == null ? "" : name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getJobId() {
        return jobId == null ? "" : jobId;
    }

    void setJobId(String jobId) {
        this.jobId = jobId;
    }    

    /**
     * An unset state reads as detached, so a new instance counts as not attached.
     */
    AttachedState getAttachedState() {
        return attachedState == null ? AttachedState.detached : attachedState;
    }

    void setAttachedState(AttachedState attachedState) {
        this.attachedState = attachedState;
    }    

    @Override
    public String toString() {
        // Uses the raw fields, so unset values print as null here, unlike through the getters.
        return "AttachedProgram{" +
                "name='" + name + '\'' +
                ", jobId='" + jobId + '\'' +
                ", attachedProgramState=" + attachedState +
                '}';
    }
}
