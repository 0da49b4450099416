/*
 * Creates and binds movie cards for a leanback row, wiring the same play and detail listeners into
 * every card it creates. Each bind sets both captions and the watched mark. The cover is loaded
 * with Picasso only when the card's tag holds no movie or a movie with another id, and the bound
 * movie is then stored as the tag.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;
import com.squareup.picasso.Picasso;

public class VodRowPresenter extends Presenter {

    private Context context;
    private VodRowItem.ClickPlayControlListener clickPlayControlListener;
    private VodRowItem.ClickDetailControlListener clickDetailControlListener;


    public VodRowPresenter(Context context, VodRowItem.ClickPlayControlListener clickPlayControlListener,
                           VodRowItem.ClickDetailControlListener clickDetailControlListener) {
        this.context = context;

        this.clickPlayControlListener = clickPlayControlListener;
        this.clickDetailControlListener = clickDetailControlListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent drops the XML root's layout parameters; the card's size
        // comes from its own onMeasure.
        VodRowItem itemView = (VodRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_vod_list_item, null);

        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps focus on the card, so its buttons are driven only by the
        // card's key handling.
        itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        itemView.setPlayClickPlayControlListener(clickPlayControlListener);
        itemView.setDetailClickControlListener(clickDetailControlListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;
        ((VodRowItem) viewHolder.view).getCaption().setText(vod.getName());
        ((VodRowItem) viewHolder.view).getBigCaption().setText(vod.getName());
        // Comparing ids skips reloading when a recycled card is rebound to the same movie; the tag
        // is set after this check so the next bind compares against this movie.
        if (viewHolder.view.getTag() == null
                || ((Vod) viewHolder.view.getTag()).getId() != vod.getId()) {
            // The image is resized to the card's size, with MeasureSpec.getSize taking pixels from
            // SizeHelper's specs; a background colour shows until it loads.
            Picasso.with(context)
                    .load(vod.getBigImageUrl())
                    .resize(View.MeasureSpec.getSize(((VodRowItem) viewHolder.view).getSizeHelper().measure().x),
                            View.MeasureSpec.getSize(((VodRowItem) viewHolder.view).getSizeHelper().measure().y))
                    .placeholder(R.color.stb_vod_card_bg)
                    .into(((VodRowItem) viewHolder.view).getCoverView(), null);
        }
        viewHolder.view.setTag(item);
        ((VodRowItem) viewHolder.view).getWatched().setVisibility((vod.isWatched()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
