package com.brarovan.android.customclass;

/**
 * Thrown when the banking service cannot be reached or used (no client, no usable connection).
 * Its message is shown to the user.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
