/*
 * Deflates a string's bytes in the given charset into zlib-format data, draining the Deflater
 * through an 8 KB buffer until it finishes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import android.text.TextUtils;

public class Compressor {

	/**
	 * Shared by all callers; it is reset at each deflate call and ends equal to the returned
	 * array's length.
	 */
	public static int compressedLength = 0;

	public static byte[] deflate(String src, String charset) throws IOException {

		byte[] bytes = null;

		// Null or empty input returns null rather than an empty array.
		if (TextUtils.isEmpty(src))
			return null;

		Deflater deflater = new Deflater();
		deflater.setInput(src.getBytes(charset));
		deflater.finish();
		byte[] buf = new byte[8 * 1024];
		compressedLength = 0;
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			while (!deflater.finished()) {
				int i = deflater.deflate(buf);
				compressedLength = compressedLength + i;
				outputStream.write(buf, 0, i);
			}

			deflater.end();
		} finally {
			if (outputStream != null)
				outputStream.close();
		}

		bytes = outputStream.toByteArray();

		return bytes;
	}
}
