// Stand-in for FlexibleAdapter (eu.davidea.flexibleadapter): a RecyclerView adapter over a list of
// items, some of them expandable headers whose sub-items are shown right after them while expanded.
// Items create and bind their own view holders; an item's layout res id is its view type.
// Animations, dragging, filtering and sticky headers are not part of this stand-in: those settings
// are accepted and change nothing.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

public class FlexibleAdapter<T extends AbstractFlexibleItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String tag = "FlexibleAdapter";

    /**
     * The rows on screen: every item of the data set, each expanded header followed by its sub-items.
     */
    private final List<AbstractFlexibleItem> rows = new ArrayList<>();
    private boolean autoScrollOnExpand;
    private RecyclerView recyclerView;

    public static void useTag(String logTag) {
        tag = logTag;
    }

    /**
     * listeners: the items of this stand-in carry their own listeners, so it is not used.
     */
    public FlexibleAdapter(List<T> items, Object listeners) {
        updateDataSet(items, false);
    }

    /**
     * Copies the items, so later changes to the caller's list show only after the next call. A
     * header keeps its own expanded state. animate: not used, the whole list is redrawn.
     */
    public void updateDataSet(List<T> items, boolean animate) {
        rows.clear();
        for (T item : items) {
            rows.add(item);
            if (item instanceof AbstractExpandableHeaderItem && ((AbstractExpandableHeaderItem<?, ?>) item).isExpanded()) {
                rows.addAll(((AbstractExpandableHeaderItem<?, ?>) item).getSubItems());
            }
        }
        Log.d(tag, "updateDataSet: " + items.size() + " items, " + rows.size() + " rows");
        notifyDataSetChanged();
    }

    /**
     * Expanding the header at this position inserts its sub-items after it; collapsing removes them.
     */
    public void toggleExpansion(int position) {
        // A row that is not a header throws ClassCastException here, while the library leaves such
        // a row alone.
        AbstractExpandableHeaderItem<?, ?> header = (AbstractExpandableHeaderItem<?, ?>) rows.get(position);
        int count = header.getSubItems().size();
        if (header.isExpanded()) {
            header.setExpanded(false);
            rows.subList(position + 1, position + 1 + count).clear();
            notifyItemRangeRemoved(position + 1, count);
        } else {
            header.setExpanded(true);
            rows.addAll(position + 1, header.getSubItems());
            notifyItemRangeInserted(position + 1, count);
            if (autoScrollOnExpand && recyclerView != null && count > 0) {
                recyclerView.smoothScrollToPosition(position + count);
            }
        }
        notifyItemChanged(position);
    }

    /**
     * Headers show their sub-items whenever they are expanded, at start-up too.
     */
    public FlexibleAdapter<T> expandItemsAtStartUp() {
        return this;
    }

    /**
     * Only false is supported: expanding a header leaves the others as they are.
     */
    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean autoCollapseOnExpand) {
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean autoScrollOnExpand) {
        this.autoScrollOnExpand = autoScrollOnExpand;
        return this;
    }

    public FlexibleAdapter<T> setAnimateToLimit(int limit) {
        return this;
    }

    public FlexibleAdapter<T> setNotifyMoveOfFilteredItems(boolean notifyMove) {
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setLongPressDragEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setHandleDragEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        return this;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (AbstractFlexibleItem item : rows) {
            if (item.getLayoutRes() == viewType) {
                return item.createViewHolder(view, this);
            }
        }
        throw new IllegalArgumentException("No item with layout " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        rows.get(position).bindViewHolder(this, holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
