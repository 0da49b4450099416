/*
 * The two button sets an announcement can offer: OK alone, or OK with Cancel.
 */
package com.tordanor.android.core.data;

public enum AnnouncementButtonType {
    OK, OK_CANCEL
}
