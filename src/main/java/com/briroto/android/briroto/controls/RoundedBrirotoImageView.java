/*
 * Image view that shows the avatar for an invite or a user. A cached avatar is applied at once.
 * Otherwise the view shows a placeholder, registers as a listener on the RPC consumer and requests
 * the avatar. eventsOccurred matches the reply to the attached invite or user, caches it, applies
 * it and unregisters. Detaching from the window unloads the image and unregisters.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.AvatarCache;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.rpc.RpcMethods;
import com.briroto.android.ui.GDrawableExt;
import com.makeramen.RoundedImageView;

public class RoundedBrirotoImageView extends RoundedImageView implements GEventListener
{
    private GImage image;
    private GInvite invite;
    private GUser user;


    public RoundedBrirotoImageView(Context context)
    {
        this(context, null, 0);
    }

    public RoundedBrirotoImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedBrirotoImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void showPlaceholder()
    {
        setBackgroundColor(Color.WHITE);
        setImageResource(R.drawable.ic_circle_user);
    }

    /**
     * State 2 refreshes at once. State 0 triggers load() and refreshes now only when load returns
     * false. Any other state leaves the view unchanged.
     */
    private void applyLoadedImage()
    {
        switch (image.getState())
        {
            case 2:
                refreshDrawable();
                break;

            case 0:
                if (!image.load()) {
                    refreshDrawable();
                }
                break;
        }
    }

    /**
     * With no image the placeholder is shown. When the drawable or its inner image is missing, the
     * placeholder goes in only if no background exists. showPlaceholder sets a white background,
     * so it runs at most once on that path.
     */
    protected void refreshDrawable()
    {
        if (null == image)
        {
            showPlaceholder();
            return;
        }
        GDrawableExt drawable = (GDrawableExt)image.getDrawable();
        if (null == drawable)
        {
            if (null == getBackground())
                showPlaceholder();
            return;
        }
        Drawable newDrawable = drawable.getImage();
        if (null == newDrawable)
        {
            if (null == getBackground())
                showPlaceholder();
            return;
        }
        //  Handles displaying Round image
        setImageDrawable(newDrawable);
    }

    /**
     * Keyed by the invite's address. Unlike attachUser, it neither skips a repeated invite nor
     * checks for a pending request, so every cache miss sends an RPC.
     */
    public boolean attachInvite(GInvite invite)
    {
        this.invite = invite;
        GImage image = AvatarCache.retrieveAvatar(invite.getAddress());
        if (null == image) {
            showPlaceholder();
            RpcMessenger.instance().getConsumer().addListener(this);
            RpcMethods.getInviteAvatar(RpcMessenger.instance().getConsumer(), invite);
            return false;
        }
        this.image = image;
        applyLoadedImage();
        return true;
    }

    /**
     * Returns false for null or the same user object, which avoids reloading. On a miss the
     * pending-request timestamp keeps views showing the same user id from sending duplicate
     * requests. Each view still registers, so all of them receive the single reply.
     */
    public boolean attachUser(GUser user)
    {
        if (user == null || user == this.user)
            return false;

        this.user = user;
        GImage image = AvatarCache.retrieveAvatar(user.getId());
        if (image == null)
        {
            showPlaceholder();
            RpcMessenger.instance().getConsumer().addListener(this);
            if (AvatarCache.getPendingRequest(user.getId()) == null) {
                AvatarCache.setPendingRequest(user.getId(), System.currentTimeMillis());
                RpcMethods.getUserAvatar(RpcMessenger.instance().getConsumer(), user);
            }
            return false;
        }
        this.image = image;
        applyLoadedImage();
        return true;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int event, int type, Object target)
    {
        if (2 == event)
        {
            // Check if invite avatar came.
            if ((type & 0x20) != 0)
            {
                GInvitePrivate invite = (GInvitePrivate) target;
                // Replies for other invites are ignored, so the listener stays registered until
                // its own invite arrives.
                if (invite.isEqual(this.invite))
                {
                    this.image = invite.getAvatar();
                    AvatarCache.saveAvatar(invite.getAddress(), invite.getAvatar());
                    // Apply image to imageview.
                    applyLoadedImage();
                    RpcMessenger.instance().getConsumer().removeListener(this);
                }


            }

            else if ((type & 0x40000) != 0)
            {
                GUserPrivate user = (GUserPrivate) target;
                // Users are matched by id rather than reference, since the reply carries a
                // different object than the one attached.
                if (user != null && this.user != null && user.getId().equals(this.user.getId()))
                {
                    this.image = user.getAvatar();
                    AvatarCache.saveAvatar(user.getId(), user.getAvatar());
                    // Apply image to imageview.
                    applyLoadedImage();
                    RpcMessenger.instance().getConsumer().removeListener(this);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Call the super method.
        super.onDetachedFromWindow();

        // Unloading and clearing image releases it while the view is off screen; a later attach
        // reloads from the cache.
        if (null != image) {
            image.unload();
            image = null;
        }

        // Unregistering stops a detached view from still receiving and applying avatar events.
        RpcMessenger.instance().getConsumer().removeListener(this);
    }
}
