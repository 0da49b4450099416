/*
 * Callback for a home page's focus change, identified by the page's view id.
 */
package com.tordanor.android.stb.ui.main.menu.pages;

import android.support.annotation.IdRes;

/**
 * Shows one home page, hiding the others.
 */
public interface MainPagesVisibility {
    void onFocusedPage(@IdRes int pageId, boolean hasFocus);
}
