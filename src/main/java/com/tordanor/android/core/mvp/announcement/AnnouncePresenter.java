/*
 * Fetches announcements, and onDestroy releases the view.
 */
package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.AppTordanor;

public interface AnnouncePresenter {
    void getAnnouncements(AppTordanor app);

    void onDestroy();
}
