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
 * Full-screen dialog that shows one image attachment, loaded from its URL; the close button or
 * Back dismisses it.
 */
public class ViewImageFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    /**
     * The URL travels in the arguments, so the dialog still shows it after being recreated.
     */
    public static ViewImageFragment getInstance(String url) {
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_image_fragment, container, false);
        ImageView image = view.findViewById(R.id.image);
        view.findViewById(R.id.close_image).setOnClickListener(v -> dismiss());
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(image);
        return view;
    }
}
