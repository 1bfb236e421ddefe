package com.ralnoro.fromarchives;

/**
 * Used to throw the exceptions by application converters.
 *
 */
public class ApplicationConverterException extends Exception {

    /**
     * Create an empty exception.
     */
    public ApplicationConverterException() {
    }

    /**
     * Create an exception with a certain message.
     *
     * @param message The message for the exception.
     */
    public ApplicationConverterException(final String message) {
        // Checked exception: every convert step declares it, so callers of convert must catch or
        // declare it.
        super(message);
    }

    /**
     * Create an exception with a cause.
     *
     * @param cause The cause of the exception.
     */
    public ApplicationConverterException(final Throwable cause) {
        // Per Throwable, the message becomes cause.toString() when the cause is not null.
        super(cause);
    }

    /**
     * Create an exception with a message and a cause.
     *
     * @param message The message for the exception.
     * @param cause The cause of the exception.
     */
    public ApplicationConverterException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
