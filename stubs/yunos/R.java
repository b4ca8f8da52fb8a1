// Stand-in for the YunOS UI kit's resource ids (yunos.R). Each id points at the platform resource
// that serves the same purpose.
package yunos;

public final class R {

    public static final class attr {
        /** Default style of yunos.tv.widget.HorizontalListView: the platform's Gallery style. */
        public static final int horizontalListViewStyle = android.R.attr.galleryStyle;
    }

    public static final class drawable {
        /** The focus frame; a nine-patch whose padding surrounds the focused view. */
        public static final int tui_bg_focus = android.R.drawable.picture_frame;
    }

    public static final class style {
        public static final int Theme_Ali_TV = android.R.style.Theme_Holo;
    }
}
