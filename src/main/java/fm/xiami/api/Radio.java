/*
 * A plain holder of a radio's id, name, logo URL and song list; it has setters only, so nothing
 * here reads it back.
 */
package fm.xiami.api;

import java.util.List;

/**
 * A radio with its songs, as the old RadioParser reads it.
 */
public class Radio {
    private int id;
    private String name;
    private String logo;
    private List<Song> songs;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
