/*
 * Shows the receipt for a finished birthday reservation from the Birthday passed as
 * BIRTHDAY_RECEIPT, and closes the flow on Done. onViewCreated reads the argument before calling
 * initView, because initView binds the views and fills them from that Birthday in one pass. The
 * amount and the convenience fee are set to two decimals through BigDecimal, and the total is
 * their sum.
 */
package com.alderen.birthdayreservation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.Birthday;

import java.math.BigDecimal;

public class BirthdayReceiptFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = BirthdayReceiptFragment.class.getName();
    private TextView tvDone;
    /**
     * This default object is only kept when there are no arguments; otherwise it is replaced by
     * the parcel read in onViewCreated.
     */
    private Birthday birthday = new Birthday();
    private TextView tvReceiptDate;
    private TextView tvReceiptInvoiceNumber;
    private TextView tvReceiptDescription;
    private TextView tvReceiptAmount;
    private TextView tvReceiptConvenienceFee;
    private TextView tvReceiptTotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        if(b != null){
            birthday = b.getParcelable("BIRTHDAY_RECEIPT");
        }

        // Must come after the arguments are read, since initView formats the receipt from
        // birthday.
        initView(view);
    }

    private void initView(View view) {
        tvDone = (TextView) view.findViewById(R.id.tv_birthday_reservation_done);
        tvDone.setOnClickListener(this);

        tvReceiptDate = (TextView) view.findViewById(R.id.tv_receipt_date_time);
        tvReceiptInvoiceNumber = (TextView) view.findViewById(R.id.tv_receipt_invoice_no);
        tvReceiptDescription = (TextView) view.findViewById(R.id.tv_receipt_description);

        tvReceiptAmount = (TextView)view.findViewById(R.id.tv_receipt_amount);
        tvReceiptConvenienceFee = (TextView)view.findViewById(R.id.tv_receipt_convenience_fee);
        tvReceiptTotal = (TextView)view.findViewById(R.id.tv_receipt_total);

        // The invoice date is passed through BasicUtils.dateParser before it is displayed.
        tvReceiptDate.setText(BasicUtils.dateParser(birthday.getInvoiceDate()));
        tvReceiptInvoiceNumber.setText("INVOICE NO." + birthday.getInvoiceNumber());
        tvReceiptDescription.setText("BIRTHDAY RESERVATION FOR " + birthday.getName());

        // fee is rounded up, amount is rounded down
        int roundingMode = BigDecimal.ROUND_UP;
        // BigDecimal.valueOf works from the double's shortest decimal string, so a fee of 1.231 is
        // taken as exactly 1.231 and rounds up to 1.24.
        BigDecimal bdCf = BigDecimal.valueOf(birthday.getConvenienceFee());
        bdCf = bdCf.setScale(2, roundingMode);
        BigDecimal bdAmount = BigDecimal.valueOf(birthday.getCost().getAmount());
        // For example, an amount of 99.999 becomes 99.99. With the fee above shown as 1.24, the
        // total line reads $101.23.
        bdAmount = bdAmount.setScale(2, BigDecimal.ROUND_DOWN);
        double amount = bdAmount.doubleValue();
        double convenienceFee = bdCf.doubleValue();

        tvReceiptAmount.setText("$" + String.format("%.2f", amount));
        tvReceiptConvenienceFee.setText("$" + String.format("%.2f", convenienceFee));
        // The total is the sum of the two rounded values rather than the raw ones, formatted to
        // two places.
        tvReceiptTotal.setText("$" + String.format("%.2f", amount + convenienceFee));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_birthday_reservation_done:
                // Done finishes the host activity through its static instance, which ends the
                // flow.
                BirthdayPartyReservationActivity.getInstance().finish();
                break;
        }
    }
}
