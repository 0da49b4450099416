/*
 * Inflates one shared info layout and exposes four of its parts to subclasses as protected fields:
 * the content holder, the caption row, the icon and the title. The fields are set only in this
 * onCreate, so a subclass calls super.onCreate before filling them. Keys other than OK go to the
 * default handling.
 */
package com.tordanor.android.stb16.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb16.R;

/**
 * A small window over the screen with an icon, a title and a place for the subclass's content.
 * OK closes it.
 */
public abstract class BaseInfoActivity extends Activity {
    protected ViewGroup infoDataPlaceHolder;
    protected LinearLayout infoCaptionLayout;
    protected ImageView infoIcon;
    protected TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb16_base_info);
        infoDataPlaceHolder = (ViewGroup) findViewById(R.id.info_data_placeholder);
        infoCaptionLayout = (LinearLayout) findViewById(R.id.info_caption_layout);
        infoIcon = (ImageView) findViewById(R.id.info_icon);
        titleTv = (TextView) findViewById(R.id.info_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad centre and Enter both count as OK. Returning true consumes the key after
        // finish.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
