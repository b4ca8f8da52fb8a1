/*
 * Finds and creates the app's storage directories and reads, copies, saves and deletes files.
 * getCacheDir uses the external cache when external storage is mounted and falls back to the
 * internal cache. The img, lrc, httpcache and old file sub-directories build on getCacheDir, while
 * getHiddenFileDir gives a dot-named folder at the storage root for audio. upgradeAudioDir moves
 * audio from the old cache folder into the hidden one. Storage problems surface as
 * ExteralStorageException, while several I/O helpers print errors and return null or false.
 */
package fm.xiami.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import fm.xiami.exception.ExteralStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class FileUtil {
	
	
	/**
	 * Throws for a null context and for storage that is read-only or not mounted. Otherwise it
	 * returns an existing or newly created directory and never returns null. Below Froyo the
	 * external cache path is built by hand.
	 */
	@SuppressLint("NewApi")
	public static File getCacheDir(Context context) throws ExteralStorageException{
		if(context==null) throw new ExteralStorageException("context is null");
		final int curApiVersion = Build.VERSION.SDK_INT; 
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state)){
			final File file;
			if(curApiVersion<Build.VERSION_CODES.FROYO){
			    file = new File( Environment.getExternalStorageDirectory().getAbsolutePath().concat("/Android/data/" + context.getPackageName() + "/cache/"));
			}else{
				file = context.getExternalCacheDir();
			}
			// getExternalCacheDir can return null even when storage is mounted, so the internal
			// cache is used then.
			if(file == null){
				final File newFile = context.getCacheDir();
				if(newFile==null) {
					throw new ExteralStorageException("can't find a cache dir");
				}
				if(!newFile.exists()){
					newFile.mkdirs();
				}
				return newFile;
			}
			if(!file.exists()){
				file.mkdirs();
			}
			return file;
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			throw new ExteralStorageException("external storage is read only");
		}else throw new ExteralStorageException("external storage is not mounted");
	}
	/**
	 * 获取不可见，系统也不会自动扫描其下的媒体文件的文件夹
	 * 如果有图片媒体文件需要在外部浏览器中也显示，请用getCacheDir(Context context)
	 * @throws ExteralStorageException
	 */
	public static File getHiddenFileDir(Context context) throws ExteralStorageException{
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state)){
			
			    // The leading dot hides the folder from normal listing, as the doc above
			    // describes.
			    File file = new File( Environment.getExternalStorageDirectory(),".musicbox");
			    if(!file.exists()) file.mkdirs();
				return file;
		}else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			throw new ExteralStorageException("external storage is read only");
		}else throw new ExteralStorageException("external storage is not mounted");
	}
	
	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns free megabytes on external storage, or -1 when it is not mounted. With 4096-byte
	 * blocks and 2560 available blocks, 10,485,760 / 1,048,576 gives 10; integer division drops
	 * any fraction.
	 */
	public static long checkExternalStorageM(){
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state)){
			final int curApiVersion = Build.VERSION.SDK_INT; 
			String path;
			if(curApiVersion<Build.VERSION_CODES.FROYO){
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}else{
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			StatFs statFs = new StatFs(path);
			
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			long availableSpace = blocks * blockSize/(1024*1024); 
			return availableSpace;
		}else{
		    return -1;
		}
		
		
	}
	

	
	/**
	 * Counts only regular files directly inside f and does not descend into sub-directories. If
	 * listFiles returns null, the result is size 0 and an empty array.
	 */
	public static Pair<Long, File[]> dir(File f){
		long size = 0;
		File[] list = f.listFiles();
		List<File> files = new ArrayList<File>() ;
		if(list != null){
			for(int i = 0; i < list.length; i ++){
				if(!list[i].isDirectory()){
					size += list[i].length();
					files.add(list[i]);
				}
			}
		}
		return new Pair<Long, File[]>(size, files.toArray(new File[files.size()]));
	}
	
	/**
	 * Old audio location inside the cache dir; upgradeAudioDir still reads it to move files out.
	 */
	@Deprecated
	public static File getAudioDir(Context context) throws ExteralStorageException{
		File dir = getCacheDir(context);
		if(dir == null) return null;
		File file = new File(dir.getAbsolutePath().concat("/file"));
		if(!file.exists()){
			file.mkdir();
		}
		return file;
	}
	
	public static File getHiddenAudioDir(Context context) throws ExteralStorageException{
		File dir = getHiddenFileDir(context);
		if(dir == null) return null;
		File file = new File(dir.getAbsolutePath().concat("/file"));
		if(!file.exists()){
			file.mkdir();
		}
		return file;
	}
	
	public static File getImageDir(Context context) throws ExteralStorageException{
		File dir = getCacheDir(context);
		if(dir == null) return null;
		File file = new File(dir.getAbsolutePath().concat("/img"));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	public static File getLrcDir(Context context) throws ExteralStorageException{
		File dir = getCacheDir(context);
		// getCacheDir either returns a directory or throws, so dir is usable here.
		File file = new File(dir.getAbsolutePath().concat("/lrc"));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	public static File getHttpCacheDir(Context context) throws ExteralStorageException{
		File dir = getCacheDir(context);
		File file = new File(dir.getAbsolutePath().concat("/httpcache"));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * Create and return a sub-dir of current dir
	 * @param currentAbsolutePath absolute path of current dir
	 * @param childName name of that sub-dir
	 * @throws ExteralStorageException
	 */
	public static File getChildDir(String currentAbsolutePath, String childName) throws ExteralStorageException{
		File file = new File(currentAbsolutePath.concat("/"+childName));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	
	/**
	 * A string longer than 4 characters that starts with "http" (https too) is fetched over HTTP
	 * with a 20-second read timeout; anything else is opened as a local path. Failures are printed
	 * and null is returned, and the caller must close the stream.
	 */
	public static InputStream getContent(String url){
		InputStream in = null;
		if(url.length() > 4&&url.substring(0, 4).equals("http")){
			URL myFileUrl;
			try {
				myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(20000);
				conn.connect();
				in = conn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				in = new FileInputStream(url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return in;
	}
	
	/**
	 * Writes into a file named temp in the target's directory, then renames it onto the target, so
	 * the target is not replaced until the copy ends. With no parent, it writes straight to the
	 * target path. Returns false after an IO error, once the temp file has been removed.
	 */
	public static boolean saveFile(File file, InputStream is) throws IOException {
		String parent = file.getParent();
		File temp = new File(parent == null ? file.getPath() : parent.concat("/temp"));
		if(temp.exists())temp.delete();
		try {
			OutputStream os = new FileOutputStream(temp);
			try {
				copy(is, os);
			} finally {
				os.close();
			}
			temp.renameTo(file);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(temp.exists())temp.delete();
		}
		return false;
	}
	
	/**
	 * Copies through file channels in chunks of up to 2097152 bytes (2 MiB) and forces each chunk
	 * to disk. The last chunk shrinks to what remains, so a 5 MiB file is copied as 2, 2 and 1
	 * MiB. Both channels close once the input position reaches its size.
	 */
	public static void copyFile(File f1, File f2) throws IOException{
		int length = 2097152;
	    FileInputStream in = new FileInputStream(f1);
	    FileOutputStream out = new FileOutputStream(f2);

	    FileChannel inC = in.getChannel();
	    FileChannel outC = out.getChannel();
	    ByteBuffer b = null;
	    while (true) {
	        if (inC.position() == inC.size()) {
	            inC.close();
	            outC.close();
	            return;
	        }
	        if((inC.size() - inC.position()) < length){
	            length = (int)(inC.size()- inC.position());
	        }else
	            length = 2097152;
	        b = ByteBuffer.allocateDirect(length);
	        inC.read(b);
	        b.flip();
	        outC.write(b);
	        outC.force(false);
	    }
	}

	/**
	 * Returns the text after the last slash, minus its last extension: "a/b/song.mp3" gives "song"
	 * and "x/b.c.d" gives "b.c". Returns null for null input or a string with no slash.
	 */
	public static String getFileNameFromUrl(String url) { 
		String ret = null; 
		if (url != null && url.lastIndexOf("/") != -1) { 
			ret = url.substring(url.lastIndexOf("/") + 1, url.length()); 
			if (ret.lastIndexOf(".") != -1) { 
				ret = ret.substring(0, ret.lastIndexOf(".")); 
			} 
		}
		return ret; 
	} 
	
	/**
	 * Sub-directories are skipped. A name that already exists in the new folder is skipped too,
	 * leaving the old copy in place. Each other file is copied and then deleted from the old
	 * folder. Any exception stops the loop and is only printed, so files already moved stay moved.
	 */
	public static void upgradeAudioDir(Context ctx){
		try {
			File oldDir = getAudioDir(ctx);
			File newDir = getHiddenAudioDir(ctx);
			if(oldDir.isDirectory()&&oldDir.exists()){
				String[] files = oldDir.list();
				int i = 0;
				for(String name : files){
					File old = new File(oldDir, name);
					if(old.isDirectory()){
						continue;
					}
					File nFile = new File(newDir, name);
					if(nFile.exists()){
						continue;
					}else{
						InputStream in = new FileInputStream(old);
						OutputStream out = new FileOutputStream(nFile);
						copy(in, out);
						in.close();
						out.close();
						old.delete();
						old.delete();
						i++;
					}
				}
				Log.v("audo files upgraded："+i);
			}
		} catch (ExteralStorageException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Sizes the buffer from available() and fills it with one read, then decodes the bytes as
	 * UTF-8. Returns null if the file is missing or any exception is thrown.
	 */
	public static String getFlatFileText(File localFile)  
	{  

		if(!localFile.exists()) return null;
		String res = null;
		try{
			
			FileInputStream fin = new FileInputStream(localFile);
			
			int length = fin.available();
			
			byte [] buffer = new byte[length];
			
			fin.read(buffer);
			
			res = EncodingUtils.getString(buffer, "UTF-8");
			
			fin.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Uses a 512-byte buffer until read returns 0 or less. Neither stream is closed here; that is
	 * left to the caller.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException { 
		byte[] b = new byte[512]; 
		int  read; 
		while ((read = in.read(b)) > 0) { 
			out.write(b, 0, read); 
		} 
	} 
	
	/**
	 * 删除单个文件
	 * @param   filePath    被删除文件的文件名
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
	    File file = new File(filePath);
	    if (file.exists() && file.isFile()) {
	        return file.delete();
	    }
	    return false;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * @param dir 被删除目录的文件路径
	 * @return  目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String dir) {
	    //如果dir不以文件分隔符结尾，自动添加文件分隔符
	    if (!dir.endsWith(File.separator)) {
	        dir = dir + File.separator;
	    }
	    File dirFile = new File(dir);
	    //如果dir对应的文件不存在，或者不是一个目录，则退出
	    if (!dirFile.exists() || !dirFile.isDirectory()) {
	        return false;
	    }
	    boolean flag = true;
	    //删除文件夹下的所有文件(包括子目录)，遇到失败即停止
	    File[] files = dirFile.listFiles();
	    for (int i = 0; i < files.length; i++) {
	        //删除子文件
	        if (files[i].isFile()) {
	            flag = deleteFile(files[i].getAbsolutePath());
	            if (!flag) break;
	        } //删除子目录
	        else {
	            flag = deleteDirectory(files[i].getAbsolutePath());
	            if (!flag) break;
	        }
	    }
	    //删除当前目录
	    if (dirFile.delete()) {
	        return true;
	    } else {
	        return false;
	    }
	}
}
