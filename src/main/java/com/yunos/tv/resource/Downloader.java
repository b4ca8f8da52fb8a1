/*
 * Fetches a URL into a local file in one blocking call. The data streams into a temporary file
 * beside the target, and a Progress callback sees each chunk and may cancel. The outcome is a
 * Downloader.Error value, not an exception.
 */
package com.yunos.tv.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies the content of a URL into a file, reporting progress as it goes.
 */
public final class Downloader {

	public enum Error {
		NoError,
		OperationCanceled,
		/** The file arrived but could not be turned into an object. */
		ContentError,
		/** The content could not be fetched. */
		ContentNotFound,
		/** The local file could not be written or read. */
		LocalFileIOError
	}

	/**
	 * Told of the bytes received so far; returning false cancels the download.
	 */
	interface Progress {
		boolean onProgress(long bytesReceived, long bytesTotal);
	}

	/**
	 * Connect and read timeouts in milliseconds, 30 seconds each.
	 */
	private static final int TIMEOUT = 30000;

	private Downloader() {
	}

	/**
	 * Writes into a temporary file beside target and renames it to target only when the copy is
	 * complete.
	 */
	static Error download(String url, File target, Progress progress) {
		InputStream in;
		long total;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any HTTP status other than 200, such as 404 or 206, counts as ContentNotFound;
			// connections that are not HTTP skip this check.
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
				((HttpURLConnection) conn).disconnect();
				return Error.ContentNotFound;
			}
			in = conn.getInputStream();
			// Negative when the server sends no length, so Progress then sees a bytesTotal below
			// zero.
			total = conn.getContentLengthLong();
		} catch (IOException e) {
			return Error.ContentNotFound;
		}
		Error result = Error.NoError;
		OutputStream out = null;
		File part = null;
		try {
			// Creating the temporary file in the target's own folder keeps the later rename within
			// one file system.
			part = File.createTempFile(target.getName(), ".part", target.getParentFile());
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long received = 0;
			while (true) {
				int n;
				try {
					// A failed read counts as a fetch failure and gives ContentNotFound; a failed
					// write falls to the outer catch as LocalFileIOError.
					n = in.read(buf);
				} catch (IOException e) {
					result = Error.ContentNotFound;
					break;
				}
				if (n == -1) {
					break;
				}
				out.write(buf, 0, n);
				received += n;
				// Progress is called after each chunk of up to 8192 bytes is written; for a
				// 20000-byte body read in full chunks it sees 8192, 16384 and 20000.
				if (!progress.onProgress(received, total)) {
					result = Error.OperationCanceled;
					break;
				}
			}
			// The stream is closed before the rename so every byte is in the file; setting out to
			// null keeps finally from closing it a second time.
			out.close();
			out = null;
			// Only a complete copy that was not canceled is renamed, so a broken or canceled copy
			// never takes the target's name.
			if (result == Error.NoError && !part.renameTo(target)) {
				result = Error.LocalFileIOError;
			}
		} catch (IOException e) {
			result = Error.LocalFileIOError;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing more to release
			}
			// After a successful rename the temporary path no longer exists, so this delete only
			// removes what a failed or canceled copy left behind.
			if (part != null) {
				part.delete();
			}
		}
		return result;
	}
}
