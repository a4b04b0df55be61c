/*
 * Reads a fingerprint from a USB reader, looks for a student whose stored template matches it, and
 * on a match shows that student and sends a gate attendance record with the chosen clock-in or
 * clock-out status. A capture result arrives in the capture callback, view work is posted to the
 * UI thread, matching runs on a new thread, and the outcome is posted back to matchFound or
 * noMatchFound. When nothing matches, the user can pick a student, who is then enrolled with the
 * last captured template and handled as a match. A capture needs both an attached device and a
 * chosen status, and onAttandanceSaved starts the next capture.
 */
package com.cyvaren.app.security;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.cyvaren.app.R;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;
import com.suprema.BioMiniFactory;
import com.suprema.CaptureResponder;
import com.suprema.IBioMiniDevice;
import com.suprema.IBioMiniDevice.TemplateData;
import com.suprema.IUsbEventHandler;
import com.telpo.tps550.api.fingerprint.FingerPrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VerifyUserActivity extends AppCompatActivity {

    private static final String TAG = "VerifyUserActivity";
    private static final int REQUEST_SELECT_STUDENT = 1;
    /**
     * Built by restartBioMini, whose device events go to handleDevChange; closed and set to null
     * in onDestroy.
     */
    private BioMiniFactory mBioMiniFactory = null;
    /**
     * Set on a background thread when a reader is attached and cleared when it is detached; while
     * it is null, startCapture never captures.
     */
    private IBioMiniDevice mCurrentDevice = null;
    private com.suprema.IBioMiniDevice.CaptureOption mCaptureOptionDefault = new com.suprema.IBioMiniDevice.CaptureOption();
    private Button captureButton;
    private ImageView fingerPrintPreview, studentPic;
    private TextView statusText, studentname;
    /**
     * Template from the last capture that returned both an image and a template; saveFingerPrint
     * enrolls a picked student only when this is set.
     */
    private TemplateData template;
    /**
     * Empty means no attendance type is chosen, and startCapture refuses to capture then;
     * otherwise it is "clock-in" or "clock-out" and is sent unchanged with the attendance.
     */
    private String status = "";
    /**
     * Student cache that verifyFingerprint loads from the database when it is null or empty;
     * saveFingerPrint appends new enrollments so they can match on the next capture without a
     * reload.
     */
    private List<Student> dbstudentList;
    private Group noMatchFoundGroup;
    private View matchFoundGroup;

    /**
     * Gets the single-capture result from the reader; any view change goes through runOnUiThread.
     */
    private CaptureResponder mCaptureResponseDefault = new CaptureResponder() {
        public boolean onCaptureEx(final Object context, final Bitmap capturedBitmap, final com.suprema.IBioMiniDevice.TemplateData capturedTemplate, com.suprema.IBioMiniDevice.FingerState fingerState) {
            log("onCapture : Capture successful!");
            log(((IBioMiniDevice) context).popPerformanceLog());

            // A frame only counts when both the image and the template arrived. The template is
            // kept so a student picked afterwards can be enrolled with it. Either way the capture
            // is over, so the button can start the next one.
            VerifyUserActivity.this.runOnUiThread(() -> {
                captureButton.setEnabled(true);
                if(capturedBitmap != null && capturedTemplate != null) {
                    fingerPrintPreview.setImageBitmap(capturedBitmap);
                    template = capturedTemplate;
                    executeAsync(() -> verifyFingerprint(capturedTemplate));
                }

            });
            return true;
        }

        public void onCaptureError(Object context, int errorCode, String error) {
            log("onCaptureError : " + error + " ErrorCode :" + errorCode);
            VerifyUserActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    captureButton.setEnabled(true);
                }
            });
            // The error is logged a second time only when the code is not OK.
            if (errorCode != IBioMiniDevice.ErrorCode.OK.value()) {
                log(error);
            }
        }
    };
    AttendanceDao attendanceDao;
    private AppCompatSpinner statusSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_verify_user);


        // Called with 1 here and with 0 in onDestroy, so the two calls bracket the activity's
        // life.
        FingerPrint.fingerPrintPower(1);
        captureButton = this.findViewById(R.id.capture);
        statusText = this.findViewById(R.id.status);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCapture();
            }
        });

        fingerPrintPreview = findViewById(R.id.imagePreview);

        mCaptureOptionDefault.frameRate = com.suprema.IBioMiniDevice.FrameRate.SHIGH;

        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }

        studentPic = findViewById(R.id.studentPic);
        studentname = findViewById(R.id.studentName);

        noMatchFoundGroup = findViewById(R.id.noMatchFoundGroup);
        matchFoundGroup = findViewById(R.id.matchFoundContainer);
        findViewById(R.id.selectStudent).setOnClickListener(view -> {
            startActivityForResult(new Intent(VerifyUserActivity.this, SelectStudentActivity.class), REQUEST_SELECT_STUDENT);
        });


        statusSpinner = findViewById(R.id.statusSpinner);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the list built below: 0 is the "Attendance Type" prompt, so
                // choosing it clears the status and blocks capture.
                if (position == 0) {
                    status = "";
                    statusText.setVisibility(View.GONE);
                } else if (position == 1) {
                    status = "clock-in";
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status.toUpperCase());

                } else if (position == 2) {
                    status = "clock-out";
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(status.toUpperCase());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        StudentDatabase db = StudentDatabase.getDatabase(this);
        attendanceDao = db.getAttendanceDao();

        // The first entry acts as a placeholder; this order must stay in step with the position
        // checks in onItemSelected.
        List<String> attendancetype = Arrays.asList("Attendance Type", "Clock-In", "Clock-Out");
        statusSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_custom_item, R.id.t1, attendancetype));


        // The reader becomes usable only after the factory reports an attach event to
        // handleDevChange.
        restartBioMini();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick enrolls a student; a cancelled picker changes nothing.
        if (requestCode == REQUEST_SELECT_STUDENT && resultCode == RESULT_OK) {
            Student student = data.getParcelableExtra("student");
            saveFingerPrint(student);
            Log.i(TAG, "Student Detail"+student.name+student.student_id);
        }
    }

    /**
     * Clears any earlier no-match message, then captures only when both a device and a status are
     * present. With no status a toast is shown; with a status but no device nothing happens. The
     * button stays disabled until the callback re-enables it on success or on error, which keeps
     * captures from overlapping.
     */
    private void startCapture() {
        noMatchFoundGroup.setVisibility(View.GONE);
        if(mCurrentDevice != null && !TextUtils.isEmpty(status)) {
            captureButton.setEnabled(false);
            mCaptureOptionDefault.captureTimeout = 0;
            com.suprema.IBioMiniDevice.CaptureOption captureOptionDefaultTemp = new com.suprema.IBioMiniDevice.CaptureOption();
            // Both flags ask for a template, and without one the callback skips verification.
            captureOptionDefaultTemp.extractParam.captureTemplate = true;
            captureOptionDefaultTemp.captureTemplate = true;
            mCurrentDevice.captureSingle(captureOptionDefaultTemp, mCaptureResponseDefault, true);
        } else if(TextUtils.isEmpty(status)) {
            Toast.makeText(this, "Please select Attendance type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes any existing factory first, so only one factory reports USB events to this activity.
     */
    void restartBioMini() {
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }

        mBioMiniFactory = new BioMiniFactory(this) {
            @Override
            public void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
                log("----------------------------------------");
                log(("onDeviceChange : " + event));
                log("----------------------------------------");

                handleDevChange(event, dev);
            }
        };
    }


    /**
     * An attach is handled only while no device is held, so a second reader is ignored and index 0
     * of the factory is used. A detach clears the current device only when the detached object is
     * that device.
     */
    void handleDevChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
        if ((event == IUsbEventHandler.DeviceChangeEvent.DEVICE_ATTACHED) && (mCurrentDevice == null)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait up to 20 seconds for the factory to become available
                    for (int i = 0; mBioMiniFactory == null && i < 20; i++) {
                        SystemClock.sleep(1000);
                    }

                    // mCurrentDevice is written here off the UI thread and read later by
                    // startCapture and verifyFingerprint.
                    if (mBioMiniFactory != null) {
                        mCurrentDevice = mBioMiniFactory.getDevice(0);
                        android.util.Log.d(TAG, "mCurrentDevice attached : " + mCurrentDevice);

                        if (mCurrentDevice != null) {
                            log(" DeviceName : " + mCurrentDevice.getDeviceInfo().deviceName);
                            log("         SN : " + mCurrentDevice.getDeviceInfo().deviceSN);
                            log("SDK version : " + mCurrentDevice.getDeviceInfo().versionSDK);
                        }
                    }
                }
            }).start();
        } else if ((mCurrentDevice != null) && (event == IUsbEventHandler.DeviceChangeEvent.DEVICE_DETACHED)) {
            if (mCurrentDevice.isEqual(dev)) {
                android.util.Log.d(TAG, "mCurrentDevice removed : " + mCurrentDevice);
                mCurrentDevice = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
            // With the factory null, an attach thread still waiting skips getDevice once its wait
            // ends.
            mBioMiniFactory = null;
        }
        FingerPrint.fingerPrintPower(0);
        super.onDestroy();
    }

    /**
     * Synchronized so that messages from the capture, USB and worker threads are logged one at a
     * time.
     */
    public synchronized void log(final String msg) {
        android.util.Log.d(TAG, msg);
    }

    /**
     * Runs on a worker thread. It checks each cached student in order with the reader's verify and
     * stops at the first match. Example: with three students where the second has no fingerprint
     * and the third matches, verify is called twice and the third is shown. With an empty database
     * noMatchFound is shown.
     */
    private void verifyFingerprint(TemplateData capturedTemplate) {
        if(dbstudentList == null || dbstudentList.isEmpty()) {
            dbstudentList = StudentDatabase.getDatabase(getApplicationContext()).getStudentDao().getAllStudents();
        }
        boolean isMatched = false;
        if(dbstudentList != null && !dbstudentList.isEmpty()) {
            for(Student student : dbstudentList) {
                Log.i("TAG", "STUDENTS");
                if(student.fingerprint == null) {
                    continue;
                }

                // Holds the result of the last comparison, so false after the loop means no
                // student matched.
                isMatched = mCurrentDevice.verify(student.fingerprint, capturedTemplate.data);
                if(isMatched) {
                    Log.i("FINGERPRINT", "HAS MATCH");
                    runOnUiThread(() -> {
                        matchFound(student);
                    });
                    break;
                }
            }

            if(!isMatched) {
                VerifyUserActivity.this.runOnUiThread(() -> {
                    noMatchFound();
                });
            }

        } else {
            VerifyUserActivity.this.runOnUiThread(() -> {
                noMatchFound();
            });
        }

    }

    /**
     * Called on the UI thread. Shows the student and sends the attendance with the selected status
     * and the current time in milliseconds; onAttandanceSaved follows once the server has taken it.
     */
    private void matchFound(Student student) {
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_success);
        matchFoundGroup.setVisibility(View.VISIBLE);
        noMatchFoundGroup.setVisibility(View.GONE);
        statusSpinner.setVisibility(View.GONE);
        // Without an avatar URL the picture view is left as it was.
        if(!TextUtils.isEmpty(student.avatar)) {
            Picasso.get().load(student.avatar).transform(new CircleTransform()).placeholder(R.drawable.man).into(studentPic);
        }
        studentname.setText(student.name);
        ServerApi.saveGateAttendance(this, student, status, false, new Date().getTime());
    }

    /**
     * Hides the spinner as well, so the status stays fixed while the user enrolls a student
     * through the picker.
     */
    private void noMatchFound() {
        matchFoundGroup.setVisibility(View.GONE);
        noMatchFoundGroup.setVisibility(View.VISIBLE);
        statusSpinner.setVisibility(View.GONE);
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_failure);
    }

    /**
     * Copies the last template's bytes into the student and adds the student to the cache. It
     * writes the student to the database on a new thread, and matchFound sends the attendance at
     * once without waiting for that write.
     */
    private void saveFingerPrint(Student student) {
        if(template != null) {
            student.fingerprint = template.data;

            // After the add the list is no longer empty, so the next verification uses the cache
            // and does not reload.
            if(dbstudentList == null || dbstudentList.isEmpty()) {
                dbstudentList = new ArrayList<>();
            }
            dbstudentList.add(student);

            new Thread(() -> {
                StudentDatabase.getDatabase(VerifyUserActivity.this).getStudentDao().saveStudent(student);
            }).start();

            matchFound(student);
        }

    }

    /**
     * Public so that it can be called from outside this class. It resets the preview and starts
     * the next capture with the same status right away; the spinner stays hidden, so every later
     * scan reuses that status.
     */
    public void onAttandanceSaved() {
        Toast.makeText(this, "Attendance marked successfully", Toast.LENGTH_SHORT).show();
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_scanning);
        startCapture();
        matchFoundGroup.setVisibility(View.GONE);
    }

    /**
     * Starts a new plain thread on each call, with no pool or result handling.
     */
    private void executeAsync(Runnable doInBackground) {
        new Thread(doInBackground).start();
    }
}
