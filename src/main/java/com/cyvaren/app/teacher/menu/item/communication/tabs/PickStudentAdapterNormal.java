/*
 * Shows students as checkable rows and keeps the picked ones in pickedList, separate from the
 * displayed rows in mData. Callers load rows through one of the setData overloads, one of which
 * seeds picks from a list of ids, and read the result back with getIntegerIds. Each bind works out
 * the checkbox state from pickedList. While the group dialog's static flag is set, binding also
 * applies that dialog's select-all or clear state. Tapping a row toggles that student in
 * pickedList.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CreateGroupdialogfragmentNormal;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickStudentAdapterNormal extends RecyclerView.Adapter<PickStudentAdapterNormal.ViewHolder> {

	private Context context;
	private static final String TAG = "ImageRecyclerAdapter";
	/**
	 * Picked students. No setData overload resets this list, so earlier picks survive a data swap;
	 * clearSelection is the one call that empties it at once.
	 */
	private List<GetStudentsForChatResponse> pickedList;
	private List<GetStudentsForChatResponse> mData;
	private int position;
	private int lastType = 1;


	public static class ViewHolder extends RecyclerView.ViewHolder {
		View view;
		TextView routeName;
		ImageView profileIcon;
		CheckBox goNextProfile;

		public ViewHolder(View view) {
			super(view);
			this.view = view;
			routeName = view.findViewById(R.id.route_name);
			profileIcon = view.findViewById(R.id.document_icon);
			goNextProfile = view.findViewById(R.id.go_next_profile);
		}
	}

	/**
	 * A null list becomes an empty one, so the adapter starts with a non-null list.
	 */
	public PickStudentAdapterNormal(Context context, ArrayList<GetStudentsForChatResponse> list) {
		this.context = context;
		this.mData = list != null ? list : new ArrayList<>();
		pickedList = new ArrayList<>();
	}

	/**
	 * Unlike the other overloads, the list is stored as given and unsorted, and only the row at
	 * position is redrawn.
	 */
	public void setData(List<GetStudentsForChatResponse> list, int position) {
		mData = list;
		notifyItemChanged(position);
	}

	public void setData(List<GetStudentsForChatResponse> list) {
		mData = list != null ? list : new ArrayList<>();
		// Sorts in place by the model's natural order, so the caller's own list object is
		// reordered too.
		Collections.sort(mData);
		notifyDataSetChanged();
	}

	public List<GetStudentsForChatResponse> getData() {
		return mData;
	}

	/**
	 * Adds to pickedList every student in the new data whose id is in listPicked; these are
	 * appended to existing picks, not swapped in. Example: data ids 4, 7, 9 with listPicked [7, 9]
	 * adds students 7 and 9. A student is added once per matching entry, so an id listed twice
	 * adds it twice. This overload does not sort.
	 */
	public void setData(List<GetStudentsForChatResponse> mData, List<Integer> listPicked) {
		this.mData = mData != null ? mData : new ArrayList<>();
		if (listPicked != null) {
			if (!listPicked.isEmpty()) {
				for (GetStudentsForChatResponse getStudentsResponse : this.mData) {
					for (int i = 0; i < listPicked.size(); i++) {
						if (getStudentsResponse.id.equals(listPicked.get(i))) {
							this.pickedList.add(getStudentsResponse);
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_student_item, parent, false);
		lastType = 1;
		return new ViewHolder(itemView);
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final GetStudentsForChatResponse getStudentsResponse = mData.get(position);

		holder.routeName.setText(getStudentsResponse.name);

		Picasso.get().load(getStudentsResponse.avatar).placeholder(R.drawable.man)
				.transform(new CircleTransform()).into(holder.profileIcon);

		// Reset first because holders are recycled; otherwise a row could keep the check of the
		// student it showed before.
		holder.goNextProfile.setChecked(false);
		// Matches by id rather than object identity, so picks seeded from a different list
		// instance still show as checked.
		for (GetStudentsForChatResponse getStudentsResponse1 : pickedList) {
			if (getStudentsResponse1.id.equals(getStudentsResponse.id)) {
				holder.goNextProfile.setChecked(true);
			}
		}

		// While the dialog's static flag is set, every bind forces the row to the select-all state
		// and adds it to pickedList if not yet picked, or removes it.
		if (CreateGroupdialogfragmentNormal.flag) {
			if (CreateGroupdialogfragmentNormal.checkAll)
			{
				// The checkbox mirrors pickedList at this point, so this test keeps the student
				// from being added a second time.
				if (!holder.goNextProfile.isChecked()) {
					pickedList.add(mData.get(position));
				}
				holder.goNextProfile.setChecked(true);
			} else
			{
				holder.goNextProfile.setChecked(false);
				pickedList.remove(mData.get(position));
			}
		}

		// The listener captures this bind's student, so a tap acts on whichever student the row
		// shows now.
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean flag = false;
				// Membership is tested by id, but the removal below uses the model's equals;
				// remove is repeated until it returns false, so every duplicate entry goes.
				for (GetStudentsForChatResponse getStudentsResponse1 : pickedList) {
					if (getStudentsResponse1.id.equals(getStudentsResponse.id)) {
						flag = true;
					}
				}
				if (flag) {
					while (pickedList.remove(getStudentsResponse)) {
					}
					holder.goNextProfile.setChecked(false);
				} else {
					pickedList.add(getStudentsResponse);
					holder.goNextProfile.setChecked(true);
				}
			}
		});
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		if (mData != null && !mData.isEmpty()) {
			return mData.size();
		}
		return 0;
	}

	/**
	 * Ids of picked students in pick order, duplicates included; empty when nothing is picked.
	 */
	public List<Integer> getIntegerIds() {
		List<Integer> integerList = new ArrayList<>();
		for (GetStudentsForChatResponse getStudentsResponse : pickedList) {
			integerList.add(getStudentsResponse.id);
		}
		return integerList;
	}

	public void clearSelection() {
		if (pickedList != null)
			pickedList.clear();
	}
}
