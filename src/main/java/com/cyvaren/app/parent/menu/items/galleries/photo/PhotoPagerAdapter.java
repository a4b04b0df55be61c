/*
 * Supplies one BigPhotoFragment per gallery file to a ViewPager, each built on demand from the
 * list passed in. Because getItemPosition always answers POSITION_NONE, every notifyDataSetChanged
 * makes the pager drop and recreate its pages instead of reusing them.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final List<GetGalleryFilesResponse> data;

    public PhotoPagerAdapter(Context context, FragmentManager fm, ArrayList<GetGalleryFilesResponse> data) {
        super(fm);
        this.context = context;
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new page from the file at that index; the state adapter may destroy and rebuild
        // it later while paging.
        return BigPhotoFragment.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
