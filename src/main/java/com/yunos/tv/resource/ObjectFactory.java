/*
 * Defines the decoding step that LruResourceManager plugs in. A subclass turns the cached file
 * into an object and reports its memory size for the LRU limit. It may also keep an output for
 * each decode, which verify later uses to accept or reject a cached hit for a new request.
 * FileParseException marks the content itself as bad, and the manager handles it apart from other
 * IOExceptions.
 */
package com.yunos.tv.resource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Turns a downloaded file into the object that LruResourceManager caches and hands out.
 */
public abstract class ObjectFactory {

	/**
	 * The file was read but its content could not be turned into an object.
	 */
	public static class FileParseException extends IOException {
		private static final long serialVersionUID = 1L;

		public FileParseException(String message) {
			super(message);
		}
	}

	public static class Result {
		public final Object obj;
		/** The memory the object holds, counted against the cache size. */
		public final int bytes;
		/** The factory's output for this object, handed back to verify. */
		public final Object output;

		public Result(Object obj, int bytes, Object output) {
			this.obj = obj;
			this.bytes = bytes;
			this.output = output;
		}
	}

	/**
	 * A new output object for one decodeFile call, or null when the factory has none.
	 */
	public Object newOutput() {
		// With no output, Result.output is null and verify later receives null as options.
		return null;
	}

	/**
	 * state is the request's params map; output comes from newOutput.
	 */
	public abstract Result decodeFile(File file, Map<String, Object> state, Object output) throws IOException;

	/**
	 * Whether a cached object still serves a request with this state; options is the output stored
	 * with it.
	 */
	public boolean verify(Object output, Map<String, Object> state, Object options) {
		// The default accepts every cached object, so a hit is always returned.
		return true;
	}
}
