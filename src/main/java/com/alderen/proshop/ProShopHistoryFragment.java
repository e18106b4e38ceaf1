/*
 * Shows the user's past shop orders. Invoice keys from local storage drive one-shot Firebase reads
 * of each invoice under shop/invoices, and each invoice's items trigger a further read under
 * shop/items. Results collect in invoiceList and itemList while pending counts the callbacks still
 * due. loaded() decrements pending on every success and cancellation, and at zero it closes the
 * dialog and builds the grouped list for the adapter. Picking an invoice copies its items into a
 * Bundle and switches to the receipt detail screen. The back controls restore the toolbar and
 * return to the items screen.
 */
package com.alderen.proshop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.adapter.ProShopHistoryAdapter;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProShopHistoryFragment extends Fragment implements View.OnClickListener, ProShopHistoryAdapter.OnSelectList {

    private View v;
    private TextView tvBack;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private ProgressDialog pd;
    /**
     * Created once per getList call and reused for every selection, so each pick overwrites the
     * previous keys.
     */
    private Bundle receiptBundle;

    private String invoiceNumber;
    private String invoiceTableKey;

    private List<ProShopItem> itemList;
    private List<ProShopItem> invoiceList;
    /**
     * Entries read as "tableKey/invoiceNumber". The empty list assigned in getList is replaced at
     * once by the stored keys.
     */
    private List<String> invoiceKey;

    private ProShopHistoryAdapter adapter;
    private String date;
    private boolean isDateNotExists = true;
    private Double conFee;
    /**
     * Callbacks still awaited. It starts at the invoice count and grows by each invoice's item
     * count; see loaded().
     */
    private int pending;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pro_shop_history, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews(){
        // Hidden here; the back handler in onClick shows it again before switching away.
        ProShopActivity.getInstance().hideToolbar();
        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        recyclerView = v.findViewById(R.id.rv_receipt_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                ProShopActivity.getInstance().showToolbar();
                ProShopActivity.getInstance()._proShopManager.switchTo(ProShopItemsFragment.class,
                        null, 0, 0);
                break;
        }
    }

    private void getList(){
        receiptBundle = new Bundle();
        itemList = new ArrayList<>();
        invoiceList = new ArrayList<>();
        invoiceKey = new ArrayList<>();
        invoiceKey = AppController.getInstance().getDbAccess().getInvoiceNumber();
        // With no invoice keys nothing is requested, so no dialog appears and no adapter is set.
        if (invoiceKey.size() > 0){
            showProgressDialog();
            pending = invoiceKey.size();
            for (String key : invoiceKey) {
                isDateNotExists = true;
                // A key without "/" has no second part, and indexing it throws here.
                String []invoiceData = key.split("/");
                invoiceTableKey = invoiceData[0];
                invoiceNumber = invoiceData[1];

                final ProShopItem invoiceItem = new ProShopItem();

                AppController.getFBDatabaseReference().child("shop").child("invoices").child(invoiceTableKey)
                        .child(invoiceNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            final String invNumber = dataSnapshot.getKey();
                            // convenienceFee must exist in every invoice; if it is missing,
                            // getValue() is null and toString() throws.
                            String fee = dataSnapshot.child("convenienceFee").getValue().toString();
                            conFee = Double.parseDouble(fee);
                            date = (String) dataSnapshot.child("date").getValue();
                            invoiceItem.setCreatedAt(dateParser(date));
                            invoiceItem.setInvoiceNumber(invNumber);
                            invoiceItem.setConFee(conFee);
                            // Invoices land in callback order, not request order; setList reverses
                            // this list before use.
                            invoiceList.add(invoiceItem);
                            // The item count is added before this invoice's own loaded() call
                            // below, so pending cannot reach zero while its item reads are
                            // outstanding. Example: with one invoice of two items, pending goes
                            // from 1 to 3, to 2 after this callback, then to 0 after both item
                            // callbacks.
                            pending += (int) dataSnapshot.child("items").getChildrenCount();

                            for (DataSnapshot items : dataSnapshot.child("items").getChildren()){
                                final String itemKey = items.getKey();
                                // Number of order children under this item within this invoice,
                                // kept as the entry's item count.
                                final long count = dataSnapshot.child("items").child(itemKey).child("orders")
                                        .getChildrenCount();
                                AppController.getFBDatabaseReference().child("shop").child("items").child(itemKey)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        ProShopItem item = new ProShopItem();
                                        item.setCreatedAt(dateParser(date));
                                        item.setInvoiceNumber(invNumber);
                                        item.setTitle((String) dataSnapshot.child("title").getValue());
                                        item.setDescription((String) dataSnapshot.child("description").getValue());
                                        // toString gives text whether the price is stored as a
                                        // number or a string; a missing price throws.
                                        item.setPrice(dataSnapshot.child("price").getValue().toString());
                                        item.setItemCount(count);
                                        itemList.add(item);
                                        loaded();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        loaded();
                                    }
                                });
                            }
                        }
                        // Also runs for an empty snapshot, so an invoice that does not exist still
                        // counts down.
                        loaded();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        loaded();
                    }
                });
            }
        }
    }

    // The list is built once every invoice and item callback has answered.
    private void loaded() {
        // Pre-decrement, so the callback that takes pending from 1 to 0 is the one that dismisses
        // the dialog and builds the list.
        if (--pending == 0) {
            hideProgressDialog();
            setList();
        }
    }

    private void setList(){
        // Reverses arrival order, so the last invoice to answer is listed first.
        Collections.reverse(invoiceList);
        List<ProShopItems> list = new ArrayList<>();
        // Each invoice takes the title of the last item in itemList that has its number. For
        // example, items a1, b1, a2 give invoice A the title of a2.
        for (int i=0; i< invoiceList.size(); i++){
            for (int j=0; j< itemList.size(); j++){
                if (invoiceList.get(i).getInvoiceNumber().equals(itemList.get(j).getInvoiceNumber()))
                    invoiceList.get(i).setTitle(itemList.get(j).getTitle());
            }
        }

        // One group per invoice, with its itemId set to the invoice number, which onSelectList
        // matches against itemList.
        for (int k=0; k < invoiceList.size(); k++){
            List<ProShopOrder> orderList = new ArrayList<>();
            ProShopItems items = new ProShopItems();
            items.setDate(invoiceList.get(k).getCreatedAt());
            items.setItemId(invoiceList.get(k).getInvoiceNumber());
            items.setConFee(invoiceList.get(k).getConFee());

            for (int p=0; p < itemList.size(); p++){
                ProShopOrder order = new ProShopOrder();
                if (invoiceList.get(k).getInvoiceNumber().equals(itemList.get(p).getInvoiceNumber())){
                    order.setTitle(itemList.get(p).getTitle());
                    orderList.add(order);
                    // Only called on a match, so an invoice with no loaded items keeps whatever
                    // list ProShopItems starts with. Items a1, b1, a2 give invoice A the orders a1
                    // and a2.
                    items.setList(orderList);
                }
            }
            list.add(items);
        }
        adapter = new ProShopHistoryAdapter(list, ProShopHistoryFragment.this);
        recyclerView.setAdapter(adapter);
    }

    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        // Not cancelable, so the user waits until loaded() dismisses it after the last callback.
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();
    }

    private void hideProgressDialog(){
        pd.dismiss();
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into "MMM dd, yyyy AT hh:mm:ss a" in the default locale.
     * Text that does not parse yields an empty string.
     */
    private String dateParser(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("hh:mm:ss a");
        try {
            Date parsedDate = inputFormat.parse(date);
            return outputDateFormat.format(parsedDate) + " AT " + outputTimeFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onSelectList(ProShopItems item) {
        List<ProShopItem> list = new ArrayList<>();
        Log.d("abcdef", item.getItemId());
        // The chosen group's itemId is the invoice number, so this picks that invoice's items. The
        // copies carry only price, title, description and count.
        for (ProShopItem items : itemList){
            if (item.getItemId().equals(items.getInvoiceNumber())){
                ProShopItem newItem = new ProShopItem();
                newItem.setPrice(items.getPrice());
                newItem.setTitle(items.getTitle());
                newItem.setDescription(items.getDescription());
                newItem.setItemCount(items.getItemCount());
                list.add(newItem);
            }
        }
        receiptBundle.putString("inv_number", item.getItemId());
        // The cast holds because list is built as an ArrayList, and ProShopItem's Parcelable
        // support lets the items travel in the Bundle.
        receiptBundle.putParcelableArrayList("item_list", (ArrayList<? extends Parcelable>) list);
        receiptBundle.putString("date", item.getDate());
        receiptBundle.putDouble("con_fee", item.getConFee());
        receiptBundle.putBoolean("from_history", true);
        ProShopActivity.getInstance()._proShopManager.switchTo(ProShopReceiptDetailFragment.class,
                receiptBundle, 0, 0);
    }
}
