/*
 * The four kinds an announcement can be classified as.
 */
package com.tordanor.android.core.data;

public enum  AnnouncementType  {
    Announcement, Reminder, Disabled, Activation_TOA;
}
