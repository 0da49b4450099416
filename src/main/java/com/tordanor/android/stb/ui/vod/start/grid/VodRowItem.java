/*
 * Movie card view that inflates its layout into itself and sizes itself through SizeHelper. It
 * shows a cover, captions, a watched mark and a panel of three buttons: play movie, play trailer
 * and read details. The buttons never take focus; the card handles D-pad up and down itself by
 * moving a selected flag between them. On OK key up it calls the play listener, with showTrailers
 * false or true, or the detail listener for the selected button. Any focus change shows or hides
 * the panel and resets the selection to play movie.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.grids.views_help.size.SizeHelper;

public class VodRowItem extends RelativeLayout {


    private RoundRectHelper roundRectHelper;
    private SizeHelper sizeHelper;

    private AppCompatImageView coverView;
    private View tvWatched;
    private TextView caption;
    private View focusedLayout;
    private TextView bigCaption;

    private Button playMovieBtn;
    private Button playTrailerBtn;
    private Button readDetailsBtn;

    ClickPlayControlListener playClickPlayControlListener;
    ClickDetailControlListener detailClickControlListener;

    public VodRowItem(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public VodRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public VodRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, 0, 0);
    }

    private void initComponent(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, int defResAttr) {

        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyleAttr, defResAttr);

        sizeHelper = new SizeHelper();
        sizeHelper.init(context, attrs, defStyleAttr, defResAttr);

        // With the card as root, inflate attaches the layout as its children and returns the card
        // itself, so itemView.findViewById and findViewById below search the same tree.
        View itemView = LayoutInflater.from(context).inflate(R.layout.stb_vod_list_item_layout, this);

        coverView = (AppCompatImageView) itemView.findViewById(R.id.vod_list_item_cover);
        tvWatched = itemView.findViewById(R.id.vod_list_item_watched);
        caption = (TextView) itemView.findViewById(R.id.vod_list_item_caption);
        focusedLayout = itemView.findViewById(R.id.vod_list_item_focused_layout);
        bigCaption = (TextView) findViewById(R.id.vod_list_item_big_caption);
        playMovieBtn = (Button) findViewById(R.id.vod_list_item_play_movie);
        playTrailerBtn = (Button) findViewById(R.id.vod_list_item_play_trailer);
        readDetailsBtn = (Button) findViewById(R.id.vod_list_item_read_details);
    }

    public AppCompatImageView getCoverView() {
        return coverView;
    }

    public View getWatched() {
        return tvWatched;
    }

    public TextView getBigCaption() {
        return bigCaption;
    }

    public View getFocusedLayout() {
        return focusedLayout;
    }

    public TextView getCaption() {
        return caption;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("KEY", " VodRowItem event " + event.getKeyCode());
        // The card's own logic runs first; keys it doesn't consume, such as left, right, down on
        // read details or up on play movie, go to normal dispatch so focus can leave the card.
        return internalButtonsLogic(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SizeHelper returns measure specs rather than plain sizes; the presenter unpacks them
        // with MeasureSpec.getSize.
        Point point = sizeHelper.measure();
        super.onMeasure(point.x, point.y);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The button panel is visible only while the card is focused.
        getFocusedLayout().setVisibility(gainFocus ? VISIBLE : GONE);
        // Selection resets to play movie on both gaining and losing focus, so the card always
        // starts from that button when focus returns.
        playMovieBtn.setSelected(true);
        playTrailerBtn.setSelected(false);
        readDetailsBtn.setSelected(false);
    }

    /**
     * Returns true when the key is consumed. Up and down act on key down and move one step through
     * play movie, play trailer and read details; OK acts on key up. Example: down, down, then OK
     * calls the detail listener.
     */
    private boolean internalButtonsLogic(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (playMovieBtn.isSelected()) {
                    playMovieBtn.setSelected(false);
                    playTrailerBtn.setSelected(true);
                    return true;
                } else if (playTrailerBtn.isSelected()) {
                    playTrailerBtn.setSelected(false);
                    readDetailsBtn.setSelected(true);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (readDetailsBtn.isSelected()) {
                    readDetailsBtn.setSelected(false);
                    playTrailerBtn.setSelected(true);
                    return true;
                } else if (playTrailerBtn.isSelected()) {
                    playTrailerBtn.setSelected(false);
                    playMovieBtn.setSelected(true);
                    return true;
                }
            }
        } else if (UtilsCore.isOKButtonKeyUp(event.getKeyCode(), event)) {
            if (playMovieBtn.isSelected()) {
                // With no listener set, OK is not consumed and passes on to normal dispatch.
                if (playClickPlayControlListener == null) return false;
                playClickPlayControlListener.clickPlayControl(false, playMovieBtn);
                return true;
            } else if (playTrailerBtn.isSelected()) {
                if (playClickPlayControlListener == null) return false;
                playClickPlayControlListener.clickPlayControl(true, playTrailerBtn);
                return true;
            } else if (readDetailsBtn.isSelected()) {
                if (detailClickControlListener == null) return false;
                detailClickControlListener.clickDetailControl(readDetailsBtn);
                return true;
            }
        }

        return false;
    }

    public void setDetailClickControlListener(ClickDetailControlListener detailClickControlListener) {
        this.detailClickControlListener = detailClickControlListener;
    }

    public void setPlayClickPlayControlListener(ClickPlayControlListener playClickPlayControlListener) {
        this.playClickPlayControlListener = playClickPlayControlListener;
    }

    public SizeHelper getSizeHelper() {
        return sizeHelper;
    }

    /**
     * showTrailers is false from the play movie button and true from the play trailer button;
     * instance is the button that was pressed.
     */
    public interface ClickPlayControlListener {
        void clickPlayControl(boolean showTrailers, View instance);
    }

    public interface ClickDetailControlListener {
        void clickDetailControl(View instance);
    }
}
