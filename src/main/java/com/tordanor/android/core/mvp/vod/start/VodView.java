/*
 * Start screen callbacks: categories or movies loaded, paging started, search changed, or an empty
 * result flagged as coming from a search or not.
 */
package com.tordanor.android.core.mvp.vod.start;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;

import java.util.List;

public interface VodView extends GlobView {
    void onEmptyResponse(boolean isSearch);

    void startedPagination(int page);

    void categoriesLoaded(List<Category> categories);

    void onMediaObjectsLoaded();

    void onSearchChanged(String search);
}
