package com.cyvaren.app.parent.menu.items.cyvaren;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;

/**
 * The app's own info page: what the app offers and the installed version.
 */
public class CyvaRenFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cyvaren_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        TextView version = view.findViewById(R.id.app_version);
        version.setText(getString(R.string.cyvaren_version, versionName()));
        return view;
    }

    /**
     * The manifest's versionName, or "" when the package can't be read.
     */
    private String versionName() {
        try {
            String name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
