/*
 * RequestEngine.notifyAnnouncement calls it when a reply carries the Announcement header.
 */
package com.tordanor.android.core.network;

/**
 * Told when a server reply says that announcements wait for this device.
 */
public interface OnResponseListener {
    void onAnnouncement();
}
