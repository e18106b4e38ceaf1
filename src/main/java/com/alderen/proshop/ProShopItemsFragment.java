/*
 * Shows the shop items of the school saved in preferences by listening to the Firebase
 * "shop/items" node filtered on school_id. onViewCreated builds the view, registers a quantity
 * callback with ProShopActivity and then starts the query. Each data change clears
 * proShopItemList, rebuilds it from the snapshot and passes it to setList, which closes the
 * progress dialog and attaches a new adapter. An item's quantity is the number of rows the local
 * database returns for this device's token, the item id and the school. The activity's callbacks
 * copy new quantities onto items with the same id and refresh the adapter.
 */
package com.alderen.proshop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.helper.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class ProShopItemsFragment extends Fragment {

    /**
     * Stays null until the first snapshot that has children; setList replaces it with a new
     * adapter on every such snapshot.
     */
    private ProShopItemAdapter adapter;
    /**
     * Created by showProgressDialog before the query starts, and closed by setList, by the
     * empty-snapshot branch or by onCancelled.
     */
    ProgressDialog pd;

    /**
     * Shared by the Firebase listener, which rebuilds it, and by the quantity callbacks, which
     * change its items in place. The same list object is handed to the adapter, so in-place
     * changes appear after notifyDataSetChanged.
     */
    private List<ProShopItem> proShopItemList;

    private RecyclerView rvProshopItems;
    /**
     * Both the query and the listener are kept so that onDestroyView can detach exactly the
     * listener that was registered.
     */
    private Query itemQuery;
    private ValueEventListener itemListener;
    /**
     * Resolved when the fragment is constructed, so ProShopActivity's instance must already exist
     * by then.
     */
    private PrefManager preferences = PrefManager.getInstance(ProShopActivity.getInstance());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proshop_items, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the callbacks and the query are set up, because both read
        // proShopItemList.
        initView(view);

        ProShopActivity.getInstance().onSetAddQty(new ProShopActivity.OnUpdateQty() {
            @Override
            public void onAddQty(ProShopItem item) {
                // Every item whose id matches takes the incoming quantity, so duplicates are all
                // updated. If nothing matches, the list stays as it was, but the adapter is still
                // refreshed.
                for (int i = 0; i < proShopItemList.size(); i++) {
                    if (proShopItemList.get(i).getItem_id().equals(item.getItem_id())) {
                        proShopItemList.get(i).setQuantity(item.getQuantity());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDecrementQty(ProShopItem item) {
                // Works the same way as onAddQty: the new value already comes inside item, so no
                // arithmetic happens here.
                for (int i = 0; i < proShopItemList.size(); i++) {
                    if (proShopItemList.get(i).getItem_id().equals(item.getItem_id())) {
                        proShopItemList.get(i).setQuantity(item.getQuantity());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        getProShopItems();
    }

    private void initView(View view) {
        // A fresh list is made each time the view is created, so nothing carries over from an
        // earlier view.
        proShopItemList = new ArrayList<>();
        rvProshopItems = view.findViewById(R.id.rv_proshop_items);
    }

    /**
     * Builds a new adapter and a new layout manager on each call. Because items is proShopItemList
     * itself, the adapter and the quantity callbacks share one list.
     */
    private void setList(List<ProShopItem> items) {
        pd.dismiss();
        adapter = new ProShopItemAdapter(ProShopActivity.getInstance(), items);
        rvProshopItems.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        rvProshopItems.setAdapter(adapter);
    }

    private void showProgressDialog() {
        // Not cancelable, so the user cannot dismiss the dialog before a result or an error
        // arrives.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Loading items...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    /**
     * The listener is a persistent addValueEventListener, so onDataChange runs again on every
     * remote change and rebuilds the list each time. It is removed in onDestroyView.
     */
    private void getProShopItems() {
        showProgressDialog();

        // This value becomes the equalTo key, and the same preference is read again below for the
        // quantity lookup.
        String savedKey = PrefManager.getInstance(ProShopActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");

        DatabaseReference itemRef = AppController.getFBDatabaseReference().child("shop").child("items");

        // orderByChild with equalTo keeps only the children whose school_id equals savedKey.
        itemQuery = itemRef.orderByChild("school_id")
                .equalTo(savedKey);
        itemListener = itemQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The listener fires again on every change, so without this clear each
                        // update would append a second copy of every item.
                        if (proShopItemList != null)
                            proShopItemList.clear();

                        if (dataSnapshot.hasChildren()) {
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                ProShopItem item = new ProShopItem();
                                item.setItem_id(dsp.getKey());

                                // Quantity is the count of matching local rows turned into text;
                                // for example, three stored rows give "3".
                                item.setQuantity(String.valueOf(AppController.getInstance()
                                        .getDbAccess()
                                        .getProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), dsp.getKey(), preferences.getString("com.alderen.jjTKD.SAVED_SCHOOL"))
                                        .size()));
                                item.setCreatedAt(dsp.child("created_at").getValue().toString());
                                if (dsp.hasChild("deleted_at")) {
                                    item.setDeletedAt(dsp.child("deleted_at").getValue().toString());
                                }
                                if (dsp.hasChild("description")) {
                                    item.setDescription(dsp.child("description").getValue().toString());
                                }

                                if (dsp.hasChild("image_name")) {
                                    item.setImageName(dsp.child("image_name").getValue().toString());
                                }

                                if (dsp.hasChild("image_url")) {
                                    // Spaces are percent-encoded so the URL can be loaded; for
                                    // example, "gear bag.png" becomes "gear%20bag.png".
                                    String tmpImgUrl = dsp.child("image_url").getValue().toString().replace(" ", "%20");
                                    System.out.println("ITEM IMAGE: " + tmpImgUrl);
                                    item.setImageUrl(tmpImgUrl);
                                }

                                if (dsp.hasChild("organization_id")) {
                                    item.setOrganizationId(dsp.child("organization_id").getValue().toString());
                                }

                                if (dsp.hasChild("price")) {
                                    item.setPrice(dsp.child("price").getValue().toString());
                                }

                                if (dsp.hasChild("school_id")) {
                                    item.setSchoolId(dsp.child("school_id").getValue().toString());
                                }

                                if (dsp.hasChild("title")) {
                                    item.setTitle(dsp.child("title").getValue().toString());
                                }

                                item.setUpdatedAt(dsp.child("updated_at").getValue().toString());

                                // Items that carry deleted_at are still parsed, but only the ones
                                // without it are added to the list.
                                if (!dsp.hasChild("deleted_at")) {
                                    proShopItemList.add(item);
                                }
                            }

                            System.out.println("PROSHOP ITEMS: " + proShopItemList.size());

                            setList(proShopItemList);
                        } else {
                            // With no children the cleared list is shown empty and the spinner
                            // is closed.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // An error or a permission denial only closes the dialog and leaves the
                        // list as it was.
                        pd.dismiss();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops onDataChange from touching views and the dialog after the view is
        // gone.
        itemQuery.removeEventListener(itemListener);
    }
}
