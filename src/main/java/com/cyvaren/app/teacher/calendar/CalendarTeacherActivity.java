/*
 * Hosts the teacher calendar screen in BaseTeacherActivity by supplying its fragment, its simple
 * class name and its menu position. It can also show a success dialog built from a server
 * response. That dialog displays the response message, and its download button opens the URL
 * stored under pdf_link in the response data through an ACTION_VIEW intent.
 */
package com.cyvaren.app.teacher.calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.teacher.BaseTeacherActivity;
import com.google.gson.internal.LinkedTreeMap;

public class CalendarTeacherActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        // A new fragment instance is created on every call, so each caller gets a fresh one.
        return new CalendarTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return CalendarTeacherActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 2;
    }
    /**
     * setCancelable(false) means back presses and outside touches do not close the dialog; it
     * closes only through the download button, which dismisses it before starting the viewer.
     */
    public void showPopupSuccess(BaseResponse result) {
        AlertDialog dialogBuilder = new AlertDialog.Builder(this).create();
        View layout = getLayoutInflater().inflate(R.layout.popup_transfer_success, null);



        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popup.setAnimationStyle(R.style.MyAniam);
        dialogBuilder.setCancelable(false);

        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button downLoadButton = layout.findViewById(R.id.button_download);
        String messse = result.getMessage();
        TextView tvMessage=(TextView)layout.findViewById(R.id.txt_transfer_message);
        tvMessage.setText(messse);

        downLoadButton.setOnClickListener((new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                // Gson turns an untyped JSON object into a LinkedTreeMap, so the data must be an
                // object with a pdf_link entry for this cast and lookup to succeed.
                LinkedTreeMap link= (LinkedTreeMap) result.getData();
                String url=link.get("pdf_link").toString();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        }));
        dialogBuilder.setView(layout);
        dialogBuilder.show();
    }

}
