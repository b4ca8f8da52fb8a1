/*
 * A checked exception carrying only the message text, with no cause or status code.
 */
package fm.xiami.exception;

/**
 * The API answered with a status other than "ok"; the message is its "msg".
 */
public class ResponseFailException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResponseFailException(String msg) {
        super(msg);
    }
}
