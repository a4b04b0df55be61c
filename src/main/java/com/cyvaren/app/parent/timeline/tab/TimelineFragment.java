/*
 * Sets up a vertical RecyclerView with a fall-down layout animation, backed by an AssigmentAdapter
 * that starts with an empty list. Nothing in this fragment loads data or later hands the adapter
 * any items, so the list stays as that adapter leaves it.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.ArrayList;

public class TimelineFragment extends Fragment {

    private AssigmentAdapter adapter;
    private RecyclerView recyclerView;

    public TimelineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The empty list is passed in, not null, so the adapter gets a list it can read from the
        // start.
        adapter = new AssigmentAdapter(getActivity(), new ArrayList<>());
        // Stable ids take effect only if AssigmentAdapter reports real ids from getItemId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        return view;
    }

}
