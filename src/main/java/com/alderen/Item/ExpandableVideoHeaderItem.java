/*
 * FlexibleAdapter header item for one video section whose children are SubItem rows. Binding puts
 * the title into the item_video_parent layout and installs a tap handler. That handler tells the
 * listener the title and the expansion state from before the tap, then asks the adapter to toggle
 * the section at the holder's current position. The remaining fields are only stored through their
 * setters.
 */
package com.alderen.Item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;

/**
 * Section header of the video list. A tap reports the section title and whether it was expanded,
 * then shows or hides the section's videos.
 */
public class ExpandableVideoHeaderItem extends AbstractExpandableHeaderItem<ExpandableVideoHeaderItem.HeaderViewHolder, SubItem> {

    private String id, title, childKey, created_at, section, organization_id, updated_at;
    private long order;
    private OnStickyHeaderClickListener listener;

    public ExpandableVideoHeaderItem(String id, OnStickyHeaderClickListener listener, boolean isExpanded) {
        this.id = id;
        this.listener = listener;
        // Sets the section's starting state, open or closed, before it is first bound.
        setExpanded(isExpanded);
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_video_parent;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final HeaderViewHolder holder, int position) {
        holder.tvSectionTitle.setText(title);
        // Set again on every bind, so a recycled holder's handler always refers to the item bound
        // last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No position while the list is being laid out again; the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Called before toggling, so the listener gets the old state: an open section
                // reports true and then collapses.
                listener.onStickyHeaderClick(title, isExpanded());
                // Reads the position again rather than using the bind-time position, which
                // expanding or collapsing other sections can shift.
                adapter.toggleExpansion(holder.getAdapterPosition());
            }
        });
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSectionTitle;

        public HeaderViewHolder(View v) {
            super(v);
            // The title view is looked up once per holder and reused on every bind.
            tvSectionTitle = (TextView) v.findViewById(R.id.tv_section_title);
        }
    }

    public interface OnStickyHeaderClickListener {
        void onStickyHeaderClick(String sectionTitle, boolean isHeaderChecked);
    }
}
