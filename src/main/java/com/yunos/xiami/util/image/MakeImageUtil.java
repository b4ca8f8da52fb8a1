/*
 * Builds image URLs at the size a caller asks for and binds them to views through the
 * ImageDownloader this instance creates. transferImgUrl rewrites the size suffix of network URLs,
 * and URLs containing LOCAL_COVER_PREFIX pass through untouched. The make* methods each pick a
 * size, type and default drawable and hand off to makeNetworkImgView. makePlayerCover is the
 * exception: it fetches the bitmap directly, adds a reflection and caches it. handleUrl splits a
 * URL carrying a trailing request marker into a resized URL and a pixel size.
 */
package com.yunos.xiami.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.yunos.xiami.util.DisplayUtil;

import fm.xiami.api.Artist;
import fm.xiami.api.Image;
import fm.xiami.api.Type;
import fm.xiami.api.User;
import fm.xiami.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class MakeImageUtil extends ImageUtil {
	
	/**
	 * handleUrl matches these same literals; the text before the marker is the real image URL.
	 */
	public static final String APPWIDGET_41_REQUEST = "WIDGET41";
	
	public static final String APPWIDGET_42_REQUEST = "WIDGET42";
	
	public static final String APPWIDGET_44_REQUEST = "WIDGET44";
	
	private ImageDownloader mImageLoader;
	
	public static int mDefaultCoverId = R.drawable.cover; 
	
	public static int mDefaultAvatarId = R.drawable.avatar_default;
	
	public static int mDefaultListCoverId = R.drawable.cover_dt;
	
	public static int mDefaultPlayerCoverId = R.drawable.player_cover_dt;
	
	public static int mDefaultArtistLogoId = R.drawable.artist_avatar;
	
	public static final String NOTIFICATION_REQUEST = "NOTIFICATION_REQUEST";
	
	public static final String COVER_REQUEST = "cover_request";
	
    /**
     * URLs containing this skip size rewriting throughout this class, and getAlbumIdFromLocalUrl
     * reads the number that follows it.
     */
    public static final String LOCAL_COVER_PREFIX = "local_cover://";
	
	private List<String> mCacehList = new ArrayList<String>();
	
	public ImageDownloader getImageLoader() {
		return mImageLoader;
	}

	public MakeImageUtil(final Context ctx) {
		mImageLoader = new ImageDownloader(ctx);
	}
	
	/**
	 * Decodes twice. The first pass reads only the bounds, and the second decodes with a sample
	 * size derived from them. ARGB_8888 keeps the colours and the alpha.
	 */
	public Bitmap getDefaultCover(Resources r, int resId, int size) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(r, resId, options);
	    
        // The bounds pass above filled options with the resource's dimensions, which
        // computeSampleSize reads together with size squared (size 100 passes 10000).
        int s = computeSampleSize(options, -1, size * size);
        options.inJustDecodeBounds = false;
        options.inSampleSize = s;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(r, resId, options);
	}
	
	public void makePlayerCover(Image item, final ImageView cover) {
		String url = item.getImageUrl();
		
		// Origin size strips the size suffix, e.g. "a_2.jpg" becomes "a.jpg".
		if (url != null && !url.contains(LOCAL_COVER_PREFIX)) {
			url = transferImgUrl(url, ImageSize.origin, Type.album);
		}
		
		// The key comes from the rewritten URL, so the cached reflection belongs to the
		// origin-size image.
		final String key = ImageDownloader.getCacheKey(url);
		mImageLoader.getImage(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				Bitmap bitmap = toImageWithReflection(response, cover);
				if (mImageLoader != null) {
					// The "reflection" suffix gives the reflected bitmap a cache key separate from
					// the URL's own key.
					mImageLoader.putImage(key + "reflection", bitmap);
				}
				
				if (response != null) {
					cover.setImageBitmap(bitmap);
				} else {
					cover.setImageResource(mDefaultPlayerCoverId);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				cover.setImageResource(mDefaultPlayerCoverId);
			}
		}, cover, COVER_REQUEST);
	}
	
	public void makeArtistLogo(final Artist artist, final MyNetworkImageView logo) {
		makeNetworkImgView(artist.getLogo(), ImageSize.little, Type.artist, null, mDefaultArtistLogoId, logo);
	}
	
	public void makeCover(Image item, Type type, final MyNetworkImageView cover) {
		makeNetworkImgView(item.getImageUrl(), ImageSize.middle, type, null, mDefaultCoverId, cover);
	}
	
	public void makeAvatarImg(final User user, final MyNetworkImageView avatar) {
		// A null user gets no URL, no listener and a different placeholder. Size is null, so
		// transferImgUrl returns the avatar URL unchanged.
		makeNetworkImgView(user == null ? null : user.getAvatarUrl(), null, null, user == null ? null : new ImageDownloader.ImageListener() {
			
			@Override
			public void onResponse(ImageDownloader.ImageContainer response, boolean isImmediate) {
				Bitmap b = response.getBitmap();
				// The default avatar is used when the load gave no bitmap or when toCircle2
				// returned null.
				if (b != null) {
					b = toCircle2(b);
					if (b != null) {
						avatar.setImageBitmap(b);
						return;
					}
				}
				avatar.setImageResource(mDefaultAvatarId);
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				avatar.setImageResource(mDefaultAvatarId);
			}
		}, user == null ? R.drawable.head_portrait_logo : mDefaultAvatarId, avatar);
	}
	
	public void makeLittleImg(Image item, final MyNetworkImageView cover) {
		makeNetworkImgView(item.getImageUrl(), ImageSize.little, null, null, mDefaultListCoverId, cover);
	}

	public void makeNetworkImgView(final String url, final ImageSize size, final Type type, final ImageDownloader.ImageListener listener, int defaultImgId, final MyNetworkImageView cover) {
		String s = url;
		// A null url stays null and is passed to the view as it is.
		if (s != null && !s.contains(LOCAL_COVER_PREFIX)) {
			s = transferImgUrl(s, size, type);
		}
		cover.setDefaultImageResId(defaultImgId);
		cover.setCustomImageListener(listener);
		cover.setImageUrl(s, mImageLoader);
	}

	/**
	 * Sets the same image on every given RemoteViews and skips null entries. A null bitmap shows
	 * the resource viewResource instead.
	 */
	private void setRemoteViewImageResource(int viewId, int viewResource,
			Bitmap bitmapResource, RemoteViews... remoteViews) {
		for (RemoteViews remoteView : remoteViews) {
			if (remoteView != null) {
				if (bitmapResource == null) {
					remoteView.setImageViewResource(viewId, viewResource);
				} else {
					remoteView.setImageViewBitmap(viewId, bitmapResource);
				}
			}
		}
	}
	
	public Pair<String, Integer> handleUrl(String url) {
		String mUrl = null;
		Integer heightWidth = 0;
		if (url.contains("NOTIFICATION_REQUEST")) {
			int i = url.indexOf("NOTIFICATION_REQUEST");
			mUrl = transferImgUrl(url.substring(0, i),
					ImageSize.middle, Type.album);
			heightWidth = DisplayUtil.dip2px(100);
		} else if (url.contains("WIDGET41")) {
			int i = url.indexOf("WIDGET41");
			mUrl = transferImgUrl(url.substring(0, i),
					ImageSize.middle, Type.album);
			heightWidth = DisplayUtil.dip2px(95);
		} else if (url.contains("WIDGET42")) {
			int i = url.indexOf("WIDGET42");
			mUrl = transferImgUrl(url.substring(0, i),
					ImageSize.middle, Type.album);
			heightWidth = DisplayUtil.dip2px(97);
		} else if (url.contains("WIDGET44")) {
			int i = url.indexOf("WIDGET44");
			mUrl = transferImgUrl(url.substring(0, i),
					ImageSize.large, Type.album);
			heightWidth = DisplayUtil.dip2px(210);
		}
	
		return new Pair<String, Integer>(mUrl, heightWidth); 
	}
	
	/**
	 * The input comes back unchanged when it is null, when size is null or when it is a local
	 * cover URL.
	 */
	public static String transferImgUrl(String imgUrl, ImageSize size, Type type) {
    	if (imgUrl == null) {
    		return null;
    	}
        if(null == size){
            return imgUrl;
        }
        if (imgUrl.contains(LOCAL_COVER_PREFIX)) {
        	return imgUrl;
        }
        String targetSize = null;
        // A null type counts as album. Collect maps middle to the large suffix, and artist maps
        // large to the middle one.
        if (type == null || type == Type.album) {
            switch(size) {
            case little:
                targetSize = "_1\\.";
                break;
            case middle:
                targetSize = "_2\\.";
                break;
            case large:
                targetSize = "_4\\.";
                break;
            case origin:
                targetSize = "\\.";
                break;
            }
        } else if (type == Type.collect) {
            switch(size) {
            case little:
                targetSize = "_1\\.";
                break;
            case middle:
                targetSize = "_4\\.";
                break;
            case large:
                targetSize = "_4\\.";
                break;
            case origin:
                targetSize = "\\.";
                break;
            }
        } else if (type == Type.artist) {
            switch(size) {
            case little:
                targetSize = "_1\\.";
                break;
            case middle:
                targetSize = "_2\\.";
                break;
            case large:
                targetSize = "_2\\.";
                break;
            case origin:
                targetSize = "\\.";
                break;
            }
        } 
        // Each "_1.", "_2." or "_3." is replaced, and the backslash in the replacement yields a
        // literal dot. So at album large size "x_1.jpg" becomes "x_4.jpg", and origin gives
        // "x.jpg". A URL already holding "_4." does not match and is left as it is.
        return imgUrl.replaceAll("_[123]\\.", targetSize);
	}
    
    public static long getAlbumIdFromLocalUrl(String localUrl) {
        String AlbumId = localUrl.replace(LOCAL_COVER_PREFIX, "");
        long l = 0;
        try {
            l = -Long.parseLong(AlbumId);
        } catch (NumberFormatException e) {
            
        }
        return l;
    }
}
