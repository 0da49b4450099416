/*
 * A main-menu page that shows two rows, popular VOD titles and popular VOD categories, by binding
 * to two row fragments the hosting FragmentActivity already holds. refreshData asks a
 * VodPagePresenterImpl, built with this page as its VodPageView, to load both lists. Its callbacks
 * copy each result, or null on empty or failed loads, into the matching fragment and then rebuild
 * that fragment's row. General errors go to an optional GlobView set through setGlobView, and some
 * per-list failures also add a debug error view to the page's content. Detaching from the window
 * calls the presenter's onDestroy.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenter;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenterImpl;
import com.tordanor.android.core.mvp.vod.mainpage.VodPageView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.utils.UtilsStb;

import java.util.List;

import retrofit2.Response;

public class MainPageVod extends FrameLayout implements MainPagesLayout.MainPageInterface, VodPageView {
    /**
     * Cast to LinearLayout by the failure callbacks, so the view with id main_page_vod_linear in
     * the layout must be a LinearLayout.
     */
    private View contentView;
    private GlobView globView;
    /**
     * Both fragments are looked up once in initComponent and kept, so every later callback writes
     * to those same instances.
     */
    VodPopularFragment vodPopularFragment;
    VodCategoryFragment vodCategoryFragment;
    private VodPagePresenter vodPagePresenter;

    public MainPageVod(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageVod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * The context must be a FragmentActivity whose fragment manager already has both fragments
     * under these tag strings. It is also cast to Activity so its application can be cast to
     * AppTordanor.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod, this);
        contentView = findViewById(R.id.main_page_vod_linear);
        TextView mostPopularVodCaption = (TextView) findViewById(R.id.main_page_vod_most_popular_caption);
        // getContext() returns the context passed to super(), so this lookup and the presenter's
        // Activity cast work on the same object.
        vodPopularFragment = (VodPopularFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(context.getString(R.string.main_page_vod_most_popular_vod_fragment_tag));
        // The caption view comes from this page's layout but is handed to the popular fragment, so
        // the fragment can write to a view it does not inflate.
        vodPopularFragment.setChannelCaptionTextView(mostPopularVodCaption);
        vodCategoryFragment = (VodCategoryFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(context.getString(R.string.main_page_vod_most_popular_category_fragment_tag));
        vodPagePresenter = new VodPagePresenterImpl(this, (AppTordanor) ((Activity) context).getApplication());
    }

    @Override
    public void refreshData() {
        // The two loads report through separate callbacks, so one row can fill while the other
        // stays empty after a failure.
        vodPagePresenter.loadPopularVod();
        vodPagePresenter.loadPopularCategories();
    }

    @Override
    public void setVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden page takes no layout space among the other main
        // pages.
        setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Only globView is kept and appTordanor is not used. globView stays null until this is called,
     * which is why the callbacks below check it.
     */
    public void setGlobView(AppTordanor appTordanor, GlobView globView) {
        this.globView = globView;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is created only in initComponent, so a page that is attached again after
        // this keeps the same presenter.
        vodPagePresenter.onDestroy();
    }

    @Override
    public void getAnnouncement() {
        if (globView != null)
            globView.getAnnouncement();
    }

    @Override
    public void onError(Throwable error) {
        if (globView != null)
            globView.onError(error);
    }

    @Override
    public void onUnsuccessful(Response response) {
        Log.d("MainPageVod", "onUnsuccessful +" + globView);
        if (globView != null)
            globView.onUnsuccessful(response);
    }

    @Override
    public void onEmptyVods() {
        // setVodList(null) clears the stored list, so the refresh leaves the popular row with no
        // items.
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
    }

    @Override
    public void onEmptyCategories() {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
    }

    @Override
    public void popularVodsLoaded(List<Vod> vods) {
        vodPopularFragment.setVodList(vods);
        vodPopularFragment.refreshData();
    }

    @Override
    public void popularCategoryLoaded(List<Category> categories) {
        vodCategoryFragment.setCategoriesList(categories);
        vodCategoryFragment.refreshData();
    }

    @Override
    public void onVodsError(Throwable error) {
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
    }

    @Override
    public void onVodsUnsuccessful(Response response) {
        vodPopularFragment.setVodList(null);
        vodPopularFragment.refreshData();
        // The code is appended with no separator, so a 500 response shows the text "vods response
        // code500".
        UtilsStb.showDebugErrorViewWithText("vods response code"+response.code(), (LinearLayout) contentView);
    }

    @Override
    public void onCategoriesError(Throwable error) {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
        UtilsStb.showDebugErrorViewWithText("categories Throwable"+error, (LinearLayout) contentView);
    }

    @Override
    public void onCategoriesUnsuccessful(Response response) {
        vodCategoryFragment.setCategoriesList(null);
        vodCategoryFragment.refreshData();
        UtilsStb.showDebugErrorViewWithText("categories response code"+response.code(), (LinearLayout) contentView);
    }

}
