/*
 * Signals that the saved grant was refused and the user must sign in again; its message is always
 * "invalid_grant".
 */
package fm.xiami.oauth;

/**
 * The user's grant is no longer valid and the user has to sign in again. Not an IOException, so
 * that callers catching IOException first still see it.
 */
public class AuthExpiredException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthExpiredException() {
        super("invalid_grant");
    }
}
