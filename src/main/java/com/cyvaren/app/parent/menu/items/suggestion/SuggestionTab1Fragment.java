/*
 * Lets a parent send either a complaint or a suggestion. Two tabs switch an int mode that changes
 * the hints and which tab looks selected, and the send button posts the title, details and a type
 * string through Retrofit's addSuggestion call. The reply decides which toast is shown, clears the
 * fields on success or logs the user out. A TouchLayout at the root reports every touch to
 * onTouchDetected, which hides the soft keyboard when a tap lands outside the focused text field.
 * The mode field is shared by the tab listeners, the send listener and the response callback.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.TouchLayout;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuggestionTab1Fragment extends Fragment {

    /**
     * The intercepting root layout, not the view inflated in onCreateView; it is found inside that
     * view and is used only to install the touch listener.
     */
    private TouchLayout rootView;
    /**
     * Fetched in onCreateView and used by onTouchDetected to hide the keyboard.
     */
    private InputMethodManager inputMethodManager;
    private TextView complaintText;
    private EditText titleEdit;
    private EditText detailsEdit;
    private TextView sendText;
    private TextView suggestionText;
    /**
     * Current tab: 0 means complaint and 1 means suggestion. It picks the hints, the type sent to
     * the server and the text of the success toast.
     */
    int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.suggestion_tab1_fragment, container, false);

        LoginResponse loginResponse = new SharedPreferenceManager(getActivity()).getUserInfo().getData();

        complaintText = (TextView) rootView.findViewById(R.id.complain);
        suggestionText = (TextView) rootView.findViewById(R.id.suggestion_txt);
        titleEdit = (EditText) rootView.findViewById(R.id.textView66);
        detailsEdit = (EditText) rootView.findViewById(R.id.textView67);
        sendText = (TextView) rootView.findViewById(R.id.textView68);

        // Complaint is the starting tab, which matches position 0 and the complaint hints set just
        // below.
        complaintText.setSelected(true);
        titleEdit.setHint("Title of complaint");
        detailsEdit.setHint("Type your complaint here");

        complaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the suggestion tab is active, so a tap on the tab that is already
                // selected changes nothing.
                if (position == 1) {
                    position = 0;
                    titleEdit.setHint("Title of complaint");
                    detailsEdit.setHint("Type your complaint here");
                    complaintText.setSelected(true);
                    suggestionText.setSelected(false);
                }
            }
        });

        suggestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the complaint listener and switches only from position 0 to 1.
                if (position == 0) {
                    position = 1;
                    titleEdit.setHint("Title of suggestion");
                    detailsEdit.setHint("Type your suggestion here");
                    complaintText.setSelected(false);
                    suggestionText.setSelected(true);
                }
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type string tells the server which kind of message this is; any position
                // other than 0 sends suggestion.
                String type = "suggestion";
                if (position == 0) {
                    type = "complaint";
                }

                // Both fields must hold at least one character. The length check doesn't trim, so
                // a title made only of spaces passes.
                if (titleEdit.getText().toString().length() > 0 &&
                        detailsEdit.getText().toString().length() > 0) {

                    // The progress dialog is hidden in onResponse and again in onFailure.
                    new ShowDialog(getActivity()).show(true);
                    ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
                    // Headers come from Constants.getHeaders, and the text is read again from the
                    // fields at the moment of sending.
                    Call<BaseResponse> call = apiService.addSuggestion(Constants.getHeaders(), titleEdit.getText().toString(),
                            detailsEdit.getText().toString(), type);
                    call.enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            // A reply arriving after the fragment is detached only takes the
                            // dialog down.
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) return;
                            if (response.isSuccessful()) {

                                if (response.body() != null) {
                                    // A successful HTTP reply still carries a status. The
                                    // no-connection, ok and logout flags are checked in that
                                    // order, and a body with none of them set shows nothing.
                                    if (response.body().isNoConnection()) {
                                        //internet not connected

                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                                    } else if (response.body().isOk()) {
                                        //request is success

                                        if (position == 0) {
                                            Toast.makeText(getActivity().getApplicationContext(), "Complain Sent!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), "Suggestion Sent!", Toast.LENGTH_SHORT).show();
                                        }

                                        // The fields are cleared only after an ok reply, so any
                                        // other outcome leaves the typed text in place for another
                                        // try.
                                        titleEdit.setText("");
                                        detailsEdit.setText("");

                                    } else if (response.body().isLogout()) {
                                        //logout
                                        Tools.logout(getActivity());
                                    }

                                }
                            } else {
                                //non 200 response
                                Gson gson = new Gson();
                                BaseResponse errorResponse = null;
                                try {
                                    // The error body is read as a BaseResponse to get the server's
                                    // message; malformed JSON is caught and leaves errorResponse
                                    // null.
                                    errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                } catch (JsonParseException e) {
                                    errorResponse = null;
                                }

                                // The concatenation binds only to the else branch: a parsed body
                                // shows its own message, and otherwise the HTTP status message is
                                // shown.
                                Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) return;

                            // Concatenating with an empty string turns a null exception message
                            // into the text null rather than passing null to makeText.
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });


                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "Fill necessary fields!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.rootView = (TouchLayout) rootView.findViewById(R.id.root);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Touches that reach the root are reported here before any child handles them.
        this.rootView.setOnInterceptTouchEventListener(new TouchListener());

        return rootView;
    }

    /**
     * Hides the keyboard when the focused field is tapped outside. The hit rectangle comes from the
     * focused field's screen position.
     */
    private void onTouchDetected(MotionEvent event) {

        // When nothing has focus there is no keyboard to dismiss, so the method does nothing.
        View currentFocusedView = getActivity().getCurrentFocus();
        if (currentFocusedView != null) {

            int[] coordinates = new int[2];

            currentFocusedView.getLocationOnScreen(coordinates);

            // Worked example: a field at screen position (40, 300) that is 600 by 120 pixels gives
            // the rect (40, 300, 640, 420). A touch at raw (100, 500) lies below it, so the
            // keyboard is hidden, while a touch at (100, 350) keeps it open.
            Rect rect = new Rect(coordinates[0], coordinates[1], coordinates[0] + currentFocusedView.getWidth(), coordinates[1] + currentFocusedView.getHeight());
            // Only the title and details fields are handled; focus on any other view leaves the
            // keyboard alone.
            if (currentFocusedView.equals(titleEdit)) {
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {

                    inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);

                }

            } else if (currentFocusedView.equals(detailsEdit)) {
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {

                    inputMethodManager.hideSoftInputFromWindow(detailsEdit.getWindowToken(), 0);

                }

            }
        }
    }

    private class TouchListener implements TouchLayout.OnInterceptTouchEventListener {


        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {

            onTouchDetected(ev);
            // Returning false lets the touch carry on to the child views, so buttons and fields
            // still react to the same tap.
            return false;
        }
    }
}
