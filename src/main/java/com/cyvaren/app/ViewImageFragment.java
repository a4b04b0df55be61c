package com.cyvaren.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/**
 * Full-screen dialog showing one image, loaded from its URL; used for image attachments of
 * notifications and assignments.
 */
public class ViewImageFragment extends DialogFragment {

    private static final String IMAGE_URL = "image_url";

    public static ViewImageFragment getInstance(String url) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, url);
        // The URL is kept in the arguments so it survives the fragment being recreated.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen, untitled style applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_image_fragment, container, false);
        ImageView imageView = view.findViewById(R.id.view_image);
        String url = getArguments() != null ? getArguments().getString(IMAGE_URL) : null;
        // With a null URL Picasso makes no request and shows the placeholder.
        Picasso.get().load(url).placeholder(R.drawable.man).into(imageView);
        view.findViewById(R.id.view_image_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
