/*
 * Describes the single splash image as both an Image and an ImageSource. Its ID and image name are
 * always the fixed SPLASH_IMAGE name, the size number passed to getUrl is ignored, and it also
 * carries an update time.
 */
package fm.xiami.api;

import fm.xiami.file.ImageSource;

public class SplashImage implements Image, ImageSource {

	public static final String SPLASH_IMAGE_NAME = "SPLASH_IMAGE";

	private String url;
	private long updateTime;

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public ImageType getType() {
		return ImageType.SPLASH;
	}

	@Override
	public String getUrl(int sizeNum) {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getId() {
		return SPLASH_IMAGE_NAME;
	}

	@Override
	public long getGroupId() {
		return 0;
	}

	@Override
	public String getImageUrl() {
		return url;
	}

	@Override
	public String getImageName() {
		return SPLASH_IMAGE_NAME;
	}
}
