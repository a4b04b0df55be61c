package com.cyvaren.app.parent.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.CommunicationActivity;
import com.cyvaren.app.parent.menu.items.cyvaren.CyvaRenActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.galleries.photo.PhotoGalleryActivity;
import com.cyvaren.app.parent.menu.items.galleries.video.VideoGalleryActivity;
import com.cyvaren.app.parent.menu.items.info.InfoSchoolActivity;
import com.cyvaren.app.parent.menu.items.medical.MedicalActivity;
import com.cyvaren.app.parent.menu.items.note.NoteActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.student.profile.StudentProfileActivity;
import com.cyvaren.app.parent.menu.items.suggestion.SuggestionActivity;
import com.cyvaren.app.parent.menu.items.timetable.TimetableActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Menu tab of the student home: one tile per student screen, each opening that screen's
 * activity. Tiles of screens with unread items (chat, medical, documents, events, suggestions,
 * reports) show the unread count kept in SharedPreferenceManager; opening the screen clears it.
 */
public class MenuFragment extends Fragment {

    private static final String CHAT = "Daily Chat";
    private static final String MEDICAL = "Medical";
    private static final String DOCUMENTS = "Documents";
    private static final String EVENTS = "Events";
    private static final String SUGGESTIONS = "Suggestions";
    private static final String REPORTS = "Reports";

    private final List<MenuItem> items = Arrays.asList(
            new MenuItem(CHAT, CommunicationActivity.class),
            new MenuItem(MEDICAL, MedicalActivity.class),
            new MenuItem(DOCUMENTS, DocumentActivity.class),
            new MenuItem(EVENTS, EventActivity.class),
            new MenuItem("Photo Gallery", PhotoGalleryActivity.class),
            new MenuItem("Video Gallery", VideoGalleryActivity.class),
            new MenuItem("School Info", InfoSchoolActivity.class),
            new MenuItem("Fees", FeeActivity.class),
            new MenuItem("Profile", StudentProfileActivity.class),
            new MenuItem(SUGGESTIONS, SuggestionActivity.class),
            new MenuItem("Timetable", TimetableActivity.class),
            new MenuItem("Absence Note", NoteActivity.class),
            new MenuItem(REPORTS, StudentReportActivity.class),
            new MenuItem("About the App", CyvaRenActivity.class));

    private SharedPreferenceManager preferenceManager;
    private MenuAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_fragment, container, false);
        preferenceManager = new SharedPreferenceManager(requireContext());
        RecyclerView recyclerView = view.findViewById(R.id.menu_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts change while other screens are open (pushes, reads), so they are shown afresh.
        adapter.notifyDataSetChanged();
    }

    private int getUnreadCount(String name) {
        switch (name) {
            case CHAT:
                return preferenceManager.getUnreadChatCount();
            case MEDICAL:
                return preferenceManager.getMedicalMessageCount();
            case DOCUMENTS:
                return preferenceManager.getDocumentCount();
            case EVENTS:
                return preferenceManager.getEventCount();
            case SUGGESTIONS:
                return preferenceManager.getSuggestionCount();
            case REPORTS:
                return preferenceManager.getReportCount();
            default:
                return 0;
        }
    }

    private void clearUnreadCount(String name) {
        switch (name) {
            case CHAT:
                preferenceManager.setUnreadChatCount(0);
                break;
            case MEDICAL:
                preferenceManager.setMedicalMessageCount(0);
                break;
            case DOCUMENTS:
                preferenceManager.setDocumentCount(0);
                break;
            case EVENTS:
                preferenceManager.setEventCount(0);
                break;
            case SUGGESTIONS:
                preferenceManager.setSuggestionCount(0);
                break;
            case REPORTS:
                preferenceManager.setReportCount(0);
                break;
        }
    }

    private void open(MenuItem item) {
        clearUnreadCount(item.name);
        startActivity(new Intent(getActivity(), item.activity));
    }

    private static class MenuItem {
        final String name;
        final Class<?> activity;

        MenuItem(String name, Class<?> activity) {
            this.name = name;
            this.activity = activity;
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            MenuItem item = items.get(position);
            holder.name.setText(item.name);
            int count = getUnreadCount(item.name);
            holder.badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.badge.setText(count > 99 ? "99+" : String.valueOf(count));
            holder.itemView.setOnClickListener(v -> open(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView badge;

            MenuViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.menu_item_name);
                badge = itemView.findViewById(R.id.menu_item_badge);
            }
        }
    }
}
