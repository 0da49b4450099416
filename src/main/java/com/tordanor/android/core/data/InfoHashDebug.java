package com.tordanor.android.core.data;

/**
 * The reply of the session hash request.
 */
public class InfoHashDebug {
}
