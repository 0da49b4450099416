/*
 * A GlobView that also receives the announcement list that AnnouncePresenterImpl fetches.
 */
package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.AnnouncementList;

public interface AnnounceView extends GlobView {
    void showAnnouncements(AnnouncementList announcements);
}
