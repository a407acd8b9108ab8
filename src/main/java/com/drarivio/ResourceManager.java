/*
 * Opens the named asset through the context's asset manager and decodes it into a Drawable,
 * printing the stack trace and returning null on any exception.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 读取assets中的图片资源
 */
class ResourceManager {
	public static Drawable getAssetDrawable(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			Drawable drawable = Drawable.createFromStream(is, fileName);
			is.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null whether the asset is missing or fails to decode.
			return null;
		}
	}
}
