/*
 * Shows one category as a single-column list: onCreateView inflates fragment_one, reads the
 * category id from the arguments, finds the RecyclerView in that layout and attaches a
 * CategoryAdapter built from that id.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravik.video.mixer.mp3.cutter.videocutter.R;
import com.dalravik.video.mixer.mp3.cutter.videocutter.adapter.CategoryAdapter;

public class CategoryFragment extends Fragment{

    public String itemId;
    private String category;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // The fragment must be created with an arguments bundle, since without one getArguments
        // returns null and this line throws. A missing id key leaves itemId null, and that null is
        // passed on to the adapter.
        itemId = getArguments().getString("id");

        // bindViews has to run before setupList, because setupList reads recyclerView.
        bindViews(view);
        onReady();
        setupList();
        return view;
    }

    private void bindViews(View view) { recyclerView = (RecyclerView) view.findViewById(R.id.ll_main); }

    //- Call on completion of view setup.
    private void onReady() {

    }

    public void setupList()
    {


        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity().getApplicationContext(),itemId);
        recyclerView.setAdapter(categoryAdapter);
    }
    public void setCategory(String category) { this.category = category; }
}
