/*
 * Plays a sequence of video-on-demand items in the shared media player screen, in one of two modes
 * chosen by the from-list-only intent flag. In list mode a SimpleVodVideoSwitcher holds the flat
 * list passed in the intent. In paged mode a VideoPagingSwitcherLogic reads from a
 * VideoPagingKeeper, and a VodPlayPresenter fills that keeper with further pages by category or
 * search string. For anything but trailers, resume positions are read from and written to the
 * local database through DBVodUtils. The static moveToVodPlayScreen methods build the launching
 * intent and start this activity for a result.
 */
package com.tordanor.android.stb.ui.vod.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenter;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenterImpl;
import com.tordanor.android.core.mvp.vod.play.VodPlayView;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.vods.DBVodUtils;
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class VodPlayActivity extends MediaPlayerActivity<Vod> implements VodPlayView {
    public static final int CURR_PLAY_VOD = 1;
    /**
     * Five minutes in milliseconds, 300000. saveLatestPosition stores any position up to this as
     * 0, so 120000 is saved as 0 while 400000 is saved as 400000.
     */
    public static final int NOT_SAVED_PLAYING_INTERVAL = 1000 * 60 * 5;
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_LIST_META = "video_list_meta";
    public static final String INTENT_PARAM_VIDEO_CATEGORY = "video_search_str";
    public static final String INTENT_PARAM_VIDEO_SEARCH_STR = "video_category";
    public static final String INTENT_PARAM_VIDEO_IS_TRAILER = "video_is_trailer";
    /**
     * When true, onCreate takes the flat-list mode, which never reads page metadata or starts the
     * presenter.
     */
    public static final String INTENT_PARAM_VIDEO_FROM_LIST_ONLY = "INTENT_PARAM_VIDEO_FROM_LIST_ONLY";
    public static final String INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION = "IS_NEED_REWIND_TO_LATEST_POSITION";

    public static final String BUNDLE_PARAM_VIDEO_LIST = "video_list";
    public static final String BUNDLE_PARAM_VIDEO_LIST_META = "video_list_meta";

    private PageMetaData pageMetaData;
    private TextView vodInfo;

    private VideoPagingKeeper<Vod, Content<Vod>> vodVideoPagingKeeper;
    private VodPlayPresenter vodPlayPresenter;
    private DBHelper dbHelper;
    private boolean withoutPagination;
    private boolean isTrailer;


    /**
     * Starts list-only playback. It clears the saved VOD search and category, sends no page
     * metadata, and uses page as the request code. context must be an Activity or the cast fails.
     */
    public static void moveToVodPlayScreen(final Context context, boolean isTrailer, ArrayList<Vod> videoList, Vod selectedVideo, int page, boolean isNeedScrollingToLatestPosition) {
        Intent intent = new Intent(context, VodPlayActivity.class);
        UtilsCore.saveCurrentVodSearch(context, "");
        UtilsCore.saveCurrentVodCategory(context, 0L);
        intent.putExtra(INTENT_PARAM_VIDEO_IS_TRAILER, isTrailer);
        intent.putExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, true);
        intent.putExtra("chosen_video", selectedVideo);
        intent.putExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION, isNeedScrollingToLatestPosition);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);
        ((Activity)context).startActivityForResult(intent, page);
    }

    /**
     * Same as the list-only launcher, with resuming from the stored position enabled.
     */
    public static void moveToVodPlayScreen(final Context context, boolean isTrailer, ArrayList<Vod> videoList, Vod selectedVideo, int page) {
        moveToVodPlayScreen(context, isTrailer, videoList, selectedVideo, page, true);
    }

    public static void moveToVodPlayScreen(final Context context, boolean isTrailer, ArrayList<Vod> videoList, Vod selectedVideo, long category, String searchStr, PageMetaData pageMetaData, int page) {
        moveToVodPlayScreen(context, isTrailer, videoList, selectedVideo, category, searchStr, pageMetaData, page, true);
    }

    /**
     * Starts paged playback with request code CURR_PLAY_VOD. pageMetaData must be non-null,
     * because onCreate reads its element count and page number.
     */
    public static void moveToVodPlayScreen(final Context context, boolean isTrailer, ArrayList<Vod> videoList, Vod selectedVideo, long category, String searchStr, PageMetaData pageMetaData, int page, boolean isNeedScrollingToLatestPosition) {
        Intent intent = new Intent(context, VodPlayActivity.class);
        intent.putExtra(INTENT_PARAM_VIDEO_CATEGORY, category);
        intent.putExtra("chosen_video", selectedVideo);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);
        intent.putExtra(INTENT_PARAM_VIDEO_LIST_META, pageMetaData);
        intent.putExtra(INTENT_PARAM_VIDEO_IS_TRAILER, isTrailer);
        intent.putExtra(INTENT_PARAM_VIDEO_SEARCH_STR, searchStr);
        intent.putExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION,isNeedScrollingToLatestPosition);
        ((Activity)context).startActivityForResult(intent, CURR_PLAY_VOD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // withoutPagination is assigned only in createSwitcherLogic, so that must have run by the
        // time this returns; the branch below reads it, and reads videoSwitcherLogic as well.
        super.onCreate(savedInstanceState);

        dbHelper = new DBHelper(getApplicationContext());

        isTrailer = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_IS_TRAILER, false);

        // On a fresh start of a non-trailer, a false rewind flag resets the stored position of
        // chosenVideo to 0 so playback begins at the start. A missing flag defaults to true and
        // keeps the stored position, and after recreation the reset is not repeated.
        if(savedInstanceState==null && !isTrailer && !getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION,true)){
            DBVodUtils.setLatestPositionToVod(dbHelper, chosenVideo,0);
        }

        if (withoutPagination) {
            // List mode always rebuilds from the intent, even after recreation, because
            // onSaveInstanceState saves nothing for it.
            ArrayList<Vod> videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
            // The cast holds because createSwitcherLogic built a SimpleVodVideoSwitcher whenever
            // withoutPagination is true.
            SimpleVodVideoSwitcher videoSwitcher = (SimpleVodVideoSwitcher) videoSwitcherLogic;
            videoSwitcher.setData(videoList);
        } else {
            String searchStr = getIntent().getStringExtra(INTENT_PARAM_VIDEO_SEARCH_STR);
            long category = getIntent().getLongExtra(INTENT_PARAM_VIDEO_CATEGORY, 0);

            final ArrayList<Vod> videoList;
            // After recreation the bundle holds only the page that was current, together with its
            // metadata, as written by onSaveInstanceState.
            if(savedInstanceState == null) {
                videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
                pageMetaData = getIntent().getParcelableExtra(INTENT_PARAM_VIDEO_LIST_META);
            } else {
                videoList = savedInstanceState.getParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST);
                pageMetaData = savedInstanceState.getParcelable(BUNDLE_PARAM_VIDEO_LIST_META);
            }

            vodVideoPagingKeeper = new VideoPagingKeeper<>();

            final VideoPagingSwitcherLogic<Vod, Content<Vod>> vodSwitcherLogic = (VideoPagingSwitcherLogic<Vod, Content<Vod>>) videoSwitcherLogic;
            vodSwitcherLogic.setDataKeeper(vodVideoPagingKeeper);

            // The starting page is seeded into the keeper under pageMetaData before the presenter
            // starts loading more.
            vodVideoPagingKeeper.addMediaData(videoList,pageMetaData);

            // pageMetaData must be non-null here; the presenter takes the page size and the
            // current page number from it.
            vodPlayPresenter = new VodPlayPresenterImpl((AppTordanor)getApplication(), this, vodSwitcherLogic, vodVideoPagingKeeper, pageMetaData.getNumberOfElements(), pageMetaData.getNumber(), isTrailer);
            // A non-empty search string takes precedence. Otherwise the category is used, which is
            // 0 when the extra is absent.
            if (searchStr == null || searchStr.isEmpty())
                vodPlayPresenter.setCategoryId(category);
            else
                vodPlayPresenter.setSearchStr(searchStr);

            vodPlayPresenter.startPagination();
        }
    }


    @Override
    protected VideoSwitcherLogic<Vod> createSwitcherLogic() {
        // This is the only assignment of withoutPagination, and onCreate relies on it to pick the
        // matching cast of videoSwitcherLogic.
        withoutPagination = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, false);
        return withoutPagination ? new SimpleVodVideoSwitcher(chosenVideo) : new VideoPagingSwitcherLogic<>(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        // vodInfo comes from inflateInfoLayout, so that layout must be inflated before this runs.
        Vod video = videoSwitcherLogic.getCurrentVideo();
        String name = video.getName();

        vodInfo.setText(String.format(getString(R.string.stb_vod_media_player_info), name));
    }

    @Override
    protected void switchOnVideo(Vod video, boolean isTrailer) {
        refreshInfo();
    }

    @Override
    protected void switchOnVideo(Vod video) {
        Log.d(VodPlayActivity.class.getSimpleName(), "forBaseActivity switchOnVideo video= " + video+"  videoSwitcherLogic.getCurrentVideo()="+videoSwitcherLogic.getCurrentVideo());
        tordanorVideo.switchOnMediaObject(video);

        // In paged mode, records which page the new video belongs to, so onSaveInstanceState saves
        // that page.
        if (!withoutPagination) {
            int pageNum = vodVideoPagingKeeper.getElementPageNum(video);
            pageMetaData.setNumber(pageNum);
        }

        // The watched flag is set on the Vod instance passed in.
        video.setWatched(true);
        refreshInfo();
    }

    @Override
    public long getBeginPosition(Vod selectVideo) {
        // Trailers always start at 0 and never touch the database.
        long position = 0;
        if(!isTrailer) {
            position = DBVodUtils.getVodCurrentPosition(dbHelper, selectVideo);
            Log.d(VodPlayActivity.class.getSimpleName(), "getBeginPosition(Vod chosenVideo) video= " + selectVideo+"  position = "+position);
        }
        return position;
    }

    @Override
    public void saveLatestPosition(Vod savedVideo,long currentPosition) {
        if(!isTrailer) {
            // Short plays are stored as 0 rather than skipped, so the next start begins from the
            // beginning.
            if(currentPosition > NOT_SAVED_PLAYING_INTERVAL) {
                // The long position is narrowed to int for storage.
                DBVodUtils.insertVod(dbHelper, savedVideo, (int) currentPosition);
            } else {
                DBVodUtils.insertVod(dbHelper, savedVideo, 0);
            }

            Log.d(VodPlayActivity.class.getSimpleName(), "saveLatestPosition(Vod chosenVideo, long currentPosition) video= " + savedVideo + "  position = " + currentPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only paged mode saves state, since list mode reloads its list from the intent.
        if (!withoutPagination) {
            outState.putParcelable(BUNDLE_PARAM_VIDEO_LIST_META, pageMetaData);

            // Saves just the current page's vods, copied into an ArrayList for the bundle, rather
            // than everything the keeper has loaded.
            ArrayList<Vod> currPageVod = new ArrayList<Vod>(vodVideoPagingKeeper.getPageList(pageMetaData.getNumber()));
            outState.putParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST, currPageVod);

        }
    }

    @Override
    protected void inflateInfoLayout(ViewGroup rootView) {
        Log.d("MediaPlayerControl", "VodPlayActivity inflateInfoLayout = " + rootView + (rootView.getVisibility() == View.VISIBLE ? "VISIBLE" : "NONvisible"));
        // Inflated into rootView; the caption found here is the view refreshInfo writes to.
        View view = getLayoutInflater().inflate(R.layout.stb_default_info_layout, rootView);
        vodInfo = (TextView) view.findViewById(R.id.media_play_info_caption);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter exists only in paged mode, so it is null in list mode.
        if (vodPlayPresenter != null) {
            vodPlayPresenter.onDestroy();
        }
    }

    /**
     * Switcher used in list mode. currentVideo and dataStorage are inherited, and setData replaces
     * whatever list is stored with the given one.
     */
    private class SimpleVodVideoSwitcher extends VideoSimpleSwitcherLogic<Vod> {
        SimpleVodVideoSwitcher(Vod currentVideo) {
            super(new VideoSimpleStorage<Vod>());
            this.currentVideo = currentVideo;
        }

        void setData(List<Vod> vods) {
            dataStorage.clear();
            dataStorage.addMediaData(vods);
        }
    }

}
