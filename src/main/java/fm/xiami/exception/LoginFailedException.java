/*
 * Checked exception carrying a message that describes a failed login.
 */
package fm.xiami.exception;

public class LoginFailedException extends Exception {

	private static final long serialVersionUID = 1425762280687630528L;
	
	public LoginFailedException(String message) {
		super(message);
	}
}
