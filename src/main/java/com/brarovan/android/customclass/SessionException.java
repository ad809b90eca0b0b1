package com.brarovan.android.customclass;

/**
 * Thrown when there is no usable login session (no token, or the session has ended).
 * Callers catch it to send the user back to login.
 */
public class SessionException extends Exception {

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
