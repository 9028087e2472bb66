/*
 * Converts images between drawable objects and base64 text for RPC messages. Decoding
 * base64-decodes the string into a new drawable's buffer and decompresses it; encoding compresses
 * the drawable, base64-encodes its buffer and then clears it. Both directions return null on null
 * input, a failed codec step or any exception, so callers see one failure signal. A separate
 * helper writes an image descriptor with content type, encoding and data keys.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.utils.Base64;

class MessageImage {
    public static GDrawable decodeImage(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] buffer = Base64.decode(data);
            GDrawablePrivate drawable = (GDrawablePrivate) CoreFactory.createDrawable();
            drawable.setBuffer(buffer, buffer.length, true);
            if (!drawable.decompress(true)) {
                return null;
            }
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    public static void decodeImage(GDrawable drawable, GPrimitive pImage) {
    }

    public static void encodeImage(String imageId, GPrimitive pImage) {
        pImage.put(Helpers.staticString("content-type"), Helpers.staticString("image/jpg"));
        pImage.put(Helpers.staticString("content-encoding"), Helpers.staticString("base64"));
        pImage.put(Helpers.staticString("data"), imageId);
    }

    public static String encodeImage(GDrawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            GDrawablePrivate drawablePrivate = (GDrawablePrivate) drawable;
            if (!drawablePrivate.compress())
            {
                return null;
            }

            String encoded = Base64.encode(drawablePrivate.getBuffer(), drawablePrivate.getLength(), 0);
            // Clearing after encoding frees the compressed bytes; the next encode compresses
            // again.
            drawablePrivate.clearBuffer();
            return encoded;
        }
        catch (Exception err)
        {
            return null;
        }
    }
}
