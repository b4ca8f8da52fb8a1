/*
 * Maps an ImageSource to a file under a root folder and writes downloaded bytes there.
 * getImageFile builds the path, and saveImgFile creates the folders and stores the stream.
 */
package fm.xiami.file;

import fm.xiami.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The image cache on disk: each image is the file {@code <dir>/<type>/<groupId>/<id>}.
 */
public class ImageLoader {
    private final String mDir;

    public ImageLoader(String dirAbsolutePath) {
        mDir = dirAbsolutePath;
    }

    public File getImageFile(ImageSource source) {
        // Locale.ENGLISH keeps the folder names stable. In a Turkish locale, ARTIST would
        // otherwise lowercase with a dotless i.
        File group = new File(new File(mDir, source.getType().name().toLowerCase(Locale.ENGLISH)),
                String.valueOf(source.getGroupId()));
        // For example, type ARTIST, group 7 and id "a.jpg" give <dir>/artist/7/a.jpg.
        return new File(group, source.getId());
    }

    public void saveImgFile(InputStream in, ImageSource source) throws IOException {
        File file = getImageFile(source);
        // Creates the type and group folders before the file is written.
        file.getParentFile().mkdirs();
        if (!FileUtil.saveFile(file, in)) {
            // A false result from saveFile becomes an IOException that names the path.
            throw new IOException("can't save " + file);
        }
    }
}
