/*
 * Holds an artist's logo URL, which is only read here through getLogo.
 */
package fm.xiami.api;

public class Artist {
    private String logo;

    public String getLogo() {
        return logo;
    }
}
