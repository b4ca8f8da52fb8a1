/*
 * Downloads a URL to a file with a GET Request, replacing any existing file and creating missing
 * parent folders. Progress goes to an optional listener in three kinds of call, told apart by
 * argument count. First comes a message with the total length, then the bytes so far after each
 * chunk, then a call with no arguments when done. Errors are printed and swallowed, so apart from
 * the missing final call, callers get no sign of failure.
 */
package com.yunos.commons.net.http;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownload {	
	
	public interface FileDowningListener{
		void downing(Object... data);
	}
	

	public static void download(String url, String filePath){
		download(url, filePath, null);
	}
	
	public static void download(String url, String filePath, FileDowningListener downingListener){
		Request request = null;
		try {
			request = new Request(Request.HttpMethod.Get, url);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		OutputStream os = null;
		BufferedInputStream is = null;
		try {
			Response resp = request.execute();
			is = resp.getBufferedInputStream();
			
			File saveFile = new File(filePath);
			if (saveFile.exists())
				saveFile.delete();
			File parent = saveFile.getParentFile();
			if (!parent.exists())
				parent.mkdirs();
			saveFile.createNewFile();
			os = new FileOutputStream(saveFile);
			
			// The length as sent, -1 when unknown; the copy itself runs to the end of the stream.
			int totalLen = (int)resp.getContentLength();
			int curLen = 0;
			
			if (downingListener != null){
				downingListener.downing("正在下载安装程序", totalLen);
			}
			
			// Copies in chunks of at most 10000 bytes; e.g. a 25000-byte body takes at least three
			// reads, with running totals reported up to 25000.
			byte[] buf = new byte[10000];
			int len;
			while((len = is.read(buf)) != -1){
				os.write(buf, 0, len);
				curLen += len;
				if (downingListener != null){
					downingListener.downing(curLen);
				}
			}
			os.flush();
			if (downingListener != null){
				downingListener.downing();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
	}
}
