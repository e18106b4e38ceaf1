/*
 * Shows the receipt for a finished lesson booking and closes the flow when Done is tapped.
 * onViewCreated reads the lesson from the PRIVATE_LESSON_RECEIPT argument before calling initView,
 * because initView fills every text field from it straight away. The amount and the fee are each
 * rounded up to cents, and the total is their sum.
 */
package com.alderen.privatelesson;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.PrivateLesson;

import java.math.BigDecimal;

public class LessonReceiptFragment extends Fragment implements View.OnClickListener {

    private TextView tvDone, tvReceiptDate, tvReceiptInvoiceNumber, tvReceiptDescription, tvReceiptAmount,
                        tvReceiptConvenienceFee, tvReceiptTotal;
    private PrivateLesson privateLesson = new PrivateLesson();
    public static final String FRAG_TAG = "com.alderen.privatelesson.LessonReceiptFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_receipt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // This key differs from the PRIVATE_LESSON_INFO key used by the earlier booking steps.
            privateLesson = bundle.getParcelable("PRIVATE_LESSON_RECEIPT");
        }
        initView(view);
    }

    private void initView(View view) {
        tvDone = (TextView) view.findViewById(R.id.tv_lesson_reservation_done);
        tvDone.setOnClickListener(this);
        tvReceiptDate = (TextView) view.findViewById(R.id.tv_receipt_date_time);
        tvReceiptInvoiceNumber = (TextView) view.findViewById(R.id.tv_receipt_invoice_no);
        tvReceiptDescription = (TextView) view.findViewById(R.id.tv_receipt_description);
        tvReceiptAmount = (TextView) view.findViewById(R.id.tv_receipt_amount);
        tvReceiptConvenienceFee = (TextView) view.findViewById(R.id.tv_receipt_convenience_fee);
        tvReceiptTotal = (TextView) view.findViewById(R.id.tv_receipt_total);

        // The date text is whatever BasicUtils.dateParser returns for the stored invoice date.
        tvReceiptDate.setText(BasicUtils.dateParser(privateLesson.getInvoiceDate()));
        tvReceiptInvoiceNumber.setText("INVOICE NO." + privateLesson.getInvoiceNumber());
        tvReceiptDescription.setText("PRIVATE LESSON FOR " + privateLesson.getName());

        // ROUND_UP rounds away from zero at two decimals; for example 10.001 becomes 10.01.
        double receiptAmount = BigDecimal.valueOf(privateLesson.getCost().getAmount()).setScale(2, BigDecimal.ROUND_UP).doubleValue();
        // The fee gets the same rounding as the amount, so the fee shown is the same value that
        // goes into the total.
        double receiptConvenienceFee = BigDecimal.valueOf(privateLesson.getConvenienceFee()).setScale(2, BigDecimal.ROUND_UP).doubleValue();

        tvReceiptAmount.setText("$" + String.format("%.2f", receiptAmount));
        tvReceiptConvenienceFee.setText("$" + String.format("%.2f", receiptConvenienceFee));
        // The total adds the already rounded values; for example, 50.004 and 1.5 become 50.01 and
        // 1.50, so 51.51 is shown.
        tvReceiptTotal.setText("$" + String.format("%.2f", receiptAmount + receiptConvenienceFee));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_lesson_reservation_done :
                // Done finishes the whole activity rather than stepping back one screen.
                PrivateLessonActivity.getInstance().finish();
                break;
            default: break;
        }
    }
}
