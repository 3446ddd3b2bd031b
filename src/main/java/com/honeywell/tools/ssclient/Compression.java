/*
 * Frames text as a 4-byte little-endian length prefix followed by a GZIP stream. The prefix holds
 * the string's char count, so a 300-char string starts with bytes 2C 01 00 00. decompress skips
 * those four bytes without reading them and inflates the rest.
 */
package com.honeywell.tools.ssclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compression {

	private static final String TAG = "Compression";

	public void Compression() {
	}

	public byte[] compress(String uncompressed) throws IOException {
		// Written before the GZIP data so a receiver can see the original length first.
		byte[] pack_length = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(uncompressed.length()).array();
		ByteArrayOutputStream byteStream =new ByteArrayOutputStream( uncompressed.length());
		GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
		zipStream.write(uncompressed.getBytes());
		// Closing the GZIP stream writes its trailer; the buffer must be read only after this.
		zipStream.close();
		byteStream.close();
		byte[] resultArray = new byte[byteStream.toByteArray().length + 4];
		System.arraycopy(pack_length, 0, resultArray, 0, 4);
		System.arraycopy(byteStream.toByteArray(), 0, resultArray, 4, byteStream.toByteArray().length);
		return resultArray;
	}

	public String decompress(byte[] compressed) throws IOException {
		// Starts at offset 4, so the length prefix is not checked against the result.
		ByteArrayInputStream byteStream =new ByteArrayInputStream(compressed, 4, compressed.length - 4);
		GZIPInputStream zipStream = new GZIPInputStream(byteStream, 32);
		// Collect all bytes first so multi-byte characters are not split between chunks
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] data = new byte[32];
		int bytesRead;
		while ((bytesRead = zipStream.read(data)) != -1) {
			bytes.write(data, 0, bytesRead);
		}
		zipStream.close();
		byteStream.close();
		// Decoded with the platform default charset, the same one getBytes used in compress.
		return new String(bytes.toByteArray());
	}

}
