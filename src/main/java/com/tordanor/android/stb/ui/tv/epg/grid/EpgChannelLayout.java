/*
 * Compound view for the channel cell of an EPG row: it inflates an icon, a caption and a frame
 * into itself. It also acts as a Picasso Target, so the adapter can load the channel logo straight
 * into it. Selection is passed on to all three children and changes how the caption is drawn, and
 * the icon stays hidden until a bitmap arrives.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EpgChannelLayout extends RelativeLayout implements Target {

    public EpgChannelLayout(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgChannelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private ScaleFocusImage icon;
    private TextView caption;
    private FrameLayout iconFrame;

    private void initComponent(Context context) {
        // Inflating with this as root attaches the children directly to this RelativeLayout, so
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.stb_epg_item_layout_channel_part,this);
        icon = (ScaleFocusImage) findViewById(R.id.epg_item_channel_icon);
        caption = (TextView) findViewById(R.id.epg_item_channel_name);
        iconFrame = (FrameLayout) findViewById(R.id.epg_item_channel_frame);
        // Starts in the unselected look, with the caption in its given case and held to one line.
        iconFrame.setSelected(false);
        icon.setSelected(false);
        caption.setSelected(false);
        caption.setAllCaps(false);
        caption.setLines(1);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getCaption() {
        return caption;
    }

    @Override
    public void setSelected(boolean selected) {
        // When selected, the caption turns to all caps and leaves single-line mode; when
        // unselected, it returns to its given case on a single line.
        super.setSelected(selected);
        icon.setSelected(selected);
        iconFrame.setSelected(selected);
        caption.setSelected(selected);
        caption.setAllCaps(selected);
        caption.setSingleLine(!selected);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        icon.setImageBitmap(bitmap);
        // The icon is shown only after a bitmap loads; onPrepareLoad and onBitmapFailed keep it
        // GONE, so a failed logo leaves just the caption.
        icon.setVisibility(VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        icon.setVisibility(GONE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        icon.setVisibility(GONE);
    }
}
