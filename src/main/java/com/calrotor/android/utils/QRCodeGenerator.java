package com.calrotor.android.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes a text as a square barcode bitmap with zxing. bundle and type are kept only for the
 * caller's convenience: the text in data is what gets encoded.
 */
public class QRCodeGenerator {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String mData;
	private Bundle mBundle;
	private String mType;
	private BarcodeFormat mFormat;
	private int mDimension;

	/**
	 * format is a BarcodeFormat name, e.g. BarcodeFormat.QR_CODE.toString(); an unknown or null
	 * name falls back to QR_CODE.
	 */
	public QRCodeGenerator(String data, Bundle bundle, String type, String format, int dimension) {

		mData = data;
		mBundle = bundle;
		mType = type;
		mDimension = dimension;

		mFormat = BarcodeFormat.QR_CODE;
		try {
			if (format != null)
				mFormat = BarcodeFormat.valueOf(format);
		} catch (IllegalArgumentException e) {
			mFormat = BarcodeFormat.QR_CODE;
		}
	}

	/**
	 * A mDimension x mDimension bitmap, black modules on white. null when there is nothing to
	 * encode.
	 */
	public Bitmap encodeAsBitmap() throws WriterException {

		if (mData == null || mData.length() == 0)
			return null;

		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(mData);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		BitMatrix result = new MultiFormatWriter().encode(mData, mFormat, mDimension, mDimension, hints);

		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	// UTF-8 only when the text has characters outside ISO-8859-1, zxing's default for QR codes.
	private static String guessAppropriateEncoding(CharSequence contents) {

		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

}
