/*
 * Keeps the TV channels keyed by channel number, together with the ordered list of numbers an
 * adapter shows: either every channel or only those whose name matches a filter. setChannels fills
 * the map and the full list and selects the full list. setFilter rebuilds the filtered list from
 * the map and selects it, or falls back to the full list when the filter is null. Reads by adapter
 * position go through whichever list is selected, while lookups by number or id search the whole
 * map.
 */
package com.tordanor.android.core.mvp.tv;

import android.util.Log;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChannelStorage {
    /**
     * The TreeMap keeps entries in ascending channel number, which is the order getChannels
     * returns when nothing is filtered out.
     */
    private final TreeMap<Integer, TVChannel> channels = new TreeMap<>();

    private AllStrategy allStrategy = new AllStrategy();
    private FilteredStrategy filteredStrategy = new FilteredStrategy();
    private ChannelStrategy currentStrategy = allStrategy;

    private String filter = "";

    interface ChannelStrategy {
        void setList(List<Integer> list);

        List<Integer> getNumbers();
    }

    private class AllStrategy implements ChannelStrategy {
        List<Integer> numbers = new ArrayList<>();

        @Override
        public void setList(List<Integer> list) {
            numbers.clear();
            numbers.addAll(list);
        }

        @Override
        public List<Integer> getNumbers() {
            return numbers;
        }
    }

    private class FilteredStrategy implements ChannelStrategy {
        List<Integer> numbers = new ArrayList<>();

        @Override
        public void setList(List<Integer> list) {
            numbers.clear();
            numbers.addAll(list);
        }

        @Override
        public List<Integer> getNumbers() {
            return numbers;
        }
    }

    public void setChannels(Collection<TVChannel> channelsList) {
        channels.clear();

        allStrategy.getNumbers().clear();
        if (channelsList != null) {
            for (TVChannel channel : channelsList) {
                // A repeated channel number keeps the later channel in the map but is added to the
                // list twice.
                channels.put(channel.getChannelNumber(), channel);
                allStrategy.getNumbers().add(channel.getChannelNumber());
            }
        }
        // The filtered list starts as a copy of the full list, and any earlier filter is dropped.
        filteredStrategy.setList(allStrategy.getNumbers());
        currentStrategy = allStrategy;
    }

    public void setFilter(String filter) {
        this.filter = filter;

        if (filter != null) {
            filteredStrategy.getNumbers().clear();
            for (TVChannel channel : channels.values()) {
                // Matching is a case-insensitive substring test, so an empty filter matches every
                // channel; numbers come out in ascending order because the map is iterated, not
                // the full list.
                if (channel.getName().toUpperCase().contains(filter.toUpperCase())) {
                    filteredStrategy.getNumbers().add(channel.getChannelNumber());
                }
            }
            currentStrategy = filteredStrategy;
        } else {
            currentStrategy = allStrategy;
        }
    }

    /**
     * Adds or replaces channels in the map only; a number new to the map shows up in no list until
     * setFilter rebuilds the filtered one.
     */
    public void updateChannels(Map<Integer, TVChannel> newChannels) {
        for (TVChannel mediaData : newChannels.values()) {
            mediaData.setChildItemsLoaded(true);
            channels.put(mediaData.getChannelNumber(), mediaData);
            Log.d("Keeper", " addMediaData " + mediaData.getChannelNumber() + " channel " + mediaData.getName() + " item size " + mediaData.getChildItemsCount());
        }
    }

    public Map<Integer, TVChannel> getChannelsMap() {
        return channels;
    }

    public List<Integer> getChannelNumbers() {
        return currentStrategy.getNumbers();
    }

    public List<Channel> getChannels() {
        List<Integer> channelNumbers = currentStrategy.getNumbers();
        List<Channel> channelList;
        // Equal sizes are taken to mean nothing is filtered out, so the map values are copied in
        // number order. Otherwise each listed number is looked up, e.g. a filter matching 2 of 5
        // channels yields those 2.
        if (channelNumbers.size() == channels.size()) {
            channelList = new ArrayList<>(channels.values());
        } else {
            channelList = new ArrayList<>(channelNumbers.size());
            for (Integer channelNumber : currentStrategy.getNumbers()) {
                channelList.add(channels.get(channelNumber));
            }
        }
        return channelList;
    }

    public TVChannel getChannel(int adapterPosition) {
        // adapterPosition indexes the selected list; a position outside it throws
        // IndexOutOfBoundsException.
        return channels.get(currentStrategy.getNumbers().get(adapterPosition));
    }

    public int getAdapterPositionBtChannel(Channel channel) {
        return channel != null ? currentStrategy.getNumbers().indexOf(channel.getChannelNumber()) : -1;
    }

    /**
     * функция для получения канала по номеру
     */
    public TVChannel getChannelByNumber(int channelNumber) {
        return this.channels.get(channelNumber);
    }

    /**
     * функция для получения канала по символьке
     */
    public TVChannel getChannelByNumber(String typedChannelNumber) {
        if ((null != typedChannelNumber) && (!typedChannelNumber.isEmpty())) {
            try {
                // Integer.decode also accepts hex and octal forms, so "010" selects channel 8 and
                // "0x10" channel 16; unparsable text is logged and yields null.
                int channelNumber = Integer.decode(typedChannelNumber);
                return getChannelByNumber(channelNumber);
            } catch (Exception ex) {
                Log.d("TVChannelSwitcherLogic", "Incorrect symbol \n" + ex);
            }
        }

        return null;
    }

    /**
     * функция для получения канала по ID.
     */
    public TVChannel getChannelById(long channelId) {
        // Scans all channels in ascending number, ignoring the filter, and returns the first one
        // with that id.
        for (TVChannel channel : this.channels.values()) {
            if (channel.getId() == channelId) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Returns the position within the selected list, not the channel number, or -1 when the
     * channel is absent or filtered out.
     */
    public int findChannelById(long id) {
        int pos = 0;
        for (Integer channelNumber : getChannelNumbers()) {
            TVChannel channel = this.channels.get(channelNumber);
            if (channel.getId() == id) return pos;
            ++pos;
        }

        return -1;
    }

    public int getChannelsSize() {
        return currentStrategy.getNumbers().size();
    }

}
