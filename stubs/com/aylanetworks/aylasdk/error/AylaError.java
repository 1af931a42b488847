/*
 * Stand-in for the Ayla SDK (not served): an SDK error. Errors from the in-memory cloud carry
 * an HTTP-like status and a JSON body in the message, e.g. 422 {"errors":{"email":["has already been taken"]}}.
 */
package com.aylanetworks.aylasdk.error;

public class AylaError extends Exception {
    public enum ErrorType { AylaError, InvalidArgument, ServerError, AuthError, AppPermissionError, InternalError }

    private final ErrorType errorType;

    public AylaError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
