package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;

import java.util.ArrayList;

/**
 * Full-screen pager over a gallery's loaded files, opened at the tapped one; the host activity's
 * intent carries the files as "list" and the tapped position as "pos". Shared by the student and
 * staff pager screens.
 */
public class PhotoPagerFragment extends Fragment {

    private ArrayList<GetGalleryFilesResponse> list;
    private int pos;
    private ViewPager viewPager;
    private TextView counter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = (ArrayList<GetGalleryFilesResponse>) getActivity().getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        pos = getActivity().getIntent().getIntExtra("pos", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_pager_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        counter = view.findViewById(R.id.photo_counter);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoPagerAdapter(getActivity(), getChildFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        viewPager.setCurrentItem(pos, false);
        showCounter(viewPager.getCurrentItem());
        return view;
    }

    /**
     * Shows "3 / 12" for the third of twelve files; nothing for an empty list.
     */
    private void showCounter(int position) {
        counter.setText(list.isEmpty() ? "" : String.format("%d / %d", position + 1, list.size()));
    }
}
