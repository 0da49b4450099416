/*
 * Callbacks a VOD main page gets: popular movies or categories loaded, either list empty, and for
 * each of the two loads a transport error or a non-2xx Retrofit response.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;

import java.util.List;

import retrofit2.Response;

public interface VodPageView extends GlobView {
    void onEmptyVods();

    void onEmptyCategories();

    void popularVodsLoaded(List<Vod> vods);

    void popularCategoryLoaded(List<Category> categories);

    void onVodsError(Throwable throwable);

    void onVodsUnsuccessful(Response response);

    void onCategoriesError(Throwable throwable);

    void onCategoriesUnsuccessful(Response response);
}
