/*
 * Shows one row per domain name, each with a label and a five-button radio group, and pre-checks a
 * button from any matching Rating. User choices are passed on to an OnRatingChangeListner. setData
 * swaps the row list and setRatings swaps the rating list, and both redraw every row, so ratings
 * may arrive before or after the domains. On a check change, DomainHolder looks up its row's
 * domain by adapter position and passes it, with a rating from 0 to 4, to the listener.
 */
package com.cyvaren.app.teacher.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.List;

public class AffectiveDomineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row source: its size is the item count, and each entry is both the row label and the key
     * matched against Rating.name.
     */
    private List<String> domains;
    private String title;
    List<String> baseRatings;
    /**
     * Stays null until setRatings is called; a null or empty list leaves every row unchecked.
     */
    List<Rating> ratings;
    public AffectiveDomineAdapter(
            Context context, List<String> domains, String title, List<String> baseRatings) {
        this.domains = domains;
        this.title = title;
        this.baseRatings = baseRatings;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_row_item, parent, false);
        return new DomainHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DomainHolder) {
            DomainHolder domainHolder = (DomainHolder) holder;


            domainHolder.commentCategory.setText(domains.get(position));

            // Holders are recycled, so the previous row's check has to be cleared before this
            // row's rating is applied.
            domainHolder.radioGroup.clearCheck();

            if (ratings != null && !ratings.isEmpty()) {
                // The loop does not stop at the first match, so if several ratings share a domain
                // name, the last one in the list picks the checked button.
                for (Rating rating : ratings) {
                    if (domains.get(position).equalsIgnoreCase(rating.name)) {
                        try {
                            // Only the first character is read, so "4 - Good" yields 4 while "10"
                            // yields 1. A null rating or a non-digit first character throws and is
                            // caught below, leaving the row unchecked. Checking a button here also
                            // runs the group listener set in DomainHolder.
                            int data = Integer.parseInt(rating.rating.substring(0, 1).trim());


                            // Values outside 1 to 5 match no case and leave no button checked.
                            switch (data) {
                                case 1:
                                    domainHolder.radioButton1.setChecked(true);
                                    break;
                                case 2:
                                    domainHolder.radioButton2.setChecked(true);
                                    break;
                                case 3:
                                    domainHolder.radioButton3.setChecked(true);
                                    break;
                                case 4:
                                    domainHolder.radioButton4.setChecked(true);
                                    break;
                                case 5:
                                    domainHolder.radioButton5.setChecked(true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return domains != null ? domains.size() : 0;
    }


    /**
     * Keeps the caller's list reference and redraws every row; the current ratings stay and are
     * matched against the new names.
     */
    public void setData(List<String> mData) {
        this.domains = mData;
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Looks up the label and the five buttons once per inflated row, and installs the single group
     * listener that turns a checked id into a rating for whichever domain the holder currently
     * shows.
     */
    public class DomainHolder extends RecyclerView.ViewHolder {

        private TextView commentCategory;
        private RadioGroup radioGroup;
        private RadioButton radioButton1, radioButton2, radioButton3, radioButton4,
                radioButton5;

        public DomainHolder(View itemView) {
            super(itemView);
            commentCategory = itemView.findViewById(R.id.tv_item);
            radioGroup = itemView.findViewById(R.id.rb_item_rating);
            radioButton1 = itemView.findViewById(R.id.rb_item_rating1);
            radioButton2 = itemView.findViewById(R.id.rb_item_rating2);
            radioButton3 = itemView.findViewById(R.id.rb_item_rating3);
            radioButton4 = itemView.findViewById(R.id.rb_item_rating4);
            radioButton5 = itemView.findViewById(R.id.rb_item_rating5);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The radio buttons map to 0 through 4, one less than the 1 to 5 read in
                    // onBindViewHolder; an unknown id also reports 0, and a cleared group reports
                    // nothing.
                    if (i == -1) {
                        return;
                    }
                    int selectedRating = 0;
                    switch (i) {
                        case R.id.rb_item_rating1:
                            selectedRating = 0;
                            break;
                        case R.id.rb_item_rating2:
                            selectedRating = 1;
                            break;
                        case R.id.rb_item_rating3:
                            selectedRating = 2;
                            break;
                        case R.id.rb_item_rating4:
                            selectedRating = 3;
                            break;
                        case R.id.rb_item_rating5:
                            selectedRating = 4;
                            break;
                    }

                    int adapterPosition = getAdapterPosition();
                    // An unbound or removed holder has no row to report for.
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    // The listener is called without a null check, so it has to be set before any
                    // bound row's button becomes checked.
                    onRatingChangeListner.onRatingChange(domains.get(adapterPosition), selectedRating);
                }
            });
        }
    }




    /**
     * Holds only a title view from tv_effective_item; onCreateViewHolder always builds
     * DomainHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_effective_item);
        }
    }


    /**
     * Rebinds every row so the checks follow the new list; null clears all checks on the next
     * bind.
     */
    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
        notifyDataSetChanged();
    }

    public void setOnRatingChangeListner(OnRatingChangeListner onRatingChangeListner) {
        this.onRatingChangeListner = onRatingChangeListner;
    }

    public OnRatingChangeListner onRatingChangeListner;
    public interface OnRatingChangeListner {
        void onRatingChange(String  title, int rating);
    }

    /**
     * Pairs a domain name, matched case-insensitively, with a rating string whose first character
     * must be a digit from 1 to 5 to check a button.
     */
    public static class Rating {

        String name;
        String rating;

        public Rating(String name, String rating) {
            this.name = name;
            this.rating = rating;
        }
    }
}
