/*
 * A test screen that shows the shared filter bar with two hard-coded dropdown lists: a main list
 * of four items and a sort list of eight. onStart builds the lists, onShow hands them to the
 * inherited filterContainer and registers this fragment for its item clicks, and a click in the
 * main list writes that item's name back as the main filter's shown value. onShow reads the lists,
 * so it expects onStart to have run first; otherwise filterContainer receives null lists.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class TVExperimentalFragment extends BaseFragment implements FilterItemClickListener {

    {
        Log.d("TVExperimentalFragment", "88888888 new TVExperimentalFragment()");
    }

    /**
     * Items for the main dropdown, set in onStart and null until then; the sort dropdown list
     * below follows the same rule.
     */
    private ArrayList<FilterItem> mainDropDownList;
    private ArrayList<FilterItem> sortDropDownList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself; passing container still lets the layout's root resolve its layout
        // parameters.
        return inflater.inflate(R.layout.tv_tab_layout_exp_2, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart replaces both lists with newly built anonymous items, so items from an
        // earlier start are no longer the same objects. Wrapping Arrays.asList in an ArrayList
        // gives a resizable copy, where Arrays.asList alone is fixed-size. Every item's id is the
        // number its name spells, e.g. id 3 named "3".
        mainDropDownList = new ArrayList<>(Arrays.asList(new FilterItem() {
                                                             @Override
                                                             public CharSequence getItemName() {
                                                                 return "1";
                                                             }

                                                             @Override
                                                             public long getItemId() {
                                                                 return 1;
                                                             }
                                                         },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "2";
                    }

                    @Override
                    public long getItemId() {
                        return 2;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "3";
                    }

                    @Override
                    public long getItemId() {
                        return 3;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "4";
                    }

                    @Override
                    public long getItemId() {
                        return 4;
                    }
                }));

        // Eight sort items in this order: ids 10, 20, 30, 40, 402, 403, 404 and 405, each named by
        // its own id, e.g. id 402 named "402".
        sortDropDownList = new ArrayList<>(Arrays.asList(new FilterItem() {
                                                             @Override
                                                             public CharSequence getItemName() {
                                                                 return "10";
                                                             }

                                                             @Override
                                                             public long getItemId() {
                                                                 return 10;
                                                             }
                                                         },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "20";
                    }

                    @Override
                    public long getItemId() {
                        return 20;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "30";
                    }

                    @Override
                    public long getItemId() {
                        return 30;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "40";
                    }

                    @Override
                    public long getItemId() {
                        return 40;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "402";
                    }

                    @Override
                    public long getItemId() {
                        return 402;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "403";
                    }

                    @Override
                    public long getItemId() {
                        return 403;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "404";
                    }

                    @Override
                    public long getItemId() {
                        return 404;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "405";
                    }

                    @Override
                    public long getItemId() {
                        return 405;
                    }
                }));
    }

    @Override
    public void onShow() {
        // The listener is registered before the lists are set, so clicks on the new items reach
        // this fragment's onClickItem methods.
        filterContainer.setFilterItemClickListener(this);
        // Main list first, sort list second; both are the references built in onStart.
        filterContainer.setFiltersLists(mainDropDownList, sortDropDownList);
        // Labels shown for the two filters, in the same order as the lists passed above.
        filterContainer.setFiltersNames("TVChannels", "Sort");

    }

    @Override
    public boolean onGotoControlClickOrAction(String clickedItemUid) {
        // Returns false for every uid without inspecting it.
        return false;
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem item) {
        // Shows the clicked item's name as the main filter's value, e.g. picking the item with id
        // 2 shows "2".
        filterContainer.setMainFilterValue(item.getItemName());
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem item) {

    }

    @Override
    public void onClickItemFromSortFilter(FilterItem item) {

    }
}
