/*
 * Shows the birthday price options from the BirthdaySettings passed in the arguments, lets the
 * user pick one and carries that choice forward. onViewCreated binds the views, then reads the
 * arguments and calls updateUi, which fills the list, the description and the PDF row and
 * registers an item listener that stores the picked title and amount in fields. Next checks those
 * fields, writes a new Cost into the Birthday and switches to the date step with both objects in a
 * Bundle. Cancel finishes the host activity and the PDF row opens PDFActivity.
 */
package com.alderen.birthdayreservation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.CostAdapter;
import com.alderen.helper.Commons;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;
import com.alderen.model.Cost;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class BirthdayChooseClubFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = BirthdayChooseClubFragment.class.getName();
    private TextView tvCancel, tvNext;
    private ImageView ivCake;
    private TextView tvMessage;
    private LinearLayout llBirthdayPdf;
    /**
     * Replaced by the BIRTHDAY_SETTINGS argument in onViewCreated. updateUi reads its prices, PDF
     * URL and description, so this default is only kept when there are no arguments, and then
     * updateUi is never called.
     */
    private BirthdaySettings birthdaySettings = new BirthdaySettings();
    private RecyclerView rvClubList;
    /**
     * After updateUi this points at the settings' own price list, and that same list object is
     * handed to CostAdapter.
     */
    private List costList = new ArrayList<>();
    private CostAdapter costAdapter;
    private Birthday birthday = new Birthday();
    /**
     * Holds the current selection, either restored from a returning Birthday or set by the
     * adapter's item listener. A null or empty title is what makes Next show the please-select
     * dialog.
     */
    private String priceTitle;
    private double amount;
    /**
     * Kept as a field so the dialog's own button listener can dismiss it, because a local variable
     * could not be referenced inside that listener before it is assigned.
     */
    private Dialog dialog;
    /**
     * Copied from the settings in updateUi and sent to PDFActivity. An empty value hides the PDF
     * row.
     */
    private String pdfUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_choose_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because updateUi, reached below, writes to them.
        initView(view);

        Bundle b = getArguments();

        if (b != null) {
            birthdaySettings = b.getParcelable("BIRTHDAY_SETTINGS");
            // BIRTHDAY_INFO is present when the user comes back from the date step. The earlier
            // price choice is restored into priceTitle and amount, so Next works without picking
            // again.
            if(b.getParcelable("BIRTHDAY_INFO") != null) {
                birthday = b.getParcelable("BIRTHDAY_INFO");
                priceTitle = birthday.getCost().getPriceTitle();
                amount = birthday.getCost().getAmount();
                updateUi(birthday.getCost().getPriceTitle());
            }else {
                // On a first visit no price is chosen yet, so an empty title goes to the adapter.
                updateUi("");
            }
        }
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_reservation);
        tvNext = (TextView) view.findViewById(R.id.tv_birthday_reservation_next);
        ivCake = (ImageView) view.findViewById(R.id.iv_cake);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        llBirthdayPdf = (LinearLayout) view.findViewById(R.id.ll_birthday_pdf);
        rvClubList = (RecyclerView) view.findViewById(R.id.rv_club_list);

        ivCake.requestFocus();

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        llBirthdayPdf.setOnClickListener(this);
    }

    private void updateUi(String priceTitle) {
        // Clears the list held before the reassignment. The field then refers to the settings'
        // list instead.
        costList.clear();

        costList = birthdaySettings.getBirthdayPrices();
        pdfUrl = birthdaySettings.getPdf();

        if(TextUtils.isEmpty(pdfUrl)){
            llBirthdayPdf.setVisibility(View.GONE);
        }else {
            llBirthdayPdf.setVisibility(View.VISIBLE);
        }

        // Html.fromHtml(String) is deprecated from API 24. Newer devices use the flag form in
        // legacy mode and older ones use the single-argument call; both render the description's
        // HTML markup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvMessage.setText(Html.fromHtml(birthdaySettings.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMessage.setText(Html.fromHtml(birthdaySettings.getDescription()));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvClubList.setLayoutManager(layoutManager);

        // The current title goes to the adapter together with the list, alongside the row layout.
        costAdapter = new CostAdapter(getActivity(), costList, priceTitle, R.layout.item_club);
        rvClubList.setAdapter(costAdapter);
        // The adapter set just above is replaced by a scale wrapper around an alpha wrapper around
        // costAdapter, so rows animate in. costAdapter is still the one that holds the data and
        // takes the click listener.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(costAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        rvClubList.setAdapter(scaleAdapter);
        costAdapter.notifyDataSetChanged();

        // Only records the tapped row's title and amount. Nothing moves on until Next is pressed.
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String priceTitle, double amount) {
                BirthdayChooseClubFragment.this.priceTitle = priceTitle;
                BirthdayChooseClubFragment.this.amount = amount;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_cancel_reservation:
                // Ends the whole reservation flow through the activity's static instance.
                BirthdayPartyReservationActivity.getInstance().finish();
                break;

            case R.id.tv_birthday_reservation_next:
                // TextUtils.isEmpty treats both null and "" as no selection. A first visit with no
                // row tapped therefore shows the dialog.
                if(TextUtils.isEmpty(priceTitle)){
                    dialog = Commons.getMessageDialog(getActivity(), getString(R.string.please_select_price), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing and then requesting focus moves focus back onto the price
                            // list once the dialog closes.
                            rvClubList.clearFocus();
                            rvClubList.requestFocus();
                        }
                    });
                    dialog.show();
                }else {
                    // A fresh Cost replaces any earlier one on the Birthday, so what goes forward
                    // is the current selection.
                    Cost cost = new Cost();
                    cost.setAmount(amount);
                    cost.setPriceTitle(priceTitle);
                    birthday.setCost(cost);

                    Bundle b = new Bundle();
                    b.putParcelable("BIRTHDAY_INFO", birthday);
                    b.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                    // The same Birthday, now carrying the cost, and the unchanged settings go to
                    // the date step. That step sends both back on Cancel or Back, which is how
                    // onViewCreated can restore the choice.
                    BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayRequestDateFragment.class, b, 0, 0);
                }
                break;

            case R.id.ll_birthday_pdf:
                Intent intent = new Intent(BirthdayPartyReservationActivity.getInstance(), PDFActivity.class);
                intent.putExtra(PDFActivity.KEY_PAGE, PDFActivity.BIRTHDAY_RESERVATION);
                intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, pdfUrl);
                // Title and name are sent as empty strings; the page key and the URL are the
                // extras set with values.
                intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, "");
                intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, "");
                BirthdayPartyReservationActivity.getInstance().startActivity(intent);
                break;
        }
    }
}
