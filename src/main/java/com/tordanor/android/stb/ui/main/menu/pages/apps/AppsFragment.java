/*
 * Lists the installed apps in one two-row leanback grid and launches an app when its item is
 * clicked. System apps and this app's own package are left out. onCreate calls setupRows, which
 * builds the row and its item adapter, fills them through refreshData, and then attaches the click
 * listener. refreshData reads each app's label and icon from that package's own resources. It can
 * be called again later to rebuild the list, but only after setupRows has created the item
 * adapter.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends RowsSupportFragment {


    /**
     * Item adapter of the single ListRow; refreshData clears and refills it, so it must exist
     * before refreshData runs.
     */
    private ArrayObjectAdapter arrayObjectAdapter;
    private AppsRowPresenter appsRowPresenter;

    /**
     * Items in the row are only AppItemData, since refreshData adds nothing else.
     */
    OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            AppItemData appItemData = (AppItemData) item;

            PackageManager pm = getContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(appItemData.getApplicationInfo().packageName);

            // Packages without a launchable activity have no launch intent
            if (intent != null) {
                // Starts the launch intent from the application context rather than the fragment's
                // own context.
                getContext().getApplicationContext().startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupRows();
    }

    public void setupRows() {

        ListRowPresenter listRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        // Two rows make the single ListRow lay out its items as a two-line grid.
        listRowPresenter.setNumRows(2);
        listRowPresenter.enableChildRoundedCorners(true);
        listRowPresenter.setShadowEnabled(false);

        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(listRowPresenter);
        appsRowPresenter = new AppsRowPresenter(getContext());
        arrayObjectAdapter = new ArrayObjectAdapter(appsRowPresenter);

        ListRow listRow = new ListRow(arrayObjectAdapter);
        rowAdapter.add(listRow);

        setAdapter(rowAdapter);

        // Fills the adapter now that it exists; the click listener is attached only afterwards.
        refreshData();

        setOnItemViewClickedListener(onItemViewClickedListener);
    }

    /**
     * Prefers the label resource from the app's own resources; if there is none, it falls back to
     * the plain label, and to an empty string when that is null too. It returns the same item it
     * was given.
     */
    private AppItemData setAppName(ApplicationInfo packageInfo, AppItemData appItemData, Resources res) {
        String appName;
        int labelRes = packageInfo.labelRes;
        if (labelRes != 0) {
            appName = res.getString(labelRes);
        } else {
            appName = packageInfo.nonLocalizedLabel != null ? packageInfo.nonLocalizedLabel.toString() : "";
        }

        appItemData.setAppName(appName);

        return appItemData;
    }

    /**
     * Loads the icon from the app's resources, trying for a high-density version; it throws
     * NameNotFoundException if a context for the package cannot be created.
     */
    private AppItemData setAppIcon(Resources res, ApplicationInfo packageInfo, AppItemData appItemData) throws PackageManager.NameNotFoundException {
        // An icon of 0 means the package has none, and the item shows no icon.
        if (packageInfo.icon == 0) {
            return appItemData;
        }
        // Below API 17 there is no density lookup, so the shared Resources are briefly switched to
        // an extra-large screen layout for the load and then restored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Configuration originalConfig, config;

            config = res.getConfiguration();
            // A copy is taken before the change so the original configuration can be put back
            // afterwards.
            originalConfig = new Configuration(config);
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_XLARGE;

            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(config, dm);

            Drawable appIcon = res.getDrawable(packageInfo.icon);
            appItemData.setIcon(appIcon);

            res.updateConfiguration(originalConfig, dm);
        } else {

            Configuration config = res.getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // densityDpi is then passed to getDrawableForDensity: 640 dpi from API 18 up, and
                // 480 dpi on API 17.
                config.densityDpi = DisplayMetrics.DENSITY_XXXHIGH;

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
            }

            // With flags of 0 this creates a plain context for the target package, whose resources
            // hold its icon.
            Context contextThemes = getContext().createPackageContext(packageInfo.packageName, 0);

            Drawable appIcon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The null theme loads the drawable without applying any theme.
                appIcon = contextThemes.getResources().getDrawableForDensity(packageInfo.icon, config.densityDpi, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                appIcon = contextThemes.getResources().getDrawableForDensity(packageInfo.icon, config.densityDpi);
            } else {
                appIcon = contextThemes.getResources().getDrawable(packageInfo.icon);
            }

            appItemData.setIcon(appIcon);
        }

        return appItemData;
    }

    public void refreshData() {
        // Clearing first makes repeated calls rebuild the list instead of appending to it.
        arrayObjectAdapter.clear();

        PackageManager pm = getContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<AppItemData> appItemDataList = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            // Skips apps flagged as system apps and this application's own package.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                    getContext().getApplicationContext().getPackageName().equals(packageInfo.packageName)) {
                continue;
            }

            AppItemData appItemData = new AppItemData();
            appItemData.setApplicationInfo(packageInfo);
            // If a lookup fails, the stack trace is printed and the item is still added, with its
            // ApplicationInfo and whatever name was set before the failure.
            try {
                Resources res = pm.getResourcesForApplication(packageInfo);
                appItemData = setAppName(packageInfo, appItemData, res);
                appItemData = setAppIcon(res, packageInfo, appItemData);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appItemDataList.add(appItemData);
        }
        // Added in one batch at index 0, in the order the package manager returned them.
        arrayObjectAdapter.addAll(0, appItemDataList);
    }
}
