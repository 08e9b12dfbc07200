/*
 * Mutable error bean with a message and an integer status; message starts null and status 0 until
 * their setters run.
 */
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

    public void setStatus(int status) {
        this.status = status;
    }
}
