/*
 * A checked exception, so callers must handle it; it carries only a message, with no cause.
 */
package fm.xiami.exception;

/**
 * External storage (or the cache dir on it) can't be used.
 */
public class ExteralStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExteralStorageException(String msg) {
        super(msg);
    }
}
