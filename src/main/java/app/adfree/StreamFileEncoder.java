/*
 * Writes an InputStream to a file through a byte buffer borrowed from a Glide ArrayPool, and
 * returns whether the whole copy finished. accept casts its data to InputStream and hands it to
 * writeStream, which creates or truncates the target, copies until read returns -1, and returns
 * the buffer to the pool on every path. The input stream is left open for the caller, and nothing
 * is deleted on failure.
 */
package app.adfree;

import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileEncoder implements FileCallback {
	public final ArrayPool arrayPool;

	public StreamFileEncoder(ArrayPool arrayPool) {
		this.arrayPool = arrayPool;
	}

	@Override
	public boolean accept(Object data, File file, Options options) {
		InputStream stream = (InputStream) data;
		return writeStream(stream, file, options);
	}

	public boolean writeStream(InputStream stream, File file, Options options) {
		byte[] buffer = arrayPool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
		boolean success = false;
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			int bytesRead;
			while ((bytesRead = stream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.close();
			success = true;
		} catch (IOException exception) {
			Log.isLoggable("StreamEncoder", Log.DEBUG);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException exception) {
			}
			arrayPool.put(buffer);
		}

		return success;
	}
}
