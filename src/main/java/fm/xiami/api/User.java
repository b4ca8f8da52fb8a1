/*
 * Keeps the member's email and avatar URL; email is only set and the avatar only read.
 */
package fm.xiami.api;

/**
 * The signed-in member, read from Members.showUser's data ("avatar" is the picture's URL).
 */
public class User {
    private String email;
    private String avatar;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatar;
    }
}
