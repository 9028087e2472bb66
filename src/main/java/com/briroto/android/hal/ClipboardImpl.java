/*
 * Copies a non-null string to the system clipboard as plain text labelled with the app name. copy
 * does the work at once on the main thread and posts it there from any other thread, and copyNow
 * does the actual write.
 */
package com.briroto.android.hal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Copies plain text to the system clipboard, on the main thread as the clipboard service needs.
 */
class ClipboardImpl implements GClipboard
{
    public ClipboardImpl(Context context)
    {
        _context = context;
    }

    @Override
    public void copy(final String text)
    {
        if (null == text)
        {
            return;
        }
        // Comparing the calling thread's looper with the main looper tells whether this is already
        // the main thread. A thread without a looper gets null and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            copyNow(text);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    copyNow(text);
                }
            });
        }
    }

    private void copyNow(String text)
    {
        ClipboardManager clipboard = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; the copy is then dropped without notice.
        if (null != clipboard)
        {
            clipboard.setPrimaryClip(ClipData.newPlainText(Platform.getAppName(_context), text));
        }
    }

    private Context _context;
}
