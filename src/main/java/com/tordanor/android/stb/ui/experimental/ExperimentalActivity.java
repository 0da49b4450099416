/*
 * Builds a screen that holds a one-column vertical grid of 100 text items. It wires a grid
 * presenter and a card presenter into the NoFragmentGrid view, then gives that view an adapter.
 */
package com.tordanor.android.stb.ui.experimental;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.fragment.app.FragmentActivity;

import com.tordanor.android.stb.R;

import java.util.ArrayList;

public class ExperimentalActivity extends FragmentActivity {
    NoFragmentGrid verticalDataLoaderAnim;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experimental);

        verticalDataLoaderAnim = (NoFragmentGrid) findViewById(R.id.experemental_vdl);
        ExperimentalGridPresenter gridPresenter = new ExperimentalGridPresenter(1);
        gridPresenter.setNumberOfColumns(1);
        // The presenter is set first so that the grid view exists, and the adapter set next is
        // bound to it at once.
        verticalDataLoaderAnim.setGridPresenter(gridPresenter);

        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            strings.add("String " + i);
        }
        ArrayObjectAdapter vertExpAdapter = new ArrayObjectAdapter(new ExperimentalCardPresenter());
        verticalDataLoaderAnim.setAdapter(vertExpAdapter);
        // Items are added after the adapter is bound, so the adapter's change notification fills
        // the grid.
        vertExpAdapter.addAll(0, strings);
    }
}
