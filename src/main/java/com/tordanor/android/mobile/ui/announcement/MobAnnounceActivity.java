package com.tordanor.android.mobile.ui.announcement;

/**
 * The announcement window of the touch UI, in a dialog theme so the screen below stays.
 */
public class MobAnnounceActivity extends AnnounceActivity {
}
