/*
 * Copies a newly chosen image into the self user's avatar once the image has a drawable. upload
 * registers a Listener on the image and either finishes at once, when a drawable is already there
 * or load() refuses, or waits for the image's IMAGE_CHANGED event. done then copies url and
 * drawable into the avatar, saves the user manager, sends the url as the avatar profile field and
 * fires the result on the self user. Only the latest pending image counts: a newer upload detaches
 * the older listener, and done ignores any other image.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.hal.Helpers;

/**
 * Uploads the avatar set for the self user: the image is loaded, then handed to the self user
 * as its avatar. USER_AVATAR_UPLOADED (3, 0x10) or USER_AVATAR_NOT_UPLOADED (3, 0x20) follows.
 */
class AvatarUploaderImpl implements GAvatarUploader
{
    private GBrirotoPrivate _briroto;
    private GImagePrivate _pending;
    private Listener _listener;

    /**
     * Called once the library started: creates the uploader so a pending avatar goes out.
     */
    public static void initialize(GBrirotoPrivate briroto)
    {
        briroto.getAvatarUploader();
    }

    /**
     * Queues the avatar image for the self user.
     */
    public static void setPendingAvatar(GBrirotoPrivate briroto, GImagePrivate image)
    {
        GAvatarUploader uploader = briroto.getAvatarUploader();
        // Other GAvatarUploader implementations are skipped, so the image goes nowhere.
        if (uploader instanceof AvatarUploaderImpl)
        {
            ((AvatarUploaderImpl)uploader).upload(image);
        }
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        if ((null != _pending) && (null != _listener))
        {
            _pending.removeListener(_listener);
        }
        _pending = null;
        _listener = null;
        _briroto = null;
    }

    public void upload(GImagePrivate image)
    {
        // Before start() or after stop() _briroto is null and the image is dropped without any
        // event.
        if ((null == _briroto) || (null == image))
        {
            return;
        }
        if ((null != _pending) && (null != _listener))
        {
            _pending.removeListener(_listener);
        }
        _pending = image;
        // A fresh Listener per upload lets the previous one be removed by identity.
        _listener = new Listener(this);
        image.addListener(_listener);
        // The listener is attached before load(), so an IMAGE_CHANGED raised while load() runs
        // still reaches done.
        if (null != image.getDrawable())
        {
            done(image, true);
        }
        else if (!image.load())
        {
            done(image, false);
        }
    }

    void done(GImage image, boolean ok)
    {
        // Callbacks for a replaced image, or after stop, end here.
        if ((null == _briroto) || (image != _pending))
        {
            return;
        }
        // Clearing _pending here makes a second event for the same image stop at the check above.
        image.removeListener(_listener);
        _pending = null;
        _listener = null;
        GUserPrivate self = (GUserPrivate)_briroto.getUserManager().getSelf();
        if (null == self)
        {
            return;
        }
        if (ok)
        {
            GImagePrivate avatar = (GImagePrivate)self.getAvatar();
            avatar.setUrl(((GImagePrivate)image).getUrl());
            avatar.setDrawable(image.getDrawable());
            // 2 is the loaded state, STATE_LOADED in CachedImage.
            avatar.setState(2);
            _briroto.getUserManagerPrivate().save();
            ProfileApplier.send(_briroto, Helpers.staticString("avatar"), avatar.getUrl());
        }
        // The result is raised on the self user rather than on the uploader, for failure as well
        // as success.
        self.eventsOccurred(_briroto, 3, ok ? 0x10 : 0x20, image);
    }

    private static class Listener implements GEventListener
    {
        private AvatarUploaderImpl _uploader;

        Listener(AvatarUploaderImpl uploader)
        {
            _uploader = uploader;
        }

        /**
         * IMAGE_CHANGED (7, 1): the image state tells whether it loaded.
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
        {
            // code is a bit mask, so IMAGE_CHANGED counts even with other bits set; a missing
            // drawable means the load failed.
            if ((7 == type) && (0 != (code & 1)) && (param instanceof GImage))
            {
                GImage image = (GImage)param;
                _uploader.done(image, null != image.getDrawable());
            }
        }
    }
}
