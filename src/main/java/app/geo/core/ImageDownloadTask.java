/*
 * A Request that reads an image response into a byte array, optionally stores those bytes in the
 * disk cache and decodes them into a Bitmap kept until recycle. The cache key is built from the
 * name and the width, height and scale fields. Those setters must therefore be called before data
 * arrives, or the key is built from zeros.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends Request {

    private int scale;
    private int width;
    private int height;
    private String name;
    private int format_;
    private Bitmap bitmap;


    public ImageDownloadTask(URL url, String tag, int format, String httpCookie) {
        super(url, tag);
        this.format_ = format;
        // The fourth constructor argument becomes the name used in the cache key.
        this.name = httpCookie;
    }
    
    
    @Override
    public void onDataReceived(InputStream inputStream) {
        // A cancelled task ignores the incoming data, and its bitmap keeps its previous value.
        if (!isCancelled()) {
            synchronized (this) {

                try {
                    int availableDataSize = inputStream.available();

                    byte[] imageData = new byte[availableDataSize];

                    inputStream.read(imageData);

                    DiskCache dCache = DiskCache.getInstance((Context) null);
                    if (dCache.getEnabled()) {
                        String cacheKey = Tile.cacheKey(name, width, height, scale);
                        // The expiry is chosen from the format passed to the constructor.
                        dCache.putBytes(imageData, cacheKey, ExpiryTime.forFormat(this.format_));
                    }
                    // BitmapFactory returns null for bytes it cannot decode, so the bitmap can be
                    // null here even without an exception.
                    bitmap = BitmapFactory.decodeByteArray(imageData, 0, availableDataSize);
                } catch (Exception e) {
                    Log.v(this.getClass().getName(), "Error in converting images", e);
                } catch (Error e) {
                    Log.v(this.getClass().getName(), "Error in converting images", e);
                }
                finally {
                    // The stream is closed on every path, including failures.
                    ExpiryTime.closeQuietly(inputStream);
                }
            }
        }
    }

    
    public void setWidth(int width) {
        this.width = width;
    }

    
    public void setHeight(int height) {
        this.height = height;
    }

    
    public void setScale(int scale) {
        this.scale = scale;
    }

    
    public int getWidth() {
        return width;
    }

    
    public int getHeight() {
        return height;
    }

    
    public int getScale() {
        return scale;
    }

    
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Frees the pixel memory and clears the reference, so getBitmap returns null afterwards.
     * Calling it twice is harmless because of the null check.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
