/*
 * Lists the students in a pro shop order, each row showing contact details, belt and a gear size
 * that can be changed in place, or deleted by swiping. Tapping the size opens five size options
 * with the stored choice highlighted. Tapping an option closes the options, plays a slide
 * animation and reports the choice through the static OnSizeSelected listener, which also receives
 * delete requests from the swipe layout. The adapter keeps one size field for all rows; it is
 * written on bind, on opening the options and on choosing, and highlightSelectedSize reads it. The
 * listener has to be set with setSizeSelectAndDeleteListeners before a delete is tapped.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.model.ProShopStudent;
import com.alderen.proshop.ProShopActivity;

import java.util.List;

public class ProShopStudentAdapter extends RecyclerView.Adapter<ProShopStudentAdapter.ViewHolder> {
    /**
     * Remembers each row's swipe open or closed state by a string key, so a recycled view doesn't
     * show another student's revealed delete area.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Static, so one listener is shared by every instance of this adapter; setting it through any
     * instance replaces it for all of them.
     */
    public static OnSizeSelected onSizeSelected;
    private Context context;
    private List<ProShopStudent> list;
    /**
     * Holds the last size written by a bind, a database reload or a tap. All rows share it, so it
     * reflects only the row acted on most recently.
     */
    private String size;

    public ProShopStudentAdapter(Context context, List<ProShopStudent> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro_shop_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ProShopStudent student = list.get(position);
        // Each bound row overwrites this; the size click below reloads it before it is used for
        // highlighting.
        size = student.getGearSize();
        // Email is the key for the swipe state, so two students with the same email share one open
        // or closed state.
        binderHelper.bind(holder.swipeLayout, list.get(position).getEmail());
        holder.tvName.setText(student.getFirstName() + " " + student.getLastName());
        holder.tvBelt.setText("[" + student.getBelt() + "]");
        holder.tvEmail.setText(student.getEmail());
        holder.tvPhone.setText(student.getPhone());
        // Shows the size from the bound student object, not from the shared field.
        holder.tvStudentGearSize.setText(size);

        holder.tvStudentGearSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the saved size for this student and item from the database, so a size
                // stored since the list was built wins over the one captured at bind time. A null
                // result keeps whatever the shared field already holds.
                ProShopStudent s = AppController.getInstance().getDbAccess().getStudentWithItem(student.getStudentId(), student.getProShopItemId());
                if (s != null) {
                    size = s.getGearSize();
                }
                // The options are made visible on every open because choosing a size hides them
                // again with GONE.
                holder.llGearSizes.setVisibility(View.VISIBLE);
                holder.tvSizeXS.setVisibility(View.VISIBLE);
                holder.tvSizeS.setVisibility(View.VISIBLE);
                holder.tvSizeM.setVisibility(View.VISIBLE);
                holder.tvSizeL.setVisibility(View.VISIBLE);
                holder.tvSizeXL.setVisibility(View.VISIBLE);
                // Highlighting has to follow the reload above, since it reads the shared size
                // field.
                highlightSelectedSize(holder);
                // INVISIBLE rather than GONE keeps the size label's space, so the row layout
                // doesn't shift while the options are open.
                holder.tvStudentGearSize.setVisibility(View.INVISIBLE);
                // The animation context comes from ProShopActivity.getInstance(), not from the
                // adapter's context field.
                Animation slideInFromRight = AnimationUtils.loadAnimation(ProShopActivity.getInstance(), R.anim.slide_in_from_right);
                // setFillAfter keeps the animation's final frame after it ends instead of snapping
                // back to the start.
                slideInFromRight.setFillAfter(true);
                holder.llGearSizes.startAnimation(slideInFromRight);
            }
        });

        // The five option handlers differ only in the size string. Each restores the size label
        // and hides the options container before running the shared selection step.
        holder.tvSizeXS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvStudentGearSize.setVisibility(View.VISIBLE);
                holder.llGearSizes.setVisibility(View.GONE);
                animateSizeSelection(student, holder, "XS");
            }
        });

        holder.tvSizeS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvStudentGearSize.setVisibility(View.VISIBLE);
                holder.llGearSizes.setVisibility(View.GONE);
                animateSizeSelection(student, holder, "S");
            }
        });

        holder.tvSizeM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvStudentGearSize.setVisibility(View.VISIBLE);
                holder.llGearSizes.setVisibility(View.GONE);
                animateSizeSelection(student, holder, "M");
            }
        });

        holder.tvSizeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvStudentGearSize.setVisibility(View.VISIBLE);
                holder.llGearSizes.setVisibility(View.GONE);
                animateSizeSelection(student, holder, "L");
            }
        });

        holder.tvSizeXL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tvStudentGearSize.setVisibility(View.VISIBLE);
                holder.llGearSizes.setVisibility(View.GONE);
                animateSizeSelection(student, holder, "XL");
            }
        });

        // Closes the swipe with animation, then asks the listener to delete the student at the
        // position this row had when it was bound.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.swipeLayout.close(true);
                onSizeSelected.onDeleteStudent(student, position);
            }
        });
    }

    /**
     * Clears every option background, then stores and reports the size only if a listener is set,
     * then slides the gear details in and hides the option labels. The label TextView is passed so
     * the listener can update its text; this method doesn't set it. With no listener the shared
     * size field stays unchanged.
     */
    private void animateSizeSelection(ProShopStudent student, ViewHolder holder, String size) {
        // Text colors are not reset here; highlightSelectedSize sets them again the next time the
        // options open.
        resetBgColor(holder);
        if (onSizeSelected != null) {
            this.size = size;
            onSizeSelected.onGearSizeSelected(student, size, holder.tvStudentGearSize);
        }
        // The gear details are made visible before animating so that the slide is actually drawn.
        holder.llGearDetails.setVisibility(View.VISIBLE);
        Animation slideRight = AnimationUtils.loadAnimation(ProShopActivity.getInstance(), R.anim.slide_to_right);
        slideRight.setFillAfter(true);
        holder.llGearDetails.startAnimation(slideRight);
        // The option labels are hidden with GONE, so the size click must make them visible again,
        // which it does.
        holder.tvSizeXS.setVisibility(View.GONE);
        holder.tvSizeS.setVisibility(View.GONE);
        holder.tvSizeM.setVisibility(View.GONE);
        holder.tvSizeL.setVisibility(View.GONE);
        holder.tvSizeXL.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Writes the static field, so the listener applies to every adapter instance, including ones
     * already created.
     */
    public void setSizeSelectAndDeleteListeners(OnSizeSelected onSizeSelected) {
        ProShopStudentAdapter.onSizeSelected = onSizeSelected;
    }

    /**
     * From this adapter, onGearSizeSelected only ever receives one of "XS", "S", "M", "L" or "XL";
     * onDeleteStudent receives the student and its position at bind time.
     */
    public interface OnSizeSelected {
        void onGearSizeSelected(ProShopStudent student, String size, TextView studentGearSize);

        void onDeleteStudent(ProShopStudent student, int position);
    }

    /**
     * Holds the views of one student row, looked up once when the row view is created. Each size
     * has a container (ll*) whose background marks selection and a label (tvSize*) whose text
     * color does.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeLayout;
        View deleteLayout;
        TextView tvName;
        TextView tvBelt;
        TextView tvStudentGearSize;
        TextView tvEmail;
        TextView tvPhone;
        TextView tvSizeXS;
        TextView tvSizeS;
        TextView tvSizeM;
        TextView tvSizeL;
        TextView tvSizeXL;
        LinearLayout llGearDetails;
        LinearLayout llGearSizes;
        /**
         * The size containers whose background color marks the selected size.
         */
        LinearLayout llXS;
        LinearLayout llSmall;
        LinearLayout llMedium;
        LinearLayout llLarge;
        LinearLayout llXL;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            tvName = itemView.findViewById(R.id.tv_student_name);
            tvBelt = itemView.findViewById(R.id.tv_belt);
            tvEmail = itemView.findViewById(R.id.tv_email);
            tvPhone = itemView.findViewById(R.id.tv_number);
            tvStudentGearSize = itemView.findViewById(R.id.tv_student_gear_size);
            llGearDetails = itemView.findViewById(R.id.ll_gear_details);
            llGearSizes = itemView.findViewById(R.id.ll_item_gear_sizes);
            llXS = itemView.findViewById(R.id.ll_xs);
            llSmall = itemView.findViewById(R.id.ll_s);
            llMedium = itemView.findViewById(R.id.ll_m);
            llLarge = itemView.findViewById(R.id.ll_l);
            llXL = itemView.findViewById(R.id.ll_xl);
            tvSizeXS = itemView.findViewById(R.id.tv_size_xs);
            tvSizeS = itemView.findViewById(R.id.tv_size_s);
            tvSizeM = itemView.findViewById(R.id.tv_size_m);
            tvSizeL = itemView.findViewById(R.id.tv_size_l);
            tvSizeXL = itemView.findViewById(R.id.tv_size_xl);
        }
    }

    /**
     * Sets the five size containers back to transparent; the labels keep their current colors.
     */
    private void resetBgColor(ViewHolder holder) {
        holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
    }

    /**
     * Colors one option when the shared size is one of the five strings: its container gets the
     * handbook color and its label turns white, while the other containers go transparent and the
     * other labels use the handbook color. Matching is exact and case-sensitive, so "m", "XXL" or
     * "" match nothing and leave the previous colors in place. A null size throws
     * NullPointerException.
     */
    private void highlightSelectedSize(ViewHolder holder) {
        // E.g. for size "XL", llXL gets the handbook color and tvSizeXL turns white, while XS, S,
        // M and L go transparent with handbook-colored text.
        if (size.equals("XL")) {
            holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.tvSizeXL.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            holder.tvSizeXS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeM.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
        }
        // These are separate ifs, but at most one can match because the five strings differ.
        if (size.equals("XS")) {
            holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.tvSizeXL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeXS.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            holder.tvSizeS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeM.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
        }
        if (size.equals("S")) {
            holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.tvSizeXL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeXS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeS.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            holder.tvSizeM.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
        }
        if (size.equals("M")) {
            holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.tvSizeXL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeXS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeM.setTextColor(ContextCompat.getColor(context, R.color.white_color));
            holder.tvSizeL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
        }
        if (size.equals("L")) {
            holder.llXL.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llXS.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llSmall.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llMedium.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.llLarge.setBackgroundColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeXL.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeXS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeS.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeM.setTextColor(ContextCompat.getColor(context, R.color.color_school_handbook));
            holder.tvSizeL.setTextColor(ContextCompat.getColor(context, R.color.white_color));
        }
    }
}
