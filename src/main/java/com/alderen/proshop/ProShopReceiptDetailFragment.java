/*
 * Shows a receipt built wholly from fragment arguments: the item list, invoice number, date and
 * convenience fee. initViews adds up price times count for each item, adds the fee, fills the text
 * views and hands the items to ProShopReceiptDetailAdapter. The date is shown as given when a
 * "from_history" key is present, and is reformatted by dateParser otherwise. The Done button goes
 * back to ProShopHistoryFragment through the activity's manager when from_history is true, and
 * otherwise finishes the activity.
 */
package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.adapter.ProShopReceiptDetailAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProShopReceiptDetailFragment extends Fragment {

    private ProShopReceiptDetailAdapter adapter;

    private double totalPrice;
    private String invoiceNumber, date;
    private double conFee;

    private TextView tvReceiptOrg, tvInvoice, tvConFee, tvTotal, tvDone, tvDate;
    private View rootView;

    private RecyclerView recyclerView;
    private boolean isFromHistory = false;

    private List<ProShopItem> itemList = new ArrayList<>();
    private boolean fromHistory = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pro_shop_receipt, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    private void initViews() {
        // The fragment must be created with arguments, since they are read below without a null
        // check.
        Bundle arguments = getArguments();

        if (arguments.containsKey("from_history")) {
            isFromHistory = true;
        }

        itemList = arguments.getParcelableArrayList("item_list");
        invoiceNumber = arguments.getString("inv_number");
        date = arguments.getString("date");
        conFee = arguments.getDouble("con_fee");
        Log.d("abcdef", "CON FEE = " + String.valueOf(conFee));
        // This differs from isFromHistory: a "from_history" key set to false shows the raw date
        // but makes Done finish the activity.
        fromHistory = arguments.getBoolean("from_history", false);

        // Prices are strings parsed with Double.valueOf, so a non-numeric price throws. For
        // example, 12.50 × 2 plus 5.00 × 1 plus a 1.25 fee gives 31.25.
        totalPrice = 0;
        for (ProShopItem i : itemList) {
            totalPrice += (Double.valueOf(i.getPrice()) * i.getItemCount());
        }

        totalPrice = totalPrice + conFee;

        tvReceiptOrg = rootView.findViewById(R.id.tv_receipt_title);
        tvInvoice = rootView.findViewById(R.id.tv_invoice_no);
        recyclerView = rootView.findViewById(R.id.rv_receipt_details);
        tvDone = rootView.findViewById(R.id.tv_done);
        tvDate = rootView.findViewById(R.id.tv_date_time);
        tvInvoice = rootView.findViewById(R.id.tv_invoice_no);
        tvConFee = rootView.findViewById(R.id.tv_convenience_fee);
        tvTotal = rootView.findViewById(R.id.tv_total);

        if (isFromHistory) {
            tvDate.setText(date);
        } else {
            tvDate.setText(dateParser(date));
        }

        // "%.2f" rounds to two decimals, so 31.25 is shown as "$31.25" and 1.5 as "$1.50".
        tvConFee.setText("$" + String.format("%.2f", conFee));
        tvTotal.setText("$" + String.format("%.2f", totalPrice));
        tvInvoice.setText("INVOICE NO. " + invoiceNumber);

        adapter = new ProShopReceiptDetailAdapter(itemList);

        recyclerView.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));

        recyclerView.setAdapter(adapter);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromHistory) {
                    ProShopActivity.getInstance()
                            ._proShopManager
                            .switchTo(ProShopHistoryFragment.class, null, 0, 0);
                } else {
                    ProShopActivity.getInstance().finish();
                }
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns the date as "MMM dd, yyyy" and the time as
     * "hh:mm:ss a", joined by " AT ". If parsing fails, the trace is printed and an empty string
     * is returned.
     */
    private String dateParser(String oldDate) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat targetTimeFormat = new SimpleDateFormat("hh:mm:ss a");
        Date date;
        String formattedDate = "";

        try {
            date = originalFormat.parse(oldDate);
            formattedDate = targetDateFormat.format(date);
            formattedDate += " AT " + targetTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }
}
