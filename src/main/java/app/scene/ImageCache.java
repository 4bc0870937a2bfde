/*
 * Keeps images loaded through ResourceLoader in one shared static table keyed by image id, so
 * repeated requests for an id reuse the loaded image until clear empties the table.
 */
package app.scene;

import game.data.ResourceLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {

    public static Hashtable cache = new Hashtable();// <== cached images.

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public static Image getImage(long imageId) {
        if (imageId == -1)
            return null;
        // The miss check, the load and the put all happen under the table lock, so two callers
        // cannot both load the same id.
        synchronized (cache) {
            Object o = cache.get(new Long(imageId));
            if (o == null) {
                Image image = ResourceLoader.loadImage(imageId);
                cache.put(new Long(imageId), image);
                return image;
            } else
                return (Image) o;
        }

    }
}
