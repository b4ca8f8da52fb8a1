/*
 * Wraps a user avatar URL as an Image and an ImageSource, using the URL's file name as both its ID
 * and image name and 0 as its group ID.
 */
package fm.xiami.api;

import fm.xiami.file.ImageSource;
import fm.xiami.util.FileUtil;
import fm.xiami.util.ImageUtil;

public class Avatar implements Image, ImageSource {

	private String url;

	public Avatar(String avatarUrl) {
		url = avatarUrl;
	}

	@Override
	public String getUrl(int sizeNum) {
		return ImageUtil.makeImageUrlBySuffix(url, sizeNum);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public ImageType getType() {
		return ImageType.AVATAR;
	}

	@Override
	public String getId() {
		return getImageName();
	}

	@Override
	public long getGroupId() {
		return 0;
	}

	@Override
	public String getImageUrl() {
		// Returns null here, while the stored URL stays reachable through getUrl.
		return null;
	}

	@Override
	public String getImageName() {
		return FileUtil.getFileNameFromUrl(url);
	}
}
