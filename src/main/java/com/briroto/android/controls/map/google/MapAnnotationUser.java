/*
 * Draws a user on a Google map with up to three markers at one position: a flat rotatable icon, a
 * rendered bubble with title, subtitle and an optional transport-mode image, and an avatar pin
 * built from a circular image over a tinted pin drawable. Numeric property ids passed to the
 * setProperty overloads change stored state and then call updateBubble or updateAvatar, and these
 * redraw into bitmaps and hide their markers when their flags are off. setBubbleMarker and
 * setAvatarMarker must come before setMarker, since setMarker renders both. An avatar image that
 * is not yet loaded is finished through eventsOccurred once the image reports it is ready.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationUser extends MapAnnotation implements GEventListener {

    public MapAnnotationUser() {
        super(2);

        // Title and subtitle start empty rather than null, because updateBubble and the bind
        // methods call equals on them.
        this._title = "";
        this._subtitle = "";
        _titleTextSize = -1;
        _iconHeight = 0;
        _showBubble = false;
        _bubbleTint = null;
        _activeTint = null;
        _avatarVisible = false;
        _transportMode = 0;
        _showTransportMode = false;
        _active = false;
    }

    @Override
    public boolean isMarkerOwner(Marker marker) {
        // All three markers count as this annotation's, so a tap on the bubble or the avatar
        // matches as well.
        return marker.equals(this.marker) || marker.equals(_bubbleMarker) || marker.equals(_avatarMarker);
    }

    @Override
    public void remove() {
        if (this.marker != null) {
            this.marker.remove();
        }

        if (_bubbleMarker != null) {
            _bubbleMarker.remove();
        }

        if (_avatarMarker != null) {
            _avatarMarker.remove();
        }
    }

    @Override
    public void setPosition(GLatLng position) {
        super.setPosition(position);

        // Update bubble marker
        if (_bubbleMarker != null) {
            // The bubble and avatar markers are optional here and move only if they have been set.
            _bubbleMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }

        // Update avatar marker
        if (_avatarMarker != null) {
            _avatarMarker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public void setProperty(int id, boolean value) {
        // Visibility
        if (3 == id) {
            this.marker.setVisible(value);
        // Bubble visibility
        } else if (11 == id) {
            if (_showBubble != value) {
                // The bubble is re-rendered only on an actual change; when the flag is false,
                // updateBubble just hides the marker.
                _showBubble = value;
                // The bubble only re-renders on an actual change; hiding also hides the marker.
                updateBubble();
            }
        // Avatar visibility
        } else if(21 == id) {
            if (_avatarVisible != value) {
                _avatarVisible = value;
                updateAvatar();
            }
        // Show transport mode in the bubble
        } else if(20 == id) {
            // Stored even while the bubble is hidden; bindTransportMode reads it at the next
            // render.
            _showTransportMode = value;
            if (_showBubble) {
                this.updateBubble();
            }
        // Avatar active state
        } else if(22 == id) {
            // Selects the active or inactive pin drawable and tint in updateAvatarIcon; the pin is
            // redrawn now only if the avatar is showing.
            _active = value;
            if (_avatarVisible) {
                this.updateAvatar();
            }
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value) {
        switch(id) {
            // Rotation
            case 1:
                applyRotation(value);
                break;
            // Opacity
            case 9:
                if (this.marker != null) {
                    this.marker.setAlpha(value);
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, String value) {
        switch(id) {
            // Title
            case 2:
                if (value == null) value = "";
                if (value != _title) {
                    _title = value;
                    if (_showBubble) updateBubble();
                }
                break;
            // Subtitle
            case 10:
                if (value == null) value = "";
                if(value != _subtitle) {
                    _subtitle = value;
                    if(_showBubble) updateBubble();
                }
                break;
            // Title text color
            case 13:
                if(value != null)
                {
                    _titleColor = Color.parseColor(value);
                    // Applies to both title and subtitle through the bind methods.
                    updateBubble();
                }
                break;
            // Bubble tint
            case 23:
                if(value != null) {
                    // Only the string is stored; it is parsed with Color.parseColor in
                    // updateAvatarIcon, so an unreadable color fails there, not here.
                    _bubbleTint = value;
                    updateAvatar();
                }
                break;
            // Active avatar tint
            case 24:
                if(value != null) {
                    // Used instead of the bubble tint while the active flag is set.
                    _activeTint = value;
                    updateAvatar();
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, GCommon value) {
        switch(id) {
            // Icon
            case 7:
                if(value != null) {
                    BitmapDrawable drawable = ((GDrawableExt)value).getImage();
                    Bitmap bitmap = drawable.getBitmap();

                    bitmap.getWidth();
                    _iconHeight = bitmap.getHeight();

                    this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    updateBubble();
                }
                break;
            // Bubble image
            case 14:
                if(value != null) {
                    BitmapDrawable drawable = ((GDrawableExt)value).getImage();
                    _bubbleBackground = drawable.getBitmap();
                    updateBubble();
                }
                break;
            // Avatar image
            case 17:
                if(value != null) {
                    GImage image = (GImage) value;
                    // An image whose drawable is already present is used at once; otherwise this
                    // annotation registers as a listener and eventsOccurred finishes the job.
                    image.load();

                    boolean isLoaded = image.getDrawable() != null;
                    if (isLoaded) {
                        BitmapDrawable drawable = ((GDrawableExt)image.getDrawable()).getImage();
                        _avatarImage = drawable.getBitmap();
                        updateAvatar();
                    } else {
                        image.addListener(this);
                    }
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, long value) {
        switch(id) {
            // Title text size
            case 12:
                _titleTextSize = value;
                break;
            // Transport mode
            case 6:
                // Only the int part is kept; bindTransportMode maps it to an icon.
                _transportMode = (int) value;
                if (_showBubble) {
                    this.updateBubble();
                }
                break;
        }
    }

    @Override
    public void setValid(boolean valid) {
        if(valid != this.valid) {
            this.valid = valid;
            this.marker.setVisible(valid);
            // All three markers must have been set before validity changes. The bubble and the
            // avatar only show when their own settings allow it.
            if(valid) {
                updateBubble();
                updateAvatar();
            } else {
                _bubbleMarker.setVisible(false);
                _avatarMarker.setVisible(false);
            }
        }
    }

    @Override
    public void setMarker(Marker marker) {
        // Flat and centre-anchored so applyRotation turns the icon about the position on the map
        // surface.
        marker.setFlat(true);
        marker.setAnchor(0.5f, 0.5f);

        this.marker = marker;

        // Both calls touch _bubbleMarker and _avatarMarker, so those must already be set.
        updateBubble();
        updateAvatar();
    }

    public void setBubbleMarker(Marker marker) {
        _bubbleMarker = marker;
    }

    public void setAvatarMarker(Marker marker) {
        _avatarMarker = marker;
    }

    private void applyRotation(float value) {
        // A NaN heading shows the icon unrotated.
        if (Float.isNaN(value)) {
            this.marker.setRotation(0.0f);
        } else {
            this.marker.setRotation(value);
        }
    }

    private void updateBubble() {
        // Check if this should be visible
        if((_showBubble == false) || (_title.equals("") && _subtitle.equals(""))) {
            _bubbleMarker.setVisible(false);
            return;
        }

        // The view is inflated once and reused; the bind methods reset visibility, text and icon
        // on every call so earlier values do not linger.
        if (_bubbleView == null) {
            // Create this view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _bubbleView = inflater.inflate(R.layout.google_bubble_user, null);
        }

        // Update title
        bindTitle(_bubbleView);
        bindSubtitle(_bubbleView);
        bindTransportMode(_bubbleView);

        // Measure
        renderBubble(_bubbleView);
    }

    private void renderBubble(View view) {
        // Measure
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.UNSPECIFIED));

        // Render
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if(_bubbleBackground != null)
        {
            int bubbleBackgroundWidth = _bubbleBackground.getWidth();
            int bubbleBackgroundHeight = _bubbleBackground.getHeight();
            int xCapPadding = ((int) Math.ceil(((double) bubbleBackgroundWidth) / 2)) - 1;
            int yCapPadding = ((int) Math.ceil(((double) bubbleBackgroundHeight) / 2)) - 1;

            NinePatchDrawable bubble = BrirotoMapCommon.createNinePathWithCapInsets(context.getResources(),
                    _bubbleBackground, yCapPadding, xCapPadding,
                    bubbleBackgroundHeight - yCapPadding, bubbleBackgroundWidth - xCapPadding, null);

            bubble.setBounds(new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()));
            bubble.draw(canvas);
        }

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);

        // Set, and show while valid
        _bubbleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // The local bitmap is recycled only after the descriptor has been made from it.
        bitmap.recycle();

        // Half the icon height, because this icon is centre-anchored. Example: a 60 px icon, a 100
        // px bubble and density 2 give 0.3 + 0.14, so v = 1.44 and the bubble's bottom sits 44 px
        // above the position: 30 px to the icon's top plus 14 px.
        float imageAdjust = (_iconHeight / 2f) / (float) view.getMeasuredHeight();
        float arrowOffset = 7f * this.context.getResources().getDisplayMetrics().density;
        float arrowAndTackAdjust = arrowOffset / view.getMeasuredHeight();
        _bubbleMarker.setAnchor(0.5f, 1.0f + arrowAndTackAdjust + imageAdjust);
        _bubbleMarker.setVisible(this.valid);
    }

    private void bindTitle(View view) {
        TextView title = (TextView)view.findViewById(R.id.textViewUserTitle);
        if (_title.equals("")) {
            // GONE removes the line from measuring, so a title-less bubble shrinks to the subtitle
            // alone.
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }

        if(_titleTextSize > 0)
        {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleTextSize);
        }

        title.setText(_title);
        // _titleColor stays null until property 13 is set, and until then the layout's own color
        // is kept.
        if (_titleColor != null) title.setTextColor(_titleColor);
    }

    private void bindSubtitle(View view) {
        TextView subtitle = (TextView)view.findViewById(R.id.textViewUserSubtitle);
        if (_subtitle.equals("")) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
        }

        if(_titleTextSize > 0)
        {
            // The subtitle shares the title size, so property 12 scales both lines.
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleTextSize);
        }

        subtitle.setText(_subtitle);
        if (_titleColor != null) subtitle.setTextColor(_titleColor);
    }

    private void bindTransportMode(View view) {
        ImageView mode = (ImageView) view.findViewById(R.id.imageViewTransportMode);
        // The mode image also needs a subtitle that Helpers.isEmpty does not treat as empty;
        // otherwise it is hidden.
        if (_showTransportMode && !Helpers.isEmpty(_subtitle)) {
            // Car unless another mode is set
            int imageResource = R.drawable.car;
            // Mode 2 is bike, 3 walk, 4 plane and 5 bus; any other value, including the initial 0,
            // keeps the car image.
            switch (_transportMode) {
                case 2:
                    imageResource = R.drawable.bike;
                    break;
                case 3:
                    imageResource = R.drawable.walk;
                    break;
                case 4:
                    imageResource = R.drawable.plane;
                    break;
                case 5:
                    imageResource = R.drawable.bus;
                    break;
            }

            mode.setImageResource(imageResource);
            mode.setVisibility(View.VISIBLE);
        } else {
            mode.setVisibility(View.GONE);
        }
    }

    private void updateAvatar() {
        if (!_avatarVisible) {
            // Turning the avatar off only hides the marker; the stored image is kept for the next
            // time it is shown.
            _avatarMarker.setVisible(false);
            return;
        }

        updateAvatarIcon();
    }

    private void updateAvatarIcon() {
        // Get the base marker pin
        int markerId = _active ? R.drawable.ic_user_marker_active : R.drawable.ic_user_marker_inactive;
        Drawable marker = ContextCompat.getDrawable(this.context, markerId);

        boolean tintForeground = false;
        if (_active && _activeTint != null) {
            // Active pin and tinting for active users
            DrawableCompat.setTint(marker, Color.parseColor(_activeTint));
            DrawableCompat.setTintMode(marker, PorterDuff.Mode.SRC_IN);

            tintForeground = true;
        } else if (!_active && _bubbleTint != null) {
            // Non-active pin and tint color present
            DrawableCompat.setTint(marker, Color.parseColor(_bubbleTint));
            DrawableCompat.setTintMode(marker, PorterDuff.Mode.SRC_IN);

            tintForeground = true;
        }

        // Create a bitmap the size of the pin
        Bitmap bitmap = Bitmap.createBitmap(200, 219, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);

            // Draw the pin background
            marker.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            marker.draw(canvas);

            if (tintForeground) {
                Drawable foregroundIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_user_marker_foreground);
                foregroundIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                foregroundIcon.draw(canvas);
            }

            // Build the avatar image
            if (_avatarImage == null) {
                // Use the default image
                Drawable personIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_person_72);
                // The generated default is stored in _avatarImage, so later redraws reuse it until
                // a loaded image replaces it. The 20 px inset leaves a 160x160 person icon.
                _avatarImage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                Canvas avatar = new Canvas(_avatarImage);
                personIcon.setBounds(20, 20, avatar.getWidth() - 20, avatar.getHeight() - 20);
                personIcon.draw(avatar);
            }

            // Clip the avatar image to a circle and cover the base pin
            if (_avatarImage != null) {
                // ThumbnailUtils.extractThumbnail centre-crops and scales to 200x200, so the
                // radius is 200 / 2 - 10 = 90 and the circle spans pixels 10 to 190, leaving a 10
                // px ring of pin. With CLAMP and no shader matrix, image pixels map one-to-one
                // onto the canvas.
                _avatarImage = ThumbnailUtils.extractThumbnail(_avatarImage, 200, 200);
                int imageWidth = _avatarImage.getWidth();
                Paint paint = new Paint();
                paint.setShader(new BitmapShader(_avatarImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                paint.setAntiAlias(true);
                canvas.drawCircle(100, 100, (imageWidth / 2f) - 10f, paint);
            }

            // Show the final avatar pin
            _avatarMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            bitmap.recycle();
        }

        // v = 1.2 lifts the icon by a fifth of its height, about 44 of 219 px, above the position.
        _avatarMarker.setAnchor(0.5f, 1.2f);
        // The avatar follows validity just as the bubble does.
        _avatarMarker.setVisible(this.valid);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int source, int events, Object obj) {
        // Avatar image finished loading
        if ((source == 7) && (events & 1) != 0) {
            GImage image = (GImage) obj;
            // The listener is removed before reading, so a later event from the same image does
            // not redraw again.
            image.removeListener(this);

            BitmapDrawable drawable = ((GDrawableExt)image.getDrawable()).getImage();
            _avatarImage = drawable.getBitmap();
            // updateAvatar keeps the new image but draws it only while the avatar is visible.
            this.updateAvatar();
        }
    }

    private long _titleTextSize;
    /**
     * Boxed so null can mean "no color set".
     */
    private Integer _titleColor;
    private String _title;
    private String _subtitle;

    private int _iconHeight;
    private boolean _showBubble;

    private boolean _avatarVisible;
    private boolean _showTransportMode;
    private int _transportMode;
    private boolean _active;

    private Bitmap _bubbleBackground;
    private Marker _bubbleMarker;

    private Marker _avatarMarker;

    /**
     * Replaced by its 200x200 thumbnail on each redraw.
     */
    private Bitmap _avatarImage;
    private String _activeTint;
    private String _bubbleTint;

    /**
     * Cached bubble layout, inflated on first render.
     */
    private View _bubbleView;

}
