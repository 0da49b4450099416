/*
 * Vertical layout base for a main-menu page that moves focus to a separate fragment below it when
 * the subclass reports a down press on its last item. The vertical fragment reference and the
 * placeholder id and tag are only stored or declared here for other code to use.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tordanor.android.stb.ui.common.lean.VerticalFragment;

public abstract class VerticalMainPage extends LinearLayout{
    private VerticalFragment verticalFragment;
    @Nullable
    private Fragment bottomRequestFocusFragment;

    public VerticalMainPage(@NonNull Context context) {
        super(context);
    }

    public VerticalMainPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMainPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalMainPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @IdRes
    public abstract int getVerticalFragmentPlaceHolderId();
    public abstract String getVerticalFragmentTag();
    public abstract boolean isLastItemFocusedAndKeyDownPressed(KeyEvent event);

    /**
     * Nullable: with no fragment, or one whose view is not yet created, the down press is simply
     * passed on.
     */
    public void setBottomRequestFocusFragment(@Nullable Fragment bottomRequestFocusFragment) {
        this.bottomRequestFocusFragment = bottomRequestFocusFragment;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The check sees every dispatched event, so the subclass decides itself whether the action
        // and key code match.
        if (isLastItemFocusedAndKeyDownPressed(event)) {
            if (bottomRequestFocusFragment != null && bottomRequestFocusFragment.getView() != null)
                bottomRequestFocusFragment.getView().requestFocus();
        }
        // The event is still dispatched to the children after focus moves, so they also receive
        // it.
        return super.dispatchKeyEvent(event);
    }

    public VerticalFragment getVerticalFragment() {
        return verticalFragment;
    }

    public void setVerticalFragment(VerticalFragment verticalFragment) {
        this.verticalFragment = verticalFragment;
    }
}
