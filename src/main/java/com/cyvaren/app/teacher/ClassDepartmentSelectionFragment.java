/*
 * Shows a horizontal list of the teacher's class and department entries, fetched from the server
 * once the view is created, and tracks a single selection. The fragment owns the network call and
 * a loading dialog, and the inner adapter owns the list and the selected index. Both report to an
 * optional listener: onSelectionDataLoaded fires after a successful fetch, and onSelectionChanged
 * fires when a different row is tapped. The listener must be set before the response arrives, or
 * the load callback is missed.
 */
package com.cyvaren.app.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassDepartmentSelectionFragment  extends Fragment {
    /**
     * May stay null, and every call through it is null-checked, so the fragment also works without
     * a listener.
     */
    ClassDepartmentSelectionListener listener;
    private SelectionAdapter selectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_department_selection_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is assigned before fetchTeacherData runs, because the response callback
        // writes straight into selectionAdapter.
        recyclerView.setAdapter(selectionAdapter = new SelectionAdapter());
        recyclerView.setNestedScrollingEnabled(false);
        fetchTeacherData();
    }

    public void setSelectionChangeListener(ClassDepartmentSelectionListener listener) {
        this.listener = listener;
    }

    private void fetchTeacherData() {
        ShowDialog showDialog= new ShowDialog(getActivity());
        showDialog.show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetTeacherBasicData>>> call2 = apiService.getBasicTeacherdata(Constants.getHeaders());
        call2.enqueue(new Callback<BaseResponse<List<GetTeacherBasicData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetTeacherBasicData>>> call, Response<BaseResponse<List<GetTeacherBasicData>>> response) {
                // The dialog is hidden through a new ShowDialog instance, not the one shown at the
                // start of the fetch.
                ShowDialog showDialog= new ShowDialog(getActivity());
                showDialog.hide(true);
                if (response.isSuccessful()) {
                    // A null body or a body that is not ok does nothing: no toast is shown and the
                    // list keeps its previous contents, which is empty on first load.
                    if (response.body() != null && response.body().isOk()) {
                        selectionAdapter.setData(response.body().getData());
                        // The listener receives the same list object the adapter now displays.
                        if(listener != null) listener.onSelectionDataLoaded(response.body().getData());

                    }
                   } else {
                    // error case
                    BaseResponse errorResponse = null;
                    try {
                        // The error body is read as a BaseResponse only to get its message. A
                        // parse failure leaves errorResponse null, so no toast appears.
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    if (errorResponse != null && getActivity() != null) Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(final Call<BaseResponse<List<GetTeacherBasicData>>> call, Throwable t2) {
                // Unlike onResponse, this hides the same dialog object created at the start of
                // fetchTeacherData, which the anonymous class captures.
                showDialog.hide(true);
                if (getActivity() != null) Toast.makeText(getActivity(), ""+t2.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Called from a row click, and only after the adapter has already stored the new index.
     */
    private void onSelectionChanged(GetTeacherBasicData data, int position) {
        if(listener != null)
            listener.onSelectionChanged(data, position);
    }

    public interface ClassDepartmentSelectionListener {

        void onSelectionChanged(GetTeacherBasicData data, int position);
        void onSelectionDataLoaded(List<GetTeacherBasicData> baseResponse);
        void onError(Exception e);

    }


    class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {
        private List<GetTeacherBasicData> teacherBasicData;
        /**
         * -1 means nothing is selected. setData does not reset it, so after a reload the same
         * position stays highlighted even if the entry there changed.
         */
        private int selectedIndex = -1;
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_department_selection_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GetTeacherBasicData data= teacherBasicData.get(position);
            holder.name.setText(data.getClassdepartmentsectiondata());
            // setSelected marks the row's text view so that state-based styling can show which row
            // is chosen.
            if (position == selectedIndex) {
                holder.name.setSelected(true);
            } else {
                holder.name.setSelected(false);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            public ViewHolder( View view) {
                super(view);
                name = view.findViewById(R.id.title);
                view.setOnClickListener(v -> {
                    // Clicks on a row whose position is no longer valid (NO_POSITION) are ignored,
                    // and so are repeated taps on the current row. Example: selectedIndex 2, a tap
                    // on row 2 does nothing, and a tap on row 0 sets it to 0 and notifies once.
                    if(getAdapterPosition() != RecyclerView.NO_POSITION && selectedIndex != getAdapterPosition()) {
                        selectedIndex = getAdapterPosition();
                        onSelectionChanged(teacherBasicData.get(getAdapterPosition()), getAdapterPosition());
                        // A full refresh is needed so the previously selected row is rebound and
                        // loses its selected state.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public void setData(List<GetTeacherBasicData> teacherBasicData){
            this.teacherBasicData = teacherBasicData;
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // Returns 0 until the first successful response, so the list starts empty.
            return teacherBasicData != null? teacherBasicData.size(): 0;

        }
    }

}
