package com.briroto.android.briroto;

import com.briroto.android.api.GImage;

import java.util.HashMap;

/**
 * Avatars loaded so far, by user id or invite address, and the time each pending avatar request
 * was made, so a view asks the phone app only once per avatar.
 */
public class AvatarCache
{
    /**
     * Entries are never evicted. Both maps are static, shared by all views and guarded by the
     * class lock.
     */
    private static final HashMap<String, GImage> _avatars = new HashMap<String, GImage>();
    private static final HashMap<String, Long> _pendingRequests = new HashMap<String, Long>();

    public static synchronized GImage retrieveAvatar(String key)
    {
        return _avatars.get(key);
    }

    public static synchronized void saveAvatar(String key, GImage avatar)
    {
        _avatars.put(key, avatar);
        // Saving an avatar ends its pending request, so getPendingRequest returns null for it
        // afterwards.
        _pendingRequests.remove(key);
    }

    public static synchronized Long getPendingRequest(String key)
    {
        return _pendingRequests.get(key);
    }

    public static synchronized void setPendingRequest(String key, long time)
    {
        _pendingRequests.put(key, time);
    }
}
