/*
 * Shows one live channel full screen. moveToPlayActivity packs the channel into the intent as a
 * parcelable, and onCreate unpacks it and plays it through the inherited caption and video view.
 * No switcher logic is created, and the TV tab is named as the item to go back to.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.ui.common.MobilePlayerActivity;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;

/**
 * Live TV of one channel, full screen.
 */
public class TVPlayActivityMobile extends MobilePlayerActivity<TVChannel> {
    private static final String INTENT_PARAM_CHANNEL = "Selected_chanel_param_extra";

    /**
     * The channel travels under INTENT_PARAM_CHANNEL, the same key onCreate reads back.
     */
    public static void moveToPlayActivity(Context context, TVChannel channel) {
        Intent intent = new Intent(context, TVPlayActivityMobile.class);
        intent.putExtra(INTENT_PARAM_CHANNEL, channel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, since switchOnVideo uses the inherited caption and
        // tordanorVideo.
        switchOnVideo((TVChannel) getIntent().getParcelableExtra(INTENT_PARAM_CHANNEL));
    }

    @Override
    protected VideoSwitcherLogic<TVChannel> createSwitcherLogic() {
        return null;
    }

    @Override
    protected void switchOnVideo(TVChannel channel) {
        caption.setText(channel.getName());
        tordanorVideo.switchOnMediaObject(channel);
    }

    @Override
    protected BottomNavigationItem getBackItem() {
        return BottomNavigationItem.TV;
    }
}
