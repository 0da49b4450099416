/*
 * Loads the account for the main screen, and onDestroy releases the view.
 */
package com.tordanor.android.core.mvp.main;

public interface MainPresenter {
    void getAccount();

    void onDestroy();
}
