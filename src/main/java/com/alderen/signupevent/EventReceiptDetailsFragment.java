/*
 * Shows a sign-up receipt from the "receipt" argument: event name, date, invoice number, a line
 * per person, the convenience fee and a total summed from these. The Done button acts on the
 * "is_from_sign_up" argument.
 */
package com.alderen.signupevent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.EventReceiptActivity;
import com.alderen.EventSignupActivity;
import com.alderen.R;
import com.alderen.adapter.ReceiptDetailAdapter;
import com.alderen.model.KarateMan;
import com.alderen.model.Receipt;

/**
 * Shows a sign-up receipt: event, date, invoice number, the persons with their price, the fee and
 * the total. It is opened right after a sign-up or from the receipts list.
 */
public class EventReceiptDetailsFragment extends Fragment {

    private View rootView;
    private TextView tvEventName, tvDate, tvInvoice, tvConFee, tvTotal, tvDone;
    private RecyclerView recyclerView;
    /**
     * When true, Done closes the sign-up activity; when false, Done goes back to the receipts
     * list.
     */
    private boolean isFromSignUp = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_receipt_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        Bundle arguments = getArguments();
        // The "receipt" argument must be present, since every view below reads from it.
        Receipt receipt = arguments.getParcelable("receipt");
        // Defaults to false, so a caller that leaves the flag out gets the receipts-list
        // behaviour.
        isFromSignUp = arguments.getBoolean("is_from_sign_up", false);

        tvEventName = rootView.findViewById(R.id.tv_receipt_event_name);
        tvDate = rootView.findViewById(R.id.tv_date_time);
        tvInvoice = rootView.findViewById(R.id.tv_invoice_no);
        recyclerView = rootView.findViewById(R.id.rv_receipt_details);
        tvConFee = rootView.findViewById(R.id.tv_convenience_fee);
        tvTotal = rootView.findViewById(R.id.tv_total);
        tvDone = rootView.findViewById(R.id.tv_done);

        // The total is what the checkout showed: the persons' prices plus the convenience fee.
        double total = receipt.getConvenienceFee();
        // Example: a fee of 1.50 with persons of 20.00 and 15.00 sums to 36.50, shown as "$36.50".
        for (KarateMan person : receipt.getPersons()) {
            total += person.getAmount();
        }

        tvEventName.setText(receipt.getReceiptEventName());
        tvDate.setText(receipt.getReceiptDate());
        // The stored invoice value is shown after the fixed prefix, exactly as it is.
        tvInvoice.setText("INVOICE NO. " + receipt.getReceiptInvoice());
        tvConFee.setText("$" + String.format("%.2f", receipt.getConvenienceFee()));
        tvTotal.setText("$" + String.format("%.2f", total));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ReceiptDetailAdapter(receipt.getPersons()));

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both targets go through static getInstance calls, so the matching activity must
                // still be alive when Done is tapped.
                if (isFromSignUp) {
                    EventSignupActivity.getInstance().finish();
                } else {
                    EventReceiptActivity.getInstance()._fragmentManager
                            .switchTo(EventReceiptActivity.ReceiptListFragment.class, null, 0, 0);
                }
            }
        });
    }
}
