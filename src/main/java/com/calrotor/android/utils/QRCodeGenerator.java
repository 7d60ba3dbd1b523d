package com.calrotor.android.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;


/**
 * Encodes a text as a square barcode bitmap with zxing. bundle and type are not used: the text in
 * data is what gets encoded.
 */
public class QRCodeGenerator {

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String mData;
	private BarcodeFormat mFormat;
	private int mDimension;

	/**
	 * format is a BarcodeFormat name, e.g. BarcodeFormat.QR_CODE.toString().
	 */
	public QRCodeGenerator(String data, Bundle bundle, String type, String format, int dimension) {

		mData = data;
		mDimension = dimension;
		mFormat = BarcodeFormat.valueOf(format);
	}

	/**
	 * A mDimension x mDimension bitmap, black modules on white. null when there is nothing to
	 * encode.
	 */
	public Bitmap encodeAsBitmap() throws WriterException {

		if (mData == null || mData.length() == 0)
			return null;

		BitMatrix result = new MultiFormatWriter().encode(mData, mFormat, mDimension, mDimension);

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
}
