/*
 * Draws timed song lyrics as a vertically scrolling list of Sentence entries and highlights the
 * entry that matches the playback position. setLyric(Song) resets the view, then either reads a
 * cached .lrc file or starts a DownloadLrcTask. Both paths end in onLyricStringLoaded, which hands
 * the text to setLyric(String) for parsing through parseLine and parseTime, or else shows the
 * no-lyric placeholder. update(timemill) finds the current entry and starts a Scroller animation
 * that computeScroll applies, while onDraw paints only the wrapped lines that are visible. mList,
 * mIndex and mNoLyric are shared state that each of these paths rewrites.
 */
package fm.xiami.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.common.base.Strings;

import fm.xiami.api.Song;
import fm.xiami.exception.ExteralStorageException;
import fm.xiami.util.FileUtil;
import fm.xiami.util.HttpUtil;
import fm.xiami.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

public class LyricView extends TextView {

    private Paint mPaint;
    private Paint mCurrPaint;
    /**
     * Vertical pixel step between wrapped lines; reloadTextSize resets it to twice the width of
     * "M".
     */
    private float mLineHeight = 25;
    private String mTitle = UNLOAD;
    private long mSongId;
    private Context mContext;
    private Paint.Align mAlign = Paint.Align.LEFT;
    /**
     * After a successful parse, entries are sorted by start time, a title entry comes first, and
     * the end times are chained; in placeholder states the list holds the title and a status line,
     * each covering 0 to Integer.MAX_VALUE.
     */
    private List<Sentence> mList;
    private Scroller mScroller;
    /**
     * Position in mList of the highlighted entry; onDraw draws nothing when it is out of range.
     */
    private int mIndex = 0;
    /**
     * When true, onDraw highlights nothing and update returns at once.
     */
    private boolean mNoLyric = true;

    public static final String UNLOAD = "未加载歌曲";

    public static final String LOADING = "正在加载歌词...";
    public static final String NO_LYRIC = "没有找到对应的歌词";
    public static final String SEARCHING = "正在搜索歌词...";

