/*
 * Holds one timed lyric line: its text, its start time and an end time that setToTime can move
 * later. It also holds the text broken into display lines by measuring with a Paint. The breaking
 * is done in the constructor and must be redone with resplit whenever the width or the Paint
 * changes.
 */
package fm.xiami.widget;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line of LyricView: its text, wrapped to the view's width, and the time span
 * [from, to] in ms during which it is the current line.
 */
public class Sentence {
    private final String mContent;
    private final long mFrom;
    private long mTo;
    private String[] mSplits;

    public Sentence(int width, Paint p, String content, long from) {
        // Without an end time the span is just the instant from, until setToTime widens it.
        this(width, p, content, from, from);
    }

    public Sentence(int width, Paint p, String content, long from, long to) {
        mContent = content == null ? "" : content;
        mFrom = from;
        mTo = to;
        resplit(width, p);
    }

    /**
     * Wraps the text into lines no wider than width; a width of 0 or less (before layout) keeps
     * it on one line.
     */
    public void resplit(int width, Paint p) {
        int len = mContent.length();
        if (width <= 0 || len == 0) {
            mSplits = new String[] { mContent };
            return;
        }
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < len) {
            // at least one character a line, however narrow the width
            int end = start + 1;
            // Grows the line one character at a time while the text up to end + 1 still measures
            // within width, so each line is the longest prefix that fits.
            while (end < len && p.measureText(mContent, start, end + 1) <= width) {
                end++;
            }
            lines.add(mContent.substring(start, end));
            start = end;
        }
        mSplits = lines.toArray(new String[lines.size()]);
    }

    public String[] getSplits() {
        return mSplits;
    }

    public long getFromTime() {
        return mFrom;
    }

    public void setToTime(long to) {
        mTo = to;
    }

    public boolean isInTime(long ms) {
        return mFrom <= ms && ms <= mTo;
    }
}
