/*
 * Screen callback contract: onError receives thrown failures, onUnsuccessful receives a raw-typed
 * Retrofit Response, so a reply of any body type fits.
 */
package com.tordanor.android.core;

import retrofit2.Response;

/**
 * What every screen does with a server reply it did not ask for in particular: fetch the pending
 * announcements, and report errors.
 */
public interface GlobView {
    void getAnnouncement();

    void onError(Throwable throwable);

    void onUnsuccessful(Response response);
}
