/*
 * Reads values in sequence from a byte array: big-endian ints and longs through DataInputStream,
 * plus length-prefixed byte blocks that getString decodes as UTF-8 and getImage decodes as a
 * bitmap. Each call advances one shared stream, so calls must follow the order the data was
 * written in.
 */
package com.selnenia.lib.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class BinaryDecoder {

	ByteArrayInputStream bais;
	DataInputStream br;

	public BinaryDecoder(byte[] data) {
		bais = new ByteArrayInputStream(data);
		br = new DataInputStream(bais);
	}

	public String getString() throws IOException {
		byte[] b = getByteArray();
		return (b == null) ? null : new String(b, "UTF-8");
	}

	public Bitmap getImage() throws IOException {
		Bitmap bitmap;

		byte[] bImg = getByteArray();

		if (bImg != null) {
			bitmap = BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
		} else {
			bitmap = null;
		}

		return bitmap;
	}

	public int getInteger() throws IOException {
		return br.readInt();
	}

	public long getLong() throws IOException {
		return br.readLong();
	}

	/**
	 * A four-byte length comes first. Zero gives null rather than an empty array, and a negative
	 * length, or one beyond the remaining bytes, throws IOException.
	 */
	public byte[] getByteArray() throws IOException {
		int len = getInteger();

		if (len < 0 || len > bais.available()) {
			throw new IOException("Invalid byte array length: " + len);
		}

		byte[] b;
		if (len == 0) {
			b = null;
		} else {
			b = new byte[len];
			br.read(b, 0, len);
		}

		return b;
	}
}
