/*
 * Static, lock-guarded cache of images keyed by resource id, filled lazily through ResourceLoader
 * and emptied by clear, which SceneManager calls when it switches screens.
 */
package com.calroren.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import com.calroren.example.resource.ResourceLoader;

public class ImageCache {
	public static Hashtable cache = new Hashtable();

	private ImageCache() {
	}

	public static Image makeWhiteTransparent(Image original) {
		int width = original.getWidth();
		int height = original.getHeight();
		int pixels[] = new int[width * height];
		original.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// Only fully opaque pure white changes: the mask keeps the RGB and sets alpha to 0, so
			// 0xffffffff becomes 0x00ffffff.
			if (pixels[i] == 0xffffffff) {
				pixels[i] &= 0x00ffffff;
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	public static void clear() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public static Image getImage(long resId) {
		// -1 means no image and is never cached.
		if (resId == -1) {
			return null;
		}
		synchronized (cache) {
			Object img = cache.get(new Long(resId));
			if (img == null) {
				img = ResourceLoader.loadImage(resId);
				cache.put(new Long(resId), img);
				return (Image) img;
			} else {
				return (Image) img;
			}
		}
	}

	public static Image fetchImage(long resId) {
		return getImage(resId);
	}
}
