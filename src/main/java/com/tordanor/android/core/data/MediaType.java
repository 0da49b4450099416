/*
 * Three fixed kinds, returned by each MediaObject's getMediaType.
 */
package com.tordanor.android.core.data;

/**
 * Kinds of media a player can show.
 */
public enum MediaType {
    Chanel, Vod, CatchUp
}
