/*
 * Static helpers shared by parent screens: converting dp to pixels, signing out and restarting at
 * the login screen, placing a phone call only when the call permission is granted, and showing a
 * transfer notice. The sign-out path and the notice's button take the same steps: they call the
 * preference manager's logOut and then open LoginActivity as the root of a new task. The notice's
 * button also passes a download flag and the transfer letter to LoginActivity as extras.
 */
package com.cyvaren.app.parent.tools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.server.model.response.BaseResponse;

public class Tools {
    /**
     * Scales by the display density; for example 16 dp on a screen with density 2.0 gives 32.0 px.
     * The result is not rounded, so callers that need whole pixels must round or cast it.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public static void logout(Context context) {
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(context);
        preferenceManager.logOut();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK removes the
        // existing task so Back cannot return to screens opened before sign-out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void doCall(Context context, String phone) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why it
        // needs CALL_PHONE; the tel: URI is built from the number as given, without checking its
        // format.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // without the call permission the call is silently skipped
            return;
        }
        context.startActivity(intent);
    }

    public static void showPopupSuccess(BaseResponse result, FragmentActivity context) {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                context).create();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.popup_transfer_success, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,  // Width of popupWindow
                ViewGroup.LayoutParams.MATCH_PARENT,  // Height of popupWindow
                true
        );

        popupWindow.setAnimationStyle(R.style.MyAniam);
        // With cancelable false, Back and outside touches do not dismiss the dialog, so the
        // download button is the only way out of it.
        alertDialog.setCancelable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        Button download = (Button) popupView.findViewById(R.id.button_download);
        TextView transfer_message = (TextView) popupView.findViewById(R.id.txt_transfer_message);
        transfer_message.setText("You have been transferred to " + result.school_name + " and " + result.getMessage() + " on " + result.school_phone);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same sign-out and restart as logout(), plus two extras for LoginActivity: a
                // download flag set to true and the transfer letter from the response.
                alertDialog.dismiss();
                SharedPreferenceManager preferenceManager = new SharedPreferenceManager(context);
                preferenceManager.logOut();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("download", true);
                intent.putExtra("result", result.getTransfer_letter());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });

        alertDialog.setView(popupView);
        alertDialog.show();

    }


}
