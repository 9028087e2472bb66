/*
 * Plain mutable record of the map state kept for one user: the annotation and avatar, a staleness
 * Runnable, the drawable now shown, visibility flags, and per-state drawables, colours and ticket
 * style. It has no methods and all fields are public, so the owning code reads and writes every
 * value directly and this class checks nothing.
 */
package com.briroto.android.map;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

public class UserElementHolder implements GCommon
{
    // Data tracking.
    public GMapAnnotation                  _userAnnotation;
    public GImage                          _avatar;
    /**
     * Kept only as a plain Runnable reference; nothing in this class schedules, runs or cancels
     * it.
     */
    public Runnable                        _stalenessTimer;

    // Current state.
    public GDrawable                       _currentDrawable;

    // Primitive flags.
    public boolean                         _hasCustomArrowDrawable;
    /**
     * The six _hasCustom flags pair one to one with the arrow, dot and in-flight drawables and
     * their expired variants below; the bubble drawable has no matching flag.
     */
    public boolean                         _hasCustomArrowDrawableExpired;
    public boolean                         _hasCustomDotDrawable;
    public boolean                         _hasCustomDotDrawableExpired;
    public boolean                         _hasCustomInflightDrawable;
    public boolean                         _hasCustomInflightDrawableExpired;

    // Quick optimization flags.
    public boolean                         _isTravelModeVisible;
    public boolean                         _isUserAvatarVisible;
    public boolean                         _isUserBubbleVisible;
    public boolean                         _isUserIconVisible;

    // Drawables - current.
    public GDrawable                       _arrowDrawable;
    public GDrawable                       _dotDrawable;
    public GDrawable                       _bubbleDrawable;
    public GDrawable                       _inflightDrawable;

    // Drawables - expired.
    public GDrawable                       _arrowDrawableExpired;
    public GDrawable                       _dotDrawableExpired;
    public GDrawable                       _inflightDrawableExpired;

    // Drawables - ticket.
    public GDrawable                       _ticketDestinationNormalDrawable;

    // Color configuration.
    public String                          _bubbleTextColor;
    public String                          _iconColor;
    public String                          _iconColorExpired;
    public String                          _primaryColor;
    public String                          _secondaryColor;

    // Ticket visual configuration.
    public GPrimitive                      _ticketStyle;
}
