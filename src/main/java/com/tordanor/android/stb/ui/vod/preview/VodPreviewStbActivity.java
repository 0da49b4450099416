/*
 * Shows the details of one chosen video-on-demand item on a set-top-box screen and starts playback
 * of it as a resume, a restart or a trailer. A single-row fragment of other items sits beneath the
 * details. The static moveToVodPreview helpers open the screen for a result in one of two modes.
 * In list-only mode it gets a fixed list of items; in the other mode it gets a category id or
 * search string, and a VodPresenter loads pages of items into the fragment. The fragment reports
 * clicks and focus through vodItemChoseListener, which replaces chosenVideo and redraws the
 * details via setPreviewVodInformation. The play buttons hand chosenVideo, videoList and, outside
 * list-only mode, the category, search and page metadata to VodPlayActivity.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.main.menu.pages.vod.VodPopularRowItem;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.start.grid.VodListRowPresenter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VodPreviewStbActivity extends BaseStbActivity implements VodView {

    /**
     * Request code that both moveToVodPreview helpers pass to startActivityForResult;
     * onActivityResult here only defers to super.
     */
    public static final int CURR_PLAY_VOD = 2;
    public static final String INTENT_PARAM_VIDEO_FROM_LIST_ONLY = "INTENT_PARAM_VIDEO_FROM_LIST_ONLY";
    public static final String INTENT_PARAM_VIDEO_SEARCH_STR = "video_category";
    public static final String INTENT_PARAM_VIDEO_CATEGORY = "video_search_str";

    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String BUNDLE_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_LIST_META = "video_list_meta";
    public static final String BUNDLE_PARAM_VIDEO_LIST_META = "video_list_meta";

    private TextView selectedVodName;
    private ImageView vodImage;
    private TextView vodName;
    private View vodLengthName;
    private TextView vodLengthValue;
    private View vodQualityName;
    private TextView vodQualityValue;
    private View vodYearName;
    private TextView vodYearValue;
    private View vodRatingName;
    private TextView vodRatingValue;
    private View directorsName;
    private TextView directorsValue;
    private View starsName;
    private TextView starsValue;
    private TextView descriptionValue;

    private View trailerPlayBtn;

    private VodPopularRowItem vodPreviewItem;
    private Vod chosenVideo;
    /**
     * In list-only mode this comes from the intent. Otherwise it stays null until the first row
     * click, and onMediaObjectsLoaded uses that null to decide whether to pre-select chosenVideo
     * in the row.
     */
    private ArrayList<Vod> videoList;
    private String searchStr;
    private long categoryId;
    private PageMetaData pageMetaData;
    /**
     * Decides whether onCreate loads items through the presenter and which moveToVodPlayScreen
     * overload each play button calls.
     */
    private boolean withoutPagination;

    /**
     * Registered on the row fragment in onCreate; a click makes the clicked item the one previewed
     * and played.
     */
    private VodListSingleRowFragment.VodItemChoseListener vodItemChoseListener = new VodListSingleRowFragment.VodItemChoseListener() {
        @Override
        public void onItemClick(Vod selectedVod, ArrayList<Vod> vodList, PageMetaData pageMeta) {
            chosenVideo = selectedVod;
            if (videoList == null) {
                videoList = new ArrayList<>();
            }
            // The held list is replaced only when the row reports more items. With 20 held and 10
            // reported, the 20 stay, and equal sizes keep the old contents. A first click with a
            // non-empty list always copies it, since videoList was just created empty.
            if (vodList.size() > videoList.size()) {
                videoList.clear();
                videoList.addAll(vodList);
            }
            // Stored on every click, even when the list above was not replaced.
            pageMetaData = pageMeta;
            setPreviewVodInformation();
        }

        @Override
        public void onItemSelect(Vod vod) {
            // Focus changes only update the label; chosenVideo and the details change on a click.
            // The checks skip focus events that arrive before the label is found or that carry no
            // item.
            if (selectedVodName != null && vod != null) {
                selectedVodName.setText(vod.getName());
            }

        }
    };

    /**
     * Calls the same overloads as the resume listener, with the same arguments plus a trailing
     * false.
     */
    View.OnClickListener restartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (withoutPagination) {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, false, videoList, chosenVideo, 1, false);
            } else {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, false, videoList, chosenVideo, categoryId, searchStr, pageMetaData, 1, false);
            }
        }
    };

    View.OnClickListener resumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (withoutPagination) {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, false, videoList, chosenVideo, 1);
            } else {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, false, videoList, chosenVideo, categoryId, searchStr, pageMetaData, 1);
            }
        }
    };

    /**
     * Matches the restart listener except that the boolean before videoList is true instead of
     * false.
     */
    View.OnClickListener trailerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (withoutPagination) {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, true, videoList, chosenVideo, 1, false);
            } else {
                VodPlayActivity.moveToVodPlayScreen(VodPreviewStbActivity.this, true, videoList, chosenVideo, categoryId, searchStr, pageMetaData, 1, false);
            }
        }
    };

    /**
     * Entry for paged mode: no list-only extra is put, so onCreate reads false and loads by search
     * or category. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void moveToVodPreview(Context context, Vod selectedVod, long categoryId, String search) {
        Intent intent = new Intent(context, VodPreviewStbActivity.class);
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, selectedVod);
        intent.putExtra(INTENT_PARAM_VIDEO_CATEGORY, categoryId);
        intent.putExtra(INTENT_PARAM_VIDEO_SEARCH_STR, search);
        ((Activity) context).startActivityForResult(intent, VodPreviewStbActivity.CURR_PLAY_VOD);
    }

    /**
     * Entry with a ready list. If isListOnly is false, onCreate takes the paged branch with no
     * search string and category 0, and the passed list is not read.
     */
    public static void moveToVodPreview(Context context, boolean isListOnly, ArrayList<Vod> videos, Vod selectedVod) {
        Intent intent = new Intent(context, VodPreviewStbActivity.class);
        intent.putExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, isListOnly);
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, selectedVod);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videos);
        ((Activity) context).startActivityForResult(intent, VodPreviewStbActivity.CURR_PLAY_VOD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_preview_stb);

        // May be null if the extra is missing, in which case setPreviewVodInformation leaves every
        // view as laid out.
        chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        withoutPagination = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, false);

        new DBHelper(getApplicationContext());

        // The fragment must be in the layout under this id. Its listener is set before items are
        // added or loaded, so no click goes unreported.
        VodListSingleRowFragment vodListFragment = (VodListSingleRowFragment) getSupportFragmentManager().
                findFragmentById(R.id.preview_next_vods);
        vodListFragment.setVodItemChoseListener(vodItemChoseListener);

        if (withoutPagination) {
            videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
            vodListFragment.addMediaData(videoList);
        } else {
            searchStr = getIntent().getStringExtra(INTENT_PARAM_VIDEO_SEARCH_STR);
            categoryId = getIntent().getLongExtra(INTENT_PARAM_VIDEO_CATEGORY, 0l);

            // Page size comes from VodListRowPresenter.ITEMS_ON_PAGE; the fragment is passed in
            // two argument slots and this activity in two.
            VodPresenter vodPresenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, vodListFragment, vodListFragment, VodListRowPresenter.ITEMS_ON_PAGE);
            // A non-empty search wins over the category. For example, an empty search with
            // category 7 loads page 0 of category 7.
            if ((searchStr != null) && (!searchStr.isEmpty())) {
                vodPresenter.loadMediaItems(searchStr, 0);
            } else {
                vodPresenter.loadMediaItems(categoryId, 0);
            }
        }

        // If the preview item is missing, vodImage stays null and image loading is skipped.
        vodPreviewItem = findViewById(R.id.preview_vod_image);
        vodImage = vodPreviewItem != null ? vodPreviewItem.getAppCompatImageView() : null;

        vodName = findViewById(R.id.preview_vod_name);
        vodLengthName = findViewById(R.id.length_field_name);
        vodLengthValue = findViewById(R.id.length_field_value);
        vodQualityName = findViewById(R.id.quality_field_name);
        vodQualityValue = findViewById(R.id.quality_field_value);
        vodYearName = findViewById(R.id.year_field_name);
        vodYearValue = findViewById(R.id.year_field_value);
        vodRatingName = findViewById(R.id.rating_field_name);
        vodRatingValue = findViewById(R.id.rating_field_value);
        directorsName = findViewById(R.id.directors_field_name);
        directorsValue = findViewById(R.id.directors_field_value);
        starsName = findViewById(R.id.stars_field_name);
        starsValue = findViewById(R.id.stars_field_value);
        descriptionValue = findViewById(R.id.description_field_value);

        View vodResumeBtn = findViewById(R.id.resume_play_vod_btn);
        View vodRestartBtn = findViewById(R.id.restart_vod_btn);
        trailerPlayBtn = findViewById(R.id.play_trailer_vod_btn);
        // The click listeners are fields built with the instance, so they exist before these
        // calls.
        vodResumeBtn.setOnClickListener(resumeClickListener);
        vodRestartBtn.setOnClickListener(restartClickListener);
        trailerPlayBtn.setOnClickListener(trailerClickListener);

        selectedVodName = findViewById(R.id.selected_vod_name);

        // Fills the details from the intent's item; later calls come from row clicks.
        setPreviewVodInformation();
    }

    private void setPreviewVodInformation() {
        if (chosenVideo != null) {
            if (vodImage != null) {
                if (chosenVideo.getBigImageUrl() != null) {
                    // The target size is the preview item's measured width and height.
                    // MeasureSpec.getSize strips the mode bits from each measured spec. A
                    // transparent placeholder shows while the image loads.
                    Picasso.with(this)
                            .load(chosenVideo.getBigImageUrl())
                            .resize(View.MeasureSpec.getSize(vodPreviewItem.getSizeHelper().measure().x), View.MeasureSpec.getSize(vodPreviewItem.getSizeHelper().measure().y))
                            .placeholder(android.R.color.transparent)
                            .into(vodImage);
                } else {
                    // Clears the image so an item without a URL does not keep the previous item's
                    // picture.
                    vodImage.setImageDrawable(null);
                }
            }

            vodName.setText(chosenVideo.getName());

            // Each optional field's label and value are shown or hidden together. Length,
            // resolution and rating are hidden only when null, so an empty string shows a blank
            // value.
            if (chosenVideo.getLength() != null) {
                vodLengthValue.setText(chosenVideo.getLength());
                vodLengthName.setVisibility(View.VISIBLE);
                vodLengthValue.setVisibility(View.VISIBLE);
            } else {
                vodLengthName.setVisibility(View.GONE);
                vodLengthValue.setVisibility(View.GONE);
            }

            if (chosenVideo.getResolution() != null) {
                // Shows the enum constant's name as the quality text.
                vodQualityValue.setText(chosenVideo.getResolution().name());
                vodQualityName.setVisibility(View.VISIBLE);
                vodQualityValue.setVisibility(View.VISIBLE);
            } else {
                vodQualityName.setVisibility(View.GONE);
                vodQualityValue.setVisibility(View.GONE);
            }

            // A year of 0 or below hides the year pair.
            if (chosenVideo.getYear() > 0) {
                vodYearValue.setText(String.valueOf(chosenVideo.getYear()));
                vodYearName.setVisibility(View.VISIBLE);
                vodYearValue.setVisibility(View.VISIBLE);
            } else {
                vodYearName.setVisibility(View.GONE);
                vodYearValue.setVisibility(View.GONE);
            }

            if (chosenVideo.getAgeRatings() != null) {
                vodRatingValue.setText(chosenVideo.getAgeRatings());
                vodRatingName.setVisibility(View.VISIBLE);
                vodRatingValue.setVisibility(View.VISIBLE);
            } else {
                vodRatingName.setVisibility(View.GONE);
                vodRatingValue.setVisibility(View.GONE);
            }

            String directors = chosenVideo.getDirectors();
            // The text is set before the visibility check, so a hidden pair still holds the value.
            // Directors and stars, unlike the fields above, are also hidden when empty.
            directorsValue.setText(chosenVideo.getDirectors());
            if (directors != null && !directors.isEmpty()) {
                directorsName.setVisibility(View.VISIBLE);
                directorsValue.setVisibility(View.VISIBLE);
            } else {
                directorsName.setVisibility(View.GONE);
                directorsValue.setVisibility(View.GONE);
            }

            String stars = chosenVideo.getStars();
            starsValue.setText(stars);

            if (stars != null && !stars.isEmpty()) {
                starsName.setVisibility(View.VISIBLE);
                starsValue.setVisibility(View.VISIBLE);
            } else {
                starsName.setVisibility(View.GONE);
                starsValue.setVisibility(View.GONE);
            }
            descriptionValue.setText(chosenVideo.getDescription());

            // Per item, so switching items can show or hide the trailer button.
            trailerPlayBtn.setVisibility(chosenVideo.isTrailersEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEmptyResponse(boolean isSearchRequest) {

    }

    @Override
    public void startedPagination(int currentPageNumber) {
        // Empties the row whenever any page load starts, whatever the page number, before new
        // items arrive.
        VodListSingleRowFragment vodList = (VodListSingleRowFragment) getSupportFragmentManager().
                findFragmentById(R.id.preview_next_vods);
        vodList.clearData();
    }

    @Override
    public void categoriesLoaded(List<Category> response) {

    }

    /**
     * Pre-selection runs only while videoList is null. In paged mode that means before any row
     * click; in list-only mode videoList comes from the intent, so this is skipped unless that
     * extra was missing.
     */
    @Override
    public void onMediaObjectsLoaded() {
        // Until a movie of the row is clicked, the buttons play the chosen one within the loaded
        // pages of its category or search.
        if (videoList == null) {
            ((VodListSingleRowFragment) getSupportFragmentManager().findFragmentById(R.id.preview_next_vods)).chooseVod(chosenVideo);
        }
    }

    @Override
    public void onSearchChanged(String mSearchString) {

    }
}
