/*
 * Stand-in for the maker's utility library, which no registry serves: a checked exception
 * carrying a key beside its message, written from its callers.
 */
package com.dranenex.myqdp.server.utils.exception;

public class CustomException extends Exception {

    private String key;

    public CustomException(String key, String message) {
        super(message);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
