/*
 * Presents plain strings as focusable text cards in a leanback grid. onCreateViewHolder inflates a
 * FrameLayout and keeps its TextView in a holder, and onBindViewHolder writes the bound item into
 * that TextView. Separately, static helpers measure a throwaway ImageCardView once and cache its
 * normal and activated heights for every caller.
 */
package com.tordanor.android.stb.ui.experimental;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;

class ExperimentalCardPresenter extends Presenter {

    private static final String TAG = "CardPresenter";

    private class ViewHolderExt extends ViewHolder {
        TextView textView;

        ViewHolderExt(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text1);
        }
    }

    private static final int IMAGE_HEIGHT_DP = 120;
    /**
     * Zero means the heights have not been measured yet, and both fields are shared by all
     * instances.
     */
    private static int sRowHeight = 0;
    private static int sExpandedRowHeight = 0;

    private static void setupRowHeights(Context context) {
        if (sRowHeight == 0) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounded to the nearest pixel: 120 dp at density 1.5 gives 180
            // + 0.5, which truncates to 180, and at density 1.33 it gives 159.6 + 0.5, which
            // truncates to 160.
            int assetHeight = (int) (IMAGE_HEIGHT_DP * density + 0.5f);
            ImageCardView v = new ImageCardView(context);
            // The width is WRAP_CONTENT and the height is fixed, so the measured height follows
            // the image height.
            v.setMainImageDimensions(ViewGroup.LayoutParams.WRAP_CONTENT, assetHeight);
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            sRowHeight = v.getMeasuredHeight();
            // The card is measured again in its activated state to get the expanded height.
            v.setActivated(true);
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            sExpandedRowHeight = v.getMeasuredHeight();
        }
    }

    static int getRowHeight(Context context) {
        setupRowHeights(context);
        return sRowHeight;
    }

    static int getExpandedRowHeight(Context context) {
        setupRowHeights(context);
        return sExpandedRowHeight;
    }


    @Override
    public ExperimentalCardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        // Inflated with no parent, so the layout params on the layout's root element are not kept.
        FrameLayout view = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_experimental_text, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new ViewHolderExt(view);
    }

    @Override
    public void onBindViewHolder(ExperimentalCardPresenter.ViewHolder viewHolder, Object item) {
        Log.d(TAG, "onBindViewHolder for " + item.toString());
        ViewHolderExt cardHolder = (ViewHolderExt) viewHolder;
        // Every item must be a String, or this cast throws ClassCastException.
        cardHolder.textView.setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ExperimentalCardPresenter.ViewHolder viewHolder) {}
}
