/*
 * Contract for loading VOD categories and movie pages by category or by search. OnLoadFinished is
 * how results, empty lists, errors, non-2xx replies and announcement notices come back.
 * unSubscribe ends the paging.
 */
package com.tordanor.android.core.mvp.vod.start;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;

import java.util.List;

import retrofit2.Response;

public interface VodInteractor {
    void loadCategories(AppTordanor app);

    void loadMediaObjects(AppTordanor app, long categoryId, int page);

    void loadMediaObjects(AppTordanor app, String search, int page);

    void clearSearchParam();

    void clearCategoryParam();

    void unSubscribe();

    interface OnLoadFinished {
        void onCategoriesLoadFinished(List<Category> categories);

        void onEmptyResponse();

        void onError(Throwable error);

        void onAnnouncement();

        void onUnsuccessful(Response response);

        void onMediaObjectsFinished();
    }
}
