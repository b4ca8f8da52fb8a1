/*
 * Drains an input stream into memory, 10240 bytes per read, and returns the bytes or a String in
 * the platform default charset.
 */
package com.yunos.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class IOUtils {

	public static String readString(InputStream is) throws Exception{
		return new String(readBytes(is));
	}

	public static byte[] readBytes(InputStream is) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] bs = new byte[10240];
		int len = 0;
		try{
			while((len = is.read(bs)) != -1){
				bos.write(bs, 0, len);
			}
			return bos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			// Both streams are closed whether reading succeeds or fails, and close errors are
			// swallowed so they never replace the result or the original exception.
			try{
				if(bos != null){
					bos.close();
				}
				if(is != null){
					is.close();
				}
			}catch(Exception e){
			}
		}
	}
}
