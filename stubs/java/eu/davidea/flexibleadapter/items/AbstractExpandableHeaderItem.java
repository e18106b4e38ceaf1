// Stand-in for FlexibleAdapter's expandable header items (eu.davidea.flexibleadapter.items): a row
// holding sub-items, which the adapter shows right after it while it is expanded.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableHeaderItem<VH extends RecyclerView.ViewHolder, S extends AbstractFlexibleItem>
        extends AbstractFlexibleItem<VH> {

    private boolean expanded;
    private final List<S> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<S> getSubItems() {
        return subItems;
    }

    public void addSubItem(S subItem) {
        subItems.add(subItem);
    }
}
