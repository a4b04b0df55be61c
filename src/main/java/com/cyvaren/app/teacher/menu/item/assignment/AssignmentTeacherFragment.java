/*
 * Lets a teacher compose and send an assignment. onCreate fetches the school data once. Four
 * pickers built from that data (class, department, division, subject) fill id fields, and the send
 * button posts those ids with the typed text. The class and department lists only keep names that
 * appear in response.assignmentSubjects, and the subject list depends on the chosen class and
 * department, so both must be picked first. If a file was picked through the system chooser, it is
 * uploaded as a multipart part first and the server's file path is passed on to addAssignment;
 * otherwise addAssignment gets an empty path. A successful add resets the ids, labels, text and
 * picked file.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.paystack.android.utils.Logger;

import com.cyvaren.app.Constants;
import com.cyvaren.app.FileUtils;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.TouchLayout;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetUploadAssignmentResponse;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentTeacherFragment extends Fragment {

    /**
     * Cast from the context in onAttach; the other methods here reach the host through
     * getActivity() instead.
     */
    private Activity activity;
    private TextView classText;
    private TextView divisionText;
    private TextView subjectText;
    private TextView sendText;
    private TextView uploadDocument;
    private EditText assignmentText;
    private TouchLayout mainContainer;
    private InputMethodManager inputMethodManager;
    private TextView tv_department;
    /**
     * School data stored by the getSchoolData callback, only when the body reports ok. It stays
     * null until then, so the class, division and department clicks check it before opening a
     * picker.
     */
    private GetSchoolDataResponse response;

    /**
     * Ids chosen in the pickers, where -1 means nothing is chosen. The send button and
     * addAssignment both need all four set. Picking a class or a department puts currentSubject
     * back to -1 because the subject list depends on both.
     */
    int currentClass = -1;
    int currentDivisionArm = -1;
    int currentSubject = -1;
    int currentDepartment = -1;
    /**
     * Set from response.classes when a class row is tapped; choosingSubject reads its subjects.
     */
    private GetSchoolDataResponse.Class selectedClass;
    /**
     * Index of the chosen class in response.classes; the subject click reads response.classes at
     * this index to check that the class has subjects.
     */
    private int currentClassPosition = 0;
    /**
     * Found by id among response.departments when a department row is tapped; its values name
     * filters the subject list.
     */
    private GetSchoolDataResponse.Department selectedDepartment;
    /**
     * Request code passed to the chooser so onActivityResult can recognise its result.
     */
    private static final int PICK_FILE_REQUEST = 10;
    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates the
     * fragment.
     */
    public AssignmentTeacherFragment(){

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowDialog dialog=new ShowDialog(getActivity());
        dialog.show(true);

        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so the callbacks can touch views and toasts directly.
        APIClient.getClient()
                .create(ApiInterface.class)
                .getSchoolData(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {
                // Both callbacks call hide(true) on a new ShowDialog rather than on the instance
                // shown above, so this happens whether the call succeeds or fails.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()){
                    if (response.body()!=null){
                        // Checks run in a fixed order: no-connection first, then ok. After that, a
                        // logout flag with a school name hands the whole body to
                        // Tools.showPopupSuccess, and any other body ends in Tools.logout. A
                        // successful response with a null body does nothing.
                        if (response.body().isNoConnection()){
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }else if (response.body().isOk()){
                            AssignmentTeacherFragment.this.response=response.body().getData();
                        }else if (response.body().isLogout() && response.body().getSchool_name()!=null){
                            Tools.showPopupSuccess(response.body(),getActivity());
                        }else{
                            Tools.logout(getActivity());
                        }
                    }
                }else{
                    // For an HTTP error, the error body is parsed as a BaseResponse so the
                    // server's own message can be shown; a JsonParseException leaves it null.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(),BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    // The string concatenation sits inside the false branch only. The toast shows
                    // the parsed message when the error body parsed, and otherwise the HTTP status
                    // message; for example, a 500 whose body is not JSON shows response.message().
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                // Reached when no HTTP response arrived at all. Prefixing "" turns a null
                // throwable message into the text "null" rather than passing null to makeText.
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.assignment_teacher_fragment,container,false);
        classText=view.findViewById(R.id.textView45);
        divisionText=view.findViewById(R.id.textView39);
        subjectText=view.findViewById(R.id.textView37);
        tv_department=view.findViewById(R.id.departments);
        sendText=view.findViewById(R.id.textView47);
        uploadDocument=view.findViewById(R.id.textView49);
        assignmentText=view.findViewById(R.id.editText2);
        mainContainer=view.findViewById(R.id.main_container);
        inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);


        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // response is still null if the onCreate request has not succeeded, so an early
                // tap only shows the toast.
                if(response!=null && response.classes!=null && !response.classes.isEmpty()) {
                    choosingClass();
                }else{
                    Toast.makeText(getActivity(), "No Available classes", Toast.LENGTH_SHORT).show();
                }
            }
        });
        divisionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response!=null && response.getAssignedDivisions()!=null && !response.getAssignedDivisions().isEmpty()){
                    choosingDivision();
                }else{
                    Toast.makeText(getActivity(), "No Available divisions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject picker needs both a class and a department. The class is checked
                // first, so with neither chosen the toast asks for the class.
                if (currentClass!=-1){
                    if (currentDepartment!=-1) {
                        // currentClassPosition points at the same entry of response.classes that
                        // choosingClass stored in selectedClass.
                        GetSchoolDataResponse.Class choosenClass = response.classes.get(currentClassPosition);
                        if (choosenClass.subjects.size() > 0) {
                            choosingSubject();
                        } else {
                            Toast.makeText(getActivity(), "No Available Subjects", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "Choose Department", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Choose Class", Toast.LENGTH_SHORT).show();
                }

            }
        });
        tv_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response!=null && response.departments!=null && !response.departments.isEmpty()){
                    chooseDepartment();
                }else{
                    Toast.makeText(getActivity(), "No Available Departments", Toast.LENGTH_SHORT).show();
                }
            }
        });

        uploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create a file chooser
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
            }
        });


        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing unless all four ids are chosen. With a picked file, the upload runs
                // first and its success calls addAssignment with the server path; without one,
                // addAssignment runs at once with an empty path.
                if(currentClass!=-1 && currentDivisionArm!=-1 && currentSubject!=-1 && currentDepartment!=-1){
                    if (uri!=null){
                        uploadDocument();
                    }else{
                        addAssignment("");
                    }
                }

            }
        });


        return view;

    }

    /**
     * Delegates to MimeTypeMap, which returns the text after the last dot, e.g.
     * "/storage/notes.pdf" gives "pdf", or an empty string when none is found.
     */
    public String getFileExtension(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }
    public void uploadDocument(){
        // The part is built before the text check below, and prepareFilePart reads
        // selectedFilePath rather than the uri it is given.
        MultipartBody.Part  profilePic = prepareFilePart("attachment", uri);
        // A blank or whitespace-only text stops the upload before any request; addAssignment
        // repeats the same check later.
        if (assignmentText.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Please type assignment", Toast.LENGTH_SHORT).show();
            return;
        }


        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);
        // The multipart call uses getHeadersFile and carries only the file. The text and ids are
        // sent afterwards by addAssignment, once the server has returned a file path.
        APIClient.getClient().
                create(ApiInterface.class)
                .uploadAssignment(
                        Constants.getHeadersFile(),
                        profilePic
                ).enqueue(new Callback<GetUploadAssignmentResponse>() {
            @Override
            public void onResponse(Call<GetUploadAssignmentResponse> call, Response<GetUploadAssignmentResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()){
                    if (response.body()!=null){
                        // On ok, the server message is shown, and addAssignment runs only when
                        // file_path is non-null. A non-ok body goes straight to Tools.logout,
                        // because this callback has no no-connection or popup branch.
                        if (response.body().isOk()){
                            Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();

                            if (response.body().file_path!=null){
                                addAssignment(response.body().file_path);
                            }
                        }else{
                            Tools.logout(getActivity());
                        }
                    }
                }else{
                    BaseResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        response1 = null;
                    }
                    Toast.makeText(getActivity(), response1 != null ? response1.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetUploadAssignmentResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Validates the selections and text, copies them into an AssigmentRequest and posts it.
     * file_path is the server path returned by uploadDocument, or "" when no file was picked.
     */
    public void addAssignment(String file_path){

        // The text is trimmed before the check, so "   " counts as empty and stops the request
        // here.
        if (currentClass==-1 || currentDivisionArm==-1 || currentSubject==-1 || currentDepartment==-1 || assignmentText.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Choose Necessary Data", Toast.LENGTH_SHORT).show();
            return;
        }

        AssigmentRequest assigmentRequest = new AssigmentRequest();
        assigmentRequest.assignment = assignmentText.getText().toString();
        // Ids go out as decimal strings, e.g. a class id of 12 is sent as "12".
        assigmentRequest.classId = String.valueOf(currentClass);
        assigmentRequest.divisionArmId = String.valueOf(currentDivisionArm);
        assigmentRequest.subjectId = String.valueOf(currentSubject);
        assigmentRequest.departmentId = String.valueOf(currentDepartment);
        assigmentRequest.file_path=file_path;
        String str = new Gson().toJson(assigmentRequest);
        if (!TextUtils.isEmpty(assignmentText.getText().toString())){

            ShowDialog showDialog = new ShowDialog(getActivity());
            showDialog.show(true);

            APIClient.getClient()
                    .create(ApiInterface.class)
                    .addAssignment(
                            Constants.getHeaders(),
                            assigmentRequest
                    ).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()){
                        if (response.body()!=null){
                            if(response.body().isNoConnection()){
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            }else if (response.body().isOk()){
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                // After a successful add, every id goes back to -1, the labels
                                // return to their default text, and the text and picked file are
                                // cleared, so the next assignment must be chosen from scratch.
                                currentClass=-1;
                                currentSubject=-1;
                                currentClassPosition=-1;
                                currentDivisionArm=-1;
                                currentDepartment=-1;
                                classText.setText("Class");
                                divisionText.setText("Division/Arm");
                                subjectText.setText("Subject");
                                tv_department.setText("Department");
                                assignmentText.setText("");
                                uploadDocument.setText("Upload Document");
                                uri=null;
                                selectedFilePath="";
                            }else if (response.body().isLogout() && response.body().getSchool_name()!=null){
                                Tools.showPopupSuccess(response.body(),getActivity());
                            }
                            else{
                                Tools.logout(getActivity());
                            }
                        }
                    }else{
                        BaseResponse baseResponse = null;
                        try {
                            baseResponse = new Gson().fromJson(response.errorBody().charStream(),BaseResponse.class);
                        } catch (JsonParseException e) {
                            baseResponse = null;
                        }
                        Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(getActivity(), "Please Type Assignment Details", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Content Uri of the picked file. When it is non-null, send goes through uploadDocument; it is
     * set only when a usable path was resolved, and cleared after a successful add.
     */
    Uri uri;
    /**
     * Filesystem path resolved from the picked Uri; prepareFilePart builds the upload from it, and
     * it is reset to "" after a successful add.
     */
    String selectedFilePath="";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == PICK_FILE_REQUEST){
                if(data == null){
                    //no data present
                    return;
                }
                try {
                    Uri selectedFileUri = data.getData();
                        // FileUtils.getPath turns the content Uri into a path. A null or empty
                        // result shows the toast and keeps the previous pick unchanged.
                        String pickedPath= FileUtils.getPath(selectedFileUri,getActivity());
                        Log.i("ContentValues", "Selected File Path:" + pickedPath);
                    if(pickedPath != null && !pickedPath.equals("")){
                        selectedFilePath=pickedPath;
                        // The button label shows the chosen path so the teacher can see which file
                        // will be sent.
                        uploadDocument.setText(selectedFilePath);
                        uri=selectedFileUri;
                    }else{
                        Toast.makeText(getActivity(), "Cannot upload file to server", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Wraps a plain string as a request body with the multipart/form-data media type, for use as a
     * text part.
     */
    public static RequestBody toRequestBody (String value) {
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), value);
        return body;
    }

    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {

        File file = new File(selectedFilePath);
        //getting the extension of the selected file
        String fileType = getFileExtension(selectedFilePath);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }


    /**
     * Builds a File straight from uri.getPath(), logging the path and the full Uri first; a null
     * uri gives null.
     */
    public File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        Logger.d(">>> uri path:" + uri.getPath());
        Logger.d(">>> uri string:" + uri.toString());
        return new File(uri.getPath());

    }
    @Nullable
    private static String getFilePathFromURI(Context context, Uri contentUri) {
        //copy file and send new file path
        String fileName = getFileName(contentUri);
        if (!TextUtils.isEmpty(fileName)) {
            String root = android.os.Environment.getExternalStorageDirectory()
                    .getPath();
            File file = new File(root + File.separator + fileName);
            Log.d("DREG", "FilePath copyFile: " + file);
            copy(context, contentUri, file);
            return file.getAbsolutePath();
        }
        return null;
    }
    @Nullable
    public static String getFileName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Opens the source through the content resolver and returns quietly if no stream comes back.
     * Any exception during the copy is printed and not rethrown, so the caller cannot tell whether
     * the copy succeeded.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) {
                return;
            }
            OutputStream outputStream = new FileOutputStream(dstFile);
            IOUtils.copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void choosingSubject() {
        // Builds a full-screen list popup that outside touches do not dismiss. A row tap or the
        // close text closes it.
        final PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_popup,null,false);
        popupInfo.setContentView(layout);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setOutsideTouchable(false);
        // The transparent background drawable lets the popup's own layout provide everything that
        // is visible.
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView closetext =(TextView)layout.findViewById(R.id.textView60);
        RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.recycler);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));

        List<ChoosingTempObject> subjectSeparations = new ArrayList<ChoosingTempObject>();


        Map<String,GetSchoolDataResponse.Class.Subject> subjectMap=new HashMap<>();
        // A subject is listed only if it belongs to the selected department (matched by name
        // against selectedDepartment.values; a subject of no department matches none) and its
        // name also appears in
        // response.assignmentSubjects. For example, two assignment entries both named "Maths"
        // still give one row, because the map is keyed by subject name.
        for (GetSchoolDataResponse.Class.Subject subject:selectedClass.subjects){
            // selectedClass and selectedDepartment come from the class and department pickers,
            // which the subject click requires before this method runs.
            if (selectedDepartment.values.equals(subject.departmentName)){
                for (GetSchoolDataResponse.AssignmentSubject subjectObject:response.assignmentSubjects){
                    if (subjectObject.subjectName.equals(subject.subjectName)) {
                        // subjectObject.subjectName equals subject.subjectName here, by the check
                        // just above, so the lookup and the put use the same key.
                        if (!subjectMap.containsKey(subjectObject.subjectName)){
                            subjectMap.put(subject.subjectName,subject);
                            subjectSeparations.add(new ChoosingTempObject(subject.id,subject.subjectName));
                        }
                    }
                }
            }
        }

        if(!subjectSeparations.isEmpty()){
            ChoosingAssigmentAdapter choosingAssigmentAdapter = new ChoosingAssigmentAdapter(getActivity(),subjectSeparations);
            choosingAssigmentAdapter.setHasStableIds(true);
            recyclerView.setAdapter(choosingAssigmentAdapter);

            // The tapped position indexes subjectSeparations directly, because the adapter was
            // built from that list in the same order.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    currentSubject =subjectSeparations.get(position).id;
                    subjectText.setText(subjectSeparations.get(position).name);
                    popupInfo.dismiss();
                }


                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
            closetext.setOnClickListener(view -> {

                popupInfo.dismiss();
            });

            try {
                // The popup is placed over mainContainer with a y offset of 17. A
                // BadTokenException, thrown when the window token is no longer valid, is printed
                // instead of crashing.
                popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);


            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();

            }
        }else{
            Toast.makeText(getActivity(), "No Available Subjects.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Id and display-name pair used as a row by all four pickers. The Integer argument is unboxed
     * into the int id.
     */
    public class ChoosingTempObject{
        int id;
        String name;
        public ChoosingTempObject(Integer integer, String values) {
            id=integer;
            name=values;
        }
    }

    /**
     * Lists every division from getAssignedDivisions with no filtering, unlike the class,
     * department and subject pickers.
     */
    private void choosingDivision() {
        final PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_popup,null,false);
        popupInfo.setContentView(layout);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setOutsideTouchable(false);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView closetext =(TextView)layout.findViewById(R.id.textView60);
        RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.recycler);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));

        List<ChoosingTempObject> choosingTempObjects = new ArrayList<>();
        // The division click only calls this after checking that getAssignedDivisions is non-null
        // and non-empty.
        for (GetSchoolDataResponse.DivisionArm divisionArm:response.getAssignedDivisions()){
            choosingTempObjects.add(new ChoosingTempObject(divisionArm.id,divisionArm.values));
        }

        ChoosingAssigmentAdapter choosingAssigmentAdapter = new ChoosingAssigmentAdapter(getActivity(),choosingTempObjects);
        choosingAssigmentAdapter.setHasStableIds(true);
        recyclerView.setAdapter(choosingAssigmentAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Choosing a division sets only currentDivisionArm; it does not reset the subject,
                // because the subject list does not depend on the division.
                currentDivisionArm =choosingTempObjects.get(position).id;
                divisionText.setText(choosingTempObjects.get(position).name);
                popupInfo.dismiss();
            }


            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        closetext.setOnClickListener(view -> {

            popupInfo.dismiss();
        });

        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);

        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();

        }
    }

    /**
     * Lists each class whose name appears as a className in response.assignmentSubjects, once per
     * name. For example, classes A and B with assignment entries for A, A and C give a single row
     * for A.
     */
    private void choosingClass() {

        List<ChoosingTempObject> choosingTempObjects = new ArrayList<>();
        // Keyed by class name, so a second class with the same name is skipped even when its id
        // differs.
        Map<String,GetSchoolDataResponse.Class> classMap=new HashMap<>();
        for (GetSchoolDataResponse.Class aClass:response.classes){
            for (GetSchoolDataResponse.AssignmentSubject assignmentSubject:response.assignmentSubjects){
                if (aClass.values.equals(assignmentSubject.className)) {
                    if (!classMap.containsKey(aClass.values)){
                        classMap.put(aClass.values,aClass);
                        choosingTempObjects.add(new ChoosingTempObject(aClass.id,aClass.values));
                    }
                }
            }
        }
        if (!choosingTempObjects.isEmpty()){

            final PopupWindow popupInfo = new PopupWindow(getActivity());
            popupInfo.setAnimationStyle(R.style.MyAniam);

            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_popup,null,false);
            popupInfo.setContentView(layout);
            popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupInfo.setOutsideTouchable(false);
            popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            TextView closetext =(TextView)layout.findViewById(R.id.textView60);
            RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.recycler);
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down));
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));

            ChoosingAssigmentAdapter choosingAssigmentAdapter = new ChoosingAssigmentAdapter(getActivity(),choosingTempObjects);
            choosingAssigmentAdapter.setHasStableIds(true);
            recyclerView.setAdapter(choosingAssigmentAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Finds the full class object by the tapped id, so choosingSubject and the
                    // subject click can read its subjects.
                    for (GetSchoolDataResponse.Class aClass:response.classes){
                        if (aClass.id.equals(choosingTempObjects.get(position).id)){
                            selectedClass=aClass;
                            currentClassPosition=  response.classes.indexOf(selectedClass);
                            break;
                        }
                    }
                    currentClass =choosingTempObjects.get(position).id;
                    classText.setText(choosingTempObjects.get(position).name);
                    // The subject label and id are reset because the subject list is built from
                    // the class that was just chosen.
                    subjectText.setText("Subject");
                    currentSubject=-1;
                    popupInfo.dismiss();
                }


                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            closetext.setOnClickListener(view -> {

                popupInfo.dismiss();
            });

            try {
                popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);


            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();

            }
        }else {
            Toast.makeText(getActivity(), "No class available", Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Lists each department whose name appears as a departmentName in response.assignmentSubjects,
     * deduplicated by name in the same way as choosingClass.
     */
    private void chooseDepartment() {

        List<ChoosingTempObject> choosingTempObjects = new ArrayList<>();
        Map<String,GetSchoolDataResponse.Department> departmentHashMap=new HashMap<>();
        for (GetSchoolDataResponse.Department department:response.departments){
            for (GetSchoolDataResponse.AssignmentSubject assignmentSubject:response.assignmentSubjects){
                if (department.values.equals(assignmentSubject.departmentName)) {
                    if (!departmentHashMap.containsKey(department.values)){
                        departmentHashMap.put(department.values,department);
                        choosingTempObjects.add(new ChoosingTempObject(department.id,department.values));
                    }
                }
            }
        }
        if (!choosingTempObjects.isEmpty()){

            final PopupWindow popupInfo = new PopupWindow(getActivity());
            popupInfo.setAnimationStyle(R.style.MyAniam);

            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_popup,null,false);
            popupInfo.setContentView(layout);
            popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupInfo.setOutsideTouchable(false);
            popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            TextView closetext =(TextView)layout.findViewById(R.id.textView60);
            RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.recycler);
            recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down));
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1));

            ChoosingAssigmentAdapter choosingAssigmentAdapter = new ChoosingAssigmentAdapter(getActivity(),choosingTempObjects);
            choosingAssigmentAdapter.setHasStableIds(true);
            recyclerView.setAdapter(choosingAssigmentAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Stores the matching department object, whose values name choosingSubject
                    // uses to filter subjects.
                    for (GetSchoolDataResponse.Department department:response.departments){
                        if (department.id.equals(choosingTempObjects.get(position).id)){
                            selectedDepartment=department;
                            break;
                        }
                    }
                    currentDepartment =choosingTempObjects.get(position).id;
                    // A new department changes which subjects qualify, so any earlier subject
                    // choice is cleared.
                    currentSubject=-1;
                    subjectText.setText("Subject");
                    tv_department.setText(choosingTempObjects.get(position).name);
                    popupInfo.dismiss();
                }


                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            closetext.setOnClickListener(view -> {

                popupInfo.dismiss();
            });

            try {
                // Same placement and BadTokenException handling as the other pickers.
                popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);


            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();

            }
        }else {
            Toast.makeText(getActivity(), "No Department available", Toast.LENGTH_SHORT).show();
        }



    }
}
