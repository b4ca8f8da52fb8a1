/*
 * Narrows the base music service to list-backed sources. It registers itself as the source's load
 * listener, reads the current Song for display names and ids, and reacts to load results by
 * broadcasting NO_ENOUGH_SONGS or continuing playback. Every source it handles is cast to
 * AbstractListSource.
 */
package fm.xiami.service;

import android.content.Intent;

import fm.xiami.api.Song;
import fm.xiami.media.AbstractListSource;
import fm.xiami.media.AudioSource;

public abstract class AbstractListMusicService extends AbstractMusicService
        implements AbstractListSource.OnSourceLoadListener {
    
    /**
     * Broadcast action sent when a load brings in fewer than 5 songs, or fails, while the plays
     * flag is set.
     */
    public final static String NO_ENOUGH_SONGS = "fm.xiami.bc.no_enough_songs"; 
    
    /**
     * The listener and onStartPlay are applied before the base class releases the old player and
     * source and builds a new MusicPlayer on this source.
     */
    @Override
    public void setSource(AudioSource source) {
        ((AbstractListSource) source).setOnRadioLoadedListener(this);
        ((AbstractListSource) source).onStartPlay();
        super.setSource(source);
    }
    
    protected void playSource(AbstractListSource source){
    	setSource(source);
    	play();
    }

    public Song getCurrentSong() {
        AbstractListSource source = (AbstractListSource) getSource();
        return source == null ? null : source.getCurrentSong();
    }

    protected AbstractListSource getListSource() {
        return (AbstractListSource) getSource();
    }

    /**
     * Never returns null: a missing source, song or singer string gives an empty string, and
     * otherwise the singers text is trimmed.
     */
    public String getCurrentArtist() {
        AbstractListSource source = getListSource();
        String artist;
        if (source == null) {
            artist = "";
        } else {
            Song song = source.getCurrentSong();
            if (song != null) {
                artist = song.getSingers();
                if (artist != null) {
                    artist = artist.trim();
                } else {
                    artist = "";
                }
            } else {
                artist = "";
            }
        }
        return artist;
    }

    /**
     * 0 means there is no source or no current song; getCurrentSongId follows the same rule.
     */
    public long getCurrentArtistId() {
        AbstractListSource source = getListSource();
        long id = 0;
        if (source != null) {
            Song song = source.getCurrentSong();

            if (song != null) {
                id = song.getArtistId();
            }
        }
        return id;
    }

    public String getCurrentSongName() {
        AbstractListSource source = getListSource();
        String name;
        if (source == null) {
            name = "";
        } else {
            Song song = source.getCurrentSong();
            if (song != null) {
                name = song.getName();
                if (name != null) {
                    name = name.trim();
                } else {
                    name = "";
                }
            } else if (source.isWaiting()) {
                // Shown only when there is no current song and the source reports it is still
                // waiting; otherwise the name is empty.
                name = "加载中";
            } else {
                name = "";
            }
        }

        return name;
    }

    public long getCurrentSongId() {
        AbstractListSource source = getListSource();
        long id = 0;
        if (source != null) {
            Song song = source.getCurrentSong();

            if (song != null) {
                id = song.getSongId();
            }
        }
        return id;
    }

    /**
     * Fewer than 5 loaded songs with plays set broadcasts NO_ENOUGH_SONGS, e.g. loadCount 3 gives
     * a broadcast and loadCount 5 gives none. Either way, if the service is meant to be playing it
     * calls play(), and otherwise it only prepares the current item through loadAudioData.
     */
    @Override
    public void onLoadSuccess(int loadCount, boolean plays) {
        if (loadCount < 5 && plays) {
            sendBroadcast(new Intent(NO_ENOUGH_SONGS));
        }
        if (isPlaying()) {
            play();
        } else {
            loadAudioData();
        }
    }

    @Override
    public void onLoadFail(boolean plays) {
        if (plays) {
            sendBroadcast(new Intent(NO_ENOUGH_SONGS));
        }
    }

}
