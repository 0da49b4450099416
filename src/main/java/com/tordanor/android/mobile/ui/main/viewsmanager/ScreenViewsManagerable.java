/*
 * Lets its implementer, such as an activity, hand out its ScreenViewsManager.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

public interface ScreenViewsManagerable {
    ScreenViewsManager getScreenViewManager();
}
