/*
 * Runs the main set-top-box screen: it wires the weather widget, location label, page layout and
 * bottom menu fragment from the layout, then creates the main presenter and asks it for the user
 * account. Vertical fragments for the catch-up and EPG pages are created on a fresh start, or
 * found again by tag after recreation, and handed to the page layout. As the presenter's view, it
 * saves the account and shows its short location, while the redirect and playback callbacks do
 * nothing. Page data is refreshed on every resume, and Back is swallowed when the app runs as a
 * launcher.
 */
package com.tordanor.android.stb.ui.main;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;
import com.tordanor.android.stb.ui.main.menu.bottom_bar.MainMenuFragment;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.base.VerticalMainPage;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import java.util.HashMap;

public class MainStbActivity extends BaseStbActivity implements MainView {
    private boolean firstActivityCreating;
    private MainPresenter mainPresenter;
    private TextView location;
    private MainPagesLayout mainPagesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stb);
        MainWeather mainWeather = (MainWeather) findViewById(R.id.main_weather);
        mainWeather.setAppTordanor((AppTordanor) getApplication());
        location = (TextView) findViewById(R.id.main_location);
        // mainPagesLayout must be assigned before getVerticalFragments runs, because that method
        // looks up pages on it.
        mainPagesLayout = (MainPagesLayout) findViewById(R.id.main_pages);

        HashMap<Integer, VerticalFragment> verticalFragmentHashMap = getVerticalFragments(savedInstanceState);
        mainPagesLayout.setVerticalFragments(verticalFragmentHashMap);

        // The menu fragment is found by tag in the support fragment manager, so the layout must
        // declare it with that tag, or the next line throws on null.
        MainMenuFragment mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.main_menu_fragment));
        mainMenuFragment.setPagesLayout(mainPagesLayout);
        mainPagesLayout.setBottomRequestFocusFragment(mainMenuFragment);

        // The presenter must exist before getAccount is called on it and before onDestroy uses it.
        maPresenterCreate();

        mainPresenter.getAccount();
    }

    private HashMap<Integer, VerticalFragment> getVerticalFragments(Bundle savedInstanceState) {
        HashMap<Integer, VerticalFragment> verticalFragmentHashMap = new HashMap<>();

        int paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.stb_vertical_grid_top_bottom_padding);
        int paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.lb_browse_padding_start);
        int rowCount = 1;

        // This is the framework fragment manager, separate from the support manager used for the
        // menu fragment, so the vertical fragments are added and found again only through this
        // one.
        FragmentManager fragmentManager = getFragmentManager();
        VerticalMainPage catchUpVerticalMainPage = mainPagesLayout.getVerticalPageById(MainMenuItem.CATCHUP.getMainPageId());
        VerticalMainPage epgVerticalMainPage = mainPagesLayout.getVerticalPageById(MainMenuItem.EPG.getMainPageId());

        // Both pages must exist in the layout, because their fragment tags are needed to add or
        // restore the fragments.
        if (catchUpVerticalMainPage == null || epgVerticalMainPage == null) {
            throw new RuntimeException("Vertical main page is null!!!");
        }

        // On a fresh start, new fragments are created and added under each page's tag. After
        // recreation the fragment manager restores them itself, so they are only fetched by those
        // same tags, which avoids adding duplicates.
        if (savedInstanceState == null) {
            verticalFragmentHashMap.put(MainMenuItem.CATCHUP.getMainPageId(),
                    VerticalFragment.newInstance(rowCount, 1, paddingLeftRight,
                            paddingTopBottom, 1));
            verticalFragmentHashMap.put(MainMenuItem.EPG.getMainPageId(),
                    VerticalFragment.newInstance(rowCount, 1, paddingLeftRight,
                            paddingTopBottom, 1));

            fragmentManager.beginTransaction()
                    .add(R.id.main_page_catchup_recently_watched, verticalFragmentHashMap.get(MainMenuItem.CATCHUP.getMainPageId()),
                            catchUpVerticalMainPage.getVerticalFragmentTag())
                    .add(R.id.main_page_epg_recently_watched, verticalFragmentHashMap.get(MainMenuItem.EPG.getMainPageId()),
                            epgVerticalMainPage.getVerticalFragmentTag())
                    .commit();
        } else {
            verticalFragmentHashMap.put(MainMenuItem.CATCHUP.getMainPageId(),
                    (VerticalFragment) fragmentManager.findFragmentByTag(catchUpVerticalMainPage.getVerticalFragmentTag()));
            verticalFragmentHashMap.put(MainMenuItem.EPG.getMainPageId(),
                    (VerticalFragment) fragmentManager.findFragmentByTag(epgVerticalMainPage.getVerticalFragmentTag()));
        }

        return verticalFragmentHashMap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page data is reloaded each time the screen returns to the foreground, not only after
        // onCreate.
        mainPagesLayout.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPresenter.onDestroy();
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreating;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        firstActivityCreating = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Returns null when the starting intent has no "running_context" extra.
        return getIntent().getStringExtra("running_context");
    }

    @Override
    public void maPresenterCreate() {
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void setUserAccount(UserAccount userAccount) {
        // The account is saved first, then its short location is shown in the label found in
        // onCreate.
        UtilsCore.saveAccount(this, userAccount);
        location.setText(userAccount.getLocationShort());
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        return false;
    }

    @Override
    public boolean redirectToPage() {
        return false;
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        return false;
    }

    @Override
    public void startVideo(UserAccount userAccount) {
    }

    @Override
    public void playChannel(String playUrl, Channel.SimpleChannelModel simpleChannelModel) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the app acts as a launcher, consuming Back for both key down and key up keeps this
        // screen from closing; other keys, and Back otherwise, take the normal path.
        if (((AppTordanor) getApplication()).isLauncher() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
