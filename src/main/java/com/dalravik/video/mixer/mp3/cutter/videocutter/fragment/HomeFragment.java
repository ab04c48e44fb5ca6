/*
 * Shows the Home category as a one-column list. onCreateView only inflates fragment_one; once the
 * view exists, onViewCreated finds the RecyclerView, attaches a CategoryAdapter keyed by the fixed
 * string Home and makes the list visible.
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

public class HomeFragment extends Fragment{

    String category;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup happens here because the inflated view is guaranteed to exist. The assignment
        // must come before setupList, which reads this field.
        recyclerView = (RecyclerView) view.findViewById(R.id.ll_main);
        setupList();
        showList();
    }

    private void showList()
    {
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void setupList() {

        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the application context. The fixed key Home is passed where
        // CategoryFragment passes its id argument.
        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity().getApplicationContext(),"Home");
        recyclerView.setAdapter(categoryAdapter);
    }

    public void setCategory(String category) { this.category = category; }
}
