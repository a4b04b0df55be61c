/*
 * onCreateView inflates the tile grid and wires each tile id to an activity class through open,
 * and onResume refreshes the chat and medical badges from SharedPreferenceManager through
 * showCount. No state is kept in fields; both counts are read afresh from preferences on each
 * resume. Every tile id passed to open must exist in main_teacher_fragment, or findViewById
 * returns null and the click setup throws.
 */
package com.cyvaren.app.teacher.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.teacher.menu.item.analytics.AnalyticsActivity;
import com.cyvaren.app.teacher.menu.item.assignment.AssignmentTeacherActivity;
import com.cyvaren.app.teacher.menu.item.attendance.AttendanceStuffActivity;
import com.cyvaren.app.teacher.menu.item.bus.BusTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.CommunicationTeacherActivity;
import com.cyvaren.app.teacher.menu.item.cyvaren.CyvaRenTeacherActivity;
import com.cyvaren.app.teacher.menu.item.gallery.image.PhotoGalleryTeacherActivity;
import com.cyvaren.app.teacher.menu.item.gallery.video.VideoGalleryTeacherActivity;
import com.cyvaren.app.teacher.menu.item.info.InfoSchoolTeacherActivity;
import com.cyvaren.app.teacher.menu.item.medical.MedicalTeacherActivity;
import com.cyvaren.app.teacher.menu.item.note.AbsentNoteActivity;
import com.cyvaren.app.teacher.menu.item.report.StudentReportTeacherActivity;
import com.cyvaren.app.teacher.menu.item.staff.StaffProfileActivity;
import com.cyvaren.app.teacher.menu.item.timetable.TimetableTeacherActivity;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;

/**
 * Staff menu tab of the bottom navigation: one tile per staff screen, each opening that screen's
 * activity. The chat and medical tiles show the unread counts that chat pushes store.
 */
public class MainTeacherFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_teacher_fragment, container, false);
        open(view, R.id.menu_analytics, AnalyticsActivity.class);
        open(view, R.id.menu_assignment, AssignmentTeacherActivity.class);
        open(view, R.id.menu_attendance, AttendanceStuffActivity.class);
        open(view, R.id.menu_bus, BusTeacherActivity.class);
        open(view, R.id.menu_chat, CommunicationTeacherActivity.class);
        open(view, R.id.menu_app_info, CyvaRenTeacherActivity.class);
        open(view, R.id.menu_photo_gallery, PhotoGalleryTeacherActivity.class);
        open(view, R.id.menu_video_gallery, VideoGalleryTeacherActivity.class);
        open(view, R.id.menu_school_info, InfoSchoolTeacherActivity.class);
        open(view, R.id.menu_medical, MedicalTeacherActivity.class);
        open(view, R.id.menu_absent_note, AbsentNoteActivity.class);
        open(view, R.id.menu_report, StudentReportTeacherActivity.class);
        open(view, R.id.menu_staff_profile, StaffProfileActivity.class);
        open(view, R.id.menu_timetable, TimetableTeacherActivity.class);
        open(view, R.id.menu_transfer, TransferLetterActivity.class);
        return view;
    }

    /**
     * The counts change while another screen is in front, so they are read again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Non-null here because onCreateView always returns the inflated layout before the
        // fragment can resume.
        View view = getView();
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity());
        showCount(view.findViewById(R.id.chat_count), preferenceManager.getUnreadChatCount());
        showCount(view.findViewById(R.id.medical_count), preferenceManager.getMedicalMessageCount());
    }

    /**
     * The text is set even when the count is zero, and any count of zero or below hides the badge.
     * For example, 3 shows "3", while 0 leaves the view GONE.
     */
    private void showCount(TextView badge, int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * getActivity() is read when the tile is tapped, not when the listener is set, so each tap
     * builds a fresh Intent from the current host.
     */
    private void open(View view, int tileId, Class<?> target) {
        view.findViewById(tileId).setOnClickListener(v -> startActivity(new Intent(getActivity(), target)));
    }
}
