/*
 * Marker view for the VOD player; it adds nothing to GlobView.
 */
package com.tordanor.android.core.mvp.vod.play;

import com.tordanor.android.core.GlobView;

public interface VodPlayView extends GlobView {
}
