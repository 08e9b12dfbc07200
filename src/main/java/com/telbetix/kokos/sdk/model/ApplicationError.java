package com.telbetix.kokos.sdk.model;

public class ApplicationError {

    private String message;
    private int status;

    public ApplicationError() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
