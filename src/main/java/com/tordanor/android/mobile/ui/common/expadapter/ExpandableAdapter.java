/*
 * Turns a list of groups into the flat rows a RecyclerView shows: one header row per group and,
 * while the group is expanded, one row per child after it. ExpandableList keeps the groups next to
 * a parallel array of expanded flags. It maps a flat position to a group index and child index by
 * walking the groups in order. The adapter uses that mapping for view types and binding.
 * ExpandCollapseController flips a flag and reports the header change and the inserted or removed
 * child rows, so RecyclerView can animate them. setParentItemList replaces groups and flags
 * together and collapses everything.
 */
package com.tordanor.android.mobile.ui.common.expadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.data.ParentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each of which can be expanded to show its children below it. The children of
 * a group are counted live from ParentItem.getItemCount(). Subclasses bind the rows and decide
 * themselves when a group toggles.
 */
public abstract class ExpandableAdapter<C, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns this when the row's child index is -1, and VIEW_TYPE_CHILD
     * otherwise.
     */
    public static final int VIEW_TYPE_GROUP = 1;
    public static final int VIEW_TYPE_CHILD = 2;

    /**
     * Shared by the adapter and the controller, and the only record of which groups are open.
     */
    protected final ExpandableList expandableList = new ExpandableList();
    protected final ExpandCollapseController expandCollapseController = new ExpandCollapseController();

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ParentItem group);

    /**
     * childPosition counts from 0 among the group's children, while flatPosition is the adapter
     * position of the row.
     */
    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ParentItem group, int childPosition);

    /**
     * Every group starts collapsed.
     */
    public void setParentItemList(List<? extends ParentItem> groups) {
        // The flags array is replaced in the same step, so its length always equals the group
        // count; rowCount indexes both with the same group number.
        expandableList.groups = groups;
        expandableList.expanded = new boolean[groups.size()];
        // A full refresh is needed because every row may have changed and all groups are now
        // collapsed.
        notifyDataSetChanged();
    }

    public List<? extends ParentItem> getGroups() {
        return expandableList.groups;
    }

    @Override
    public int getItemCount() {
        // Sums each group's rows: 1 for a collapsed group, 1 plus its children for an expanded
        // one. For example, three groups with only the second expanded and holding 4 children give
        // 1 + 5 + 1 = 7. Every call walks all groups.
        int count = 0;
        for (int i = 0; i < expandableList.groups.size(); i++) {
            count += expandableList.rowCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as binding, so the view type and the bound data always agree for a
        // position.
        return expandableList.getUnflattenedPosition(position).childPosition < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_GROUP gets a child holder.
        return viewType == VIEW_TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because RecyclerView created this holder from getItemViewType of
        // the same position, which applies the same childPosition test.
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        ParentItem group = expandableList.getExpandableGroup(listPosition);
        if (listPosition.childPosition < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPosition.childPosition);
        }
    }

    /**
     * A row of the list as group index and child index; the child index is -1 for the group row.
     */
    public static class ExpandableListPosition {
        final int groupPosition;
        /**
         * -1 for the group's own header row, otherwise the 0-based index among the group's
         * children.
         */
        final int childPosition;

        ExpandableListPosition(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
    }

    /**
     * The groups and which of them are expanded.
     */
    public static class ExpandableList {
        List<? extends ParentItem> groups = new ArrayList<>();
        /**
         * One flag per group, at the same indices as groups; starts empty to match the empty list.
         */
        boolean[] expanded = new boolean[0];

        int rowCount(int group) {
            // Header plus children when expanded, with children read from getItemCount at call
            // time: an expanded group of 3 children gives 4 rows, a collapsed one 1.
            return expanded[group] ? groups.get(group).getItemCount() + 1 : 1;
        }

        int flatPositionOf(int group) {
            // A group's header sits after all rows of earlier groups: with row counts 1, 4, 1,
            // group 2's header is at flat position 5.
            int flat = 0;
            for (int i = 0; i < group; i++) {
                flat += rowCount(i);
            }
            return flat;
        }

        public ExpandableListPosition getUnflattenedPosition(int flatPosition) {
            // Subtracts each group's rows until the rest falls inside one group; a rest of 0 is
            // the header (child -1) and a rest of k is child k - 1. With group 0 collapsed (1 row)
            // and group 1 expanded with 2 children (3 rows), flat 2 leaves rest 1 in group 1,
            // which is child 0.
            int rest = flatPosition;
            for (int group = 0; group < groups.size(); group++) {
                int rows = rowCount(group);
                if (rest < rows) {
                    return new ExpandableListPosition(group, rest - 1);
                }
                rest -= rows;
            }
            // Reached when the position is at or past the total number of rows.
            throw new IndexOutOfBoundsException("No row " + flatPosition);
        }

        public ParentItem getExpandableGroup(ExpandableListPosition position) {
            return groups.get(position.groupPosition);
        }
    }

    /**
     * Expands and collapses groups and tells the list which rows came and went.
     */
    public class ExpandCollapseController {
        /**
         * Any row of the group works, including its child rows, since only the group index is
         * used.
         */
        public boolean isGroupExpanded(int flatPosition) {
            return expandableList.expanded[expandableList.getUnflattenedPosition(flatPosition).groupPosition];
        }

        public void toggleGroup(int flatPosition) {
            toggle(expandableList.getUnflattenedPosition(flatPosition).groupPosition);
        }

        /**
         * Finds the group by equals, so a group not in the list is ignored and the first of equal
         * duplicates is the one toggled.
         */
        public void toggleGroup(ParentItem group) {
            int index = expandableList.groups.indexOf(group);
            if (index >= 0) {
                toggle(index);
            }
        }

        private void toggle(int group) {
            // The header's flat position depends only on earlier groups, so it is the same before
            // and after the flip.
            int flat = expandableList.flatPositionOf(group);
            int children = expandableList.groups.get(group).getItemCount();
            expandableList.expanded[group] = !expandableList.expanded[group];
            // Rebinds the header row so its binding can show the new state, for example through
            // isGroupExpanded.
            notifyItemChanged(flat);
            if (expandableList.expanded[group]) {
                // Children occupy the rows right after the header: a header at 5 with 3 children
                // inserts rows 6 to 8. Collapsing reports the count read now, so getItemCount must
                // be unchanged since expanding for the removed range to match the rows that go.
                notifyItemRangeInserted(flat + 1, children);
            } else {
                notifyItemRangeRemoved(flat + 1, children);
            }
        }
    }
}
