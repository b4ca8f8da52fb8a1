/*
 * Describes an artist photo as both an Image and an ImageSource. Its ID and image name are both
 * the file name taken from the URL, its group ID is the artist ID, and ImageUtil builds sized URLs
 * from the stored URL and a size number.
 */
package fm.xiami.api;

import fm.xiami.file.ImageSource;
import fm.xiami.util.FileUtil;
import fm.xiami.util.ImageUtil;

public class ArtistPhoto implements Image, ImageSource {

	private String url;
	private long artistId;

	public ArtistPhoto(long artistId, String imageUrl) {
		setArtistId(artistId);
		setUrl(imageUrl);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	@Override
	public ImageType getType() {
		return ImageType.ARTIST;
	}

	@Override
	public String getUrl(int sizeNum) {
		return ImageUtil.makeImageUrlBySuffix(url, sizeNum);
	}

	@Override
	public String getId() {
		return getImageName();
	}

	@Override
	public long getGroupId() {
		return artistId;
	}

	@Override
	public String getImageUrl() {
		return url;
	}

	@Override
	public String getImageName() {
		return FileUtil.getFileNameFromUrl(url);
	}
}