    private Handler mHandler = new Handler();
    /**
     * Posted 500 ms after setLyric(Song) starts and removed when the cache is read or a download
     * finishes, so the SEARCHING text shows only when loading takes longer than that.
     */
    private Runnable mShowSearching = new Runnable() {
        public void run() {
            mList.clear();
            mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0,
                    Integer.MAX_VALUE));
            mList.add(new Sentence(getWidth(), mCurrPaint, SEARCHING, 0,
                    Integer.MAX_VALUE));
            invalidate();
        }
    };

    public interface OnLoadLyricListner {
        void onNoLyric();
    }

    private OnLoadLyricListner mListner;

    public void setOnLoadLyricListener(OnLoadLyricListner listener) {
        mListner = listener;
    }

    public LyricView(Context context) {
        super(context);
        init();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mContext = getContext();
        mScroller = new Scroller(mContext, new AccelerateDecelerateInterpolator());
        setFocusable(true);
        mList = new ArrayList<Sentence>();
        // Only an exact RIGHT or CENTER gravity value matches; combined flags such as
        // RIGHT|CENTER_VERTICAL fall through to LEFT.
        switch (getGravity()) {
        case Gravity.RIGHT:
            setAlign(Paint.Align.RIGHT);
            break;
        case Gravity.CENTER:
            setAlign(Paint.Align.CENTER);
            break;
        default:
            setAlign(Paint.Align.LEFT);
            break;
        }
        loadPaint();
        // getWidth() is still 0 during construction, so this entry is wrapped again by
        // onSizeChanged at the first layout.
        mList.add(new Sentence(getWidth(), mCurrPaint, UNLOAD, 0,
                Integer.MAX_VALUE));
    }

    /**
     * Builds new Paint objects, so any colors, shadows or typefaces set earlier through
     * setTextColor, setTextShadow or setTypeface are lost when setAlign is called after them.
     */
    void loadPaint() {
        Paint.Align align = mAlign;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.SERIF);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(align);
        mPaint.setSubpixelText(true);

        mCurrPaint = new Paint();
        mCurrPaint.setAntiAlias(true);
        mCurrPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrPaint.setColor(0xffff6600);
        mCurrPaint.setTextAlign(align);
        mCurrPaint.setSubpixelText(true);
        reloadTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int current = mIndex;
        Paint p = mPaint;
        Paint cp = mCurrPaint;
        float x = getDrawX();
        // The first entry starts at half the view height, so with scrollY 0 it sits at the
        // vertical center and scrolling moves later entries up.
        float y = getHeight() / 2;
        int top = getScrollY();
        int bottom = top + getHeight();
        int lines = mList.size();
        if(current>=lines||current<0){
            return;
        }
        for (int i = 0; i < lines; i++) {
            // Entries above the visible area are skipped, and y advances by one line height per
            // skipped entry, the same rule getYToRoll uses, so the two stay in step.
            if (y < top - mLineHeight) {
                y += mLineHeight;
                continue;
            }
            String[] sps = mList.get(i).getSplits();
            // Once y passes the bottom edge, later entries cannot be visible, so drawing stops.
            if (y > bottom - mLineHeight) {
                return;
            }
            if (!mNoLyric && i == current) {
                for (String sp : sps) {
                    canvas.drawText(sp, x, y, cp);
                    y += mLineHeight;
                }
            } else {
                for (String sp : sps) {
                    canvas.drawText(sp, x, y, p);
                    y += mLineHeight;
                }
            }
        }
    }

    private float getDrawX() {
        // The anchor x matches the paint alignment: left edge, right edge or horizontal center.
        return mAlign.equals(Paint.Align.LEFT) ? 0
                : (mAlign.equals(Paint.Align.RIGHT) ? getWidth()
                        : getWidth() / 2);
    }

    private synchronized void onLyricStringLoaded(String lyricString,
            long songId) {
        // Only text for the current mSongId is parsed; empty text goes to setNoLyric. Another
        // song's text, from a download that ended late, is dropped.
        if (songId == mSongId && !Strings.isNullOrEmpty(lyricString))
            setLyric(lyricString);
        else if (songId == mSongId)
            setNoLyric();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A previous height of 0 means this is the first layout, so entries wrapped at width 0 are
        // wrapped again at the real width.
        if (oldh == 0)
            reSplitSentences();
    }

    private void parseLine(String line) {
        if (line.equals(""))
            return;
        // Captures the text inside each bracket pair. For "[00:12.50][01:30.00]Hi", the loop
        // collects two tags, length reaches 10+10=20 and content is "Hi"; this only works when the
        // tags lead the line. The clamp keeps substring in bounds.
        Matcher m = Pattern.compile("(?<=\\[).*?(?=\\])").matcher(line);
        String s;
        List<String> temp = new ArrayList<String>();
        int length = 0;
        while (m.find()) {
            s = m.group();
            temp.add(s);
            length += s.length() + 2;
        }
        if (length > line.length()) {
            length = line.length();
        }
        String content = line.substring(length);
        // Creates one Sentence per tag, so a line carrying several timestamps yields several
        // entries, which setLyric sorts later.
        for (String time : temp) {
            if (Strings.isNullOrEmpty(time))
                continue;
            // While mList is empty the tag is not parsed and gets time 0, so a first line
            // "[ti:Name]" becomes an entry at 0 with empty content; after that, non-numeric tags
            // give -1 and are dropped.
            long t = mList.size() == 0 ? 0 : parseTime(time);
            if (t == -1)
                continue;
            mList.add(new Sentence(getWidth(), mCurrPaint, content, t));
        }
    }

    private long parseTime(String time) {
        // Splits on ":" or "." and reads the third field as hundredths: "01:02.50" gives
        // [01,02,50], then 62000 + 500 = 62500 ms; "03:05" gives 185000 ms.
        String[] ss = time.split("\\:|\\.");
        int min;
        int sec;
        int mill;
        try {
            if (ss.length >= 2) {
                if (ss.length == 2 && NumberUtils.isDigits(ss[0])
                        && NumberUtils.isDigits(ss[1])) {
                    min = Integer.parseInt(ss[0]);
                    sec = Integer.parseInt(ss[1]);
                    // These exceptions, and any parse overflow, are caught below and turn into -1.
                    if (min < 0 || sec < 0 || sec >= 60)
                        throw new Exception("数字不合法!");
                    return 1000L * (min * 60 + sec);
                } else if (ss.length == 3 && NumberUtils.isDigits(ss[0])
                        && NumberUtils.isDigits(ss[1])
                        && NumberUtils.isDigits(ss[2])) {
                    min = Integer.parseInt(ss[0]);
                    sec = Integer.parseInt(ss[1]);
                    mill = Integer.parseInt(ss[2]);
                    if (min < 0 || sec < 0 || sec >= 60 || mill < 0
                            || mill > 99)
                        throw new Exception("数字不合法!");
                    return 1000L * (min * 60 + sec) + mill * 10;
                }
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        return -1;
    }

    public void reloadTextSize() {
        float size = getTextSize();
        mPaint.setTextSize(size);
        // Text size is applied before measuring, so the line height follows the new size.
        mLineHeight = mPaint.measureText("M") * 2;

        mCurrPaint.setTextSize(size);

        this.reSplitSentences();
        this.invalidate();
    }

    private void reSplitSentences() {
        for (Sentence s : mList) {
            s.resplit(getWidth(), mCurrPaint);
        }
    }

    public void setAlign(Paint.Align align) {
        mAlign = align;
        loadPaint();
        invalidate();
    }

    public synchronized void setLyric(Song song) {
        Log.v("lrc::going to get lyric");
        // A new Scroller drops any animation still running for the previous song.
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        mList.clear();
        mIndex = 0;
        // Uses 1 rather than 0 because the scrollTo override ignores (0, 0).
        scrollTo(0, 1);
        if (null == song) {
            mSongId = -1;
            mTitle = UNLOAD;
            setNoLyric();
            return;
        }
        long songId = song.getSongId();
        mSongId = songId;
        mTitle = String
                .format(Locale.ENGLISH, "%s - %s ", song.getName(), song.getSingers());
        mNoLyric = false;
        // The search placeholder is scheduled only after mSongId is set, so results that arrive
        // late for an earlier song are ignored in onLyricStringLoaded.
        mHandler.postDelayed(mShowSearching, 500);
        File lrcFile = null;
        try {
            // The cache file is named by song id; if external storage is unavailable, lrcFile
            // stays null and the code falls through to downloading.
            lrcFile = new File(FileUtil.getLrcDir(mContext), String.valueOf(song.getSongId())+".lrc");
        } catch (ExteralStorageException e1) {
            e1.printStackTrace();
        }
        if (null == lrcFile || !lrcFile.exists()) {
            if (null == song.getLrcFile()) {
                mHandler.removeCallbacks(mShowSearching);
                setNoLyric();
                return;
            }
            // Cancels a running download, so it does not deliver its result; the song id check in
            // onLyricStringLoaded is a second filter.
            if (lrcTask != null && !lrcTask.isCancelled())
                lrcTask.cancel(true);
            lrcTask = new DownloadLrcTask(songId);
            lrcTask.execute(song.getLrcFile());
        } else {
            mHandler.removeCallbacks(mShowSearching);
            // The cached file is read on the calling thread.
            String lyricString = FileUtil
                    .getFlatFileText(lrcFile);
            onLyricStringLoaded(lyricString, songId);
        }

    }

    public synchronized void setLyric(String lyricString) {
        mList.clear();
        mIndex = 0;
        Log.d("set Lyric content");
        BufferedReader br = new BufferedReader(new StringReader(lyricString));
        String temp;
        try {
            while ((temp = br.readLine()) != null) {
                parseLine(temp.trim());
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(mList, new Comparator<Sentence>() {

            @Override
            public int compare(Sentence o1, Sentence o2) {
                return (int) (o1.getFromTime() - o2.getFromTime());
            }
        });
        if (mList.size() != 0) {
            Log.v("has lyric");
            // The title entry runs from 0 to the first lyric's start time.
            Sentence first = mList.get(0);
            mList.add(
                    0,
                    new Sentence(getWidth(), mCurrPaint, mTitle, 0, first
                            .getFromTime()));
                for (int i = 0, size = mList.size(); i < size; i++) {
                    Sentence next = null;
                    if (i + 1 < size)
                        next = mList.get(i + 1);
                    Sentence now = mList.get(i);
                    if(next!=null)
                        now.setToTime(next.getFromTime() - 1);
                }
                if (mList.size() == 1) {
                    mList.get(0).setToTime(Integer.MAX_VALUE);
                } else {
                    mList.get(mList.size() - 1).setToTime(Integer.MAX_VALUE);
                }
                mNoLyric = false;
                invalidate();
        } else {
            setNoLyric();
        }

    }

    private synchronized void setNoLyric() {
            Log.v("no lyric");
            mNoLyric = true;
            mList.clear();
            // The listener is called before the placeholder entries are added.
            if (null != mListner) {
                mListner.onNoLyric();
            }
            mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0,
                    Integer.MAX_VALUE));
            mList.add(new Sentence(getWidth(), mCurrPaint, NO_LYRIC, 0,
                    Integer.MAX_VALUE));
            invalidate();
    }

    @SuppressWarnings("unused")
    private synchronized void setInitLyric() {
        mNoLyric = true;
        mList.clear();
        mList.add(new Sentence(getWidth(), mCurrPaint, UNLOAD, 0,
                Integer.MAX_VALUE));
        invalidate();
    }

    public void setTextColor(int normalColor, int currentColor) {
        mPaint.setColor(normalColor);
        mCurrPaint.setColor(currentColor);
        invalidate();
    }

    public void setTextShadow(float radius, float dx, float dy, int color) {
        mPaint.setShadowLayer(radius, dx, dy, color);
        mCurrPaint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public void setTypeface(Typeface normalTypeface, Typeface currenTypeface) {
        mPaint.setTypeface(normalTypeface);
        mCurrPaint.setTypeface(currenTypeface);
        invalidate();
    }

    public void update(long timemill) {
        if (mNoLyric)
            return;
        int newIndex = -1;
        int len = mList.size();
        // Scans every entry, and the last match wins; with chained times only one entry matches.
        for (int i = 0; i < len; i++) {
            if (mList.get(i).isInTime(timemill)) {
                newIndex = i;
            }
        }
        // The highlight only moves forward: seeking back from entry 5 to entry 2 keeps entry 5
        // until setLyric resets mIndex.
        if (newIndex > mIndex) {
            if (newIndex > -1) {
                if (mScroller != null) {
                    int startY = mScroller.getCurrY();
                    int dy = getYToRoll(newIndex) - getScrollY();
                    // Clamped at 0, so update never scrolls upward.
                    dy = Math.max(0, dy);
                    // If an animation is still running, its end is moved to newIndex times
                    // mLineHeight instead of the getYToRoll result.
                    if (mScroller.isFinished())
                        mScroller.startScroll(0, startY, 0, dy, 500);
                    else
                        mScroller.setFinalY((int) (newIndex * mLineHeight));
                    mIndex = newIndex;
                }
            } else {
                mIndex = -1;
            }
            invalidate();
        }
    }

    public void setLoadingStatus() {
        if (null != mScroller) {
            mIndex = 0;
            scrollTo(0, 1);
        }
        mNoLyric = false;
        mList.clear();
        mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0,
                Integer.MAX_VALUE));
        mList.add(new Sentence(getWidth(), mCurrPaint, LOADING, 0,
                Integer.MAX_VALUE));
        invalidate();
    }

    public void setLyricNoSearched() {
        mNoLyric = true;
        if (null != mScroller) {
            mIndex = 0;
            scrollTo(0, 1);
        }
        mList.clear();
        mList.add(new Sentence(getWidth(), mCurrPaint, mTitle, 0,
                Integer.MAX_VALUE));
        mList.add(new Sentence(getWidth(), mCurrPaint, NO_LYRIC, 0,
                Integer.MAX_VALUE));
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing; each frame applies the scroller's current Y until
        // the animation ends.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollTo(0, y);
            postInvalidate();
        }
    }

    int getYToRoll(int newIndex) {
        // Repeats onDraw's layout, adding each entry's wrapped line count until newIndex, then
        // subtracts half the height to get the scroll that centers that entry. Example: height
        // 400, line height 30, three single-line entries before newIndex 3 and scrollY 0 give y =
        // 200 + 90 = 290, so the result is 90.
        float y = getHeight() / 2;
        int top = getScrollY();
        int lines = mList.size();
        for (int i = 0; i < lines; i++) {
            String[] sps = mList.get(i).getSplits();
            if (y < top - mLineHeight) {
                y += mLineHeight;
                continue;
            }
            if (i >= newIndex) {
                break;
            }
            y += sps.length * mLineHeight;
        }
        return (int) FloatMath.floor(y - getHeight() / 2);
    }

    @Override
    public void scrollTo(int x, int y) {
        // (0, 0) and negative values are ignored, which is why resets scroll to (0, 1).
        if (x > 0 || y > 0)
            super.scrollTo(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private DownloadLrcTask lrcTask;

    class DownloadLrcTask extends AsyncTask<String, Void, String> {

        final long songId;

        public DownloadLrcTask(long songid) {
            Log.d("new download lrc task");
            this.songId = songid;
        }

        @Override
        protected String doInBackground(String... lrcUrl) {
            Log.d("start download lrc task");
            String result = null;
            // A missing or blank URL returns null, which leads to the no-lyric placeholder.
            if (lrcUrl == null || lrcUrl[0] == null
                    || lrcUrl[0].trim().length() == 0) {
                return null;
            }
            try {
                Log.d("lrc: " + lrcUrl[0]);
                // Runs on the background thread; after an IOException the result stays null.
                result = HttpUtil.doGet(new URL(lrcUrl[0]));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String lyricString) {
            super.onPostExecute(lyricString);
            Log.d("finish download lrc task");
            // Runs on the main thread; the pending SEARCHING placeholder is removed before the
            // result is applied, so it cannot overwrite the lyrics.
            mHandler.removeCallbacks(mShowSearching);
            onLyricStringLoaded(lyricString, this.songId);
        }
    }
}
