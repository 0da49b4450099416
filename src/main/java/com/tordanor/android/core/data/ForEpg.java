/*
 * Immutable request holder: the three values are fixed at construction and only read back. The
 * epgIds list keeps the reference passed in, so later changes the caller makes to that list show
 * through.
 */
package com.tordanor.android.core.data;

import java.util.List;

/**
 * The body of an EPG request: the channels' EPG ids and the time window, formatted as
 * DateFormatUtils.formDateStringForEpgReq does.
 */
public class ForEpg {
    private final List<String> epgIds;
    private final String from;
    private final String to;

    public ForEpg(List<String> epgIds, String from, String to) {
        this.epgIds = epgIds;
        this.from = from;
        this.to = to;
    }

    public List<String> getEpgIds() {
        return epgIds;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
