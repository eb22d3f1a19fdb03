package ru.galdalia.pxbooks.text;

/**
 * Ошибка получения книги из источника
 */
public class TextSourceError extends Exception {
    private final Exception exception;

    public TextSourceError(String message) {
        this(message, null);
    }

    /**
     * Keeps the cause both as the standard cause and in its own field. It is null when the error
     * is built from a message alone.
     */
    public TextSourceError(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    /**
     * @return Исключение, вызвавшее ошибку, или null
     */
    public Exception getException() {
        return exception;
    }
}
