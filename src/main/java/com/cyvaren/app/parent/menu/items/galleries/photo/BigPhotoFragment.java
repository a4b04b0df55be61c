package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.squareup.picasso.Picasso;

/**
 * One page of the photo pager: the file's picture, fitted to the screen.
 */
public class BigPhotoFragment extends Fragment {

    private GetGalleryFilesResponse item;

    public static Fragment newInstance(GetGalleryFilesResponse item) {
        Fragment fragment = new BigPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (GetGalleryFilesResponse) getArguments().getSerializable("item");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.big_photo_fragment, container, false);
        ImageView photo = view.findViewById(R.id.big_photo);
        // An empty link keeps the placeholder; Picasso rejects an empty path.
        if (!TextUtils.isEmpty(item.getLink())) {
            Picasso.get().load(item.getLink()).placeholder(R.drawable.jpg_icon).into(photo);
        }
        return view;
    }
}
