/*
 * Shows the price options from the private-lesson settings in a list, lets the user pick one, and
 * passes the choice on to the date step. onViewCreated wires the views, reads the settings and any
 * lesson already in progress from the arguments, and calls updateUi. updateUi fills the list and
 * the description and shows the PDF row only when there is a PDF. The adapter's item callback
 * stores the chosen title and amount in fields that the Next handler reads, and Next refuses to
 * continue until a title is set. A lesson coming back from the date step is supplied again, so the
 * earlier choice shows as preselected.
 */
package com.alderen.privatelesson;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.PDFActivity;
import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.adapter.CostAdapter;
import com.alderen.helper.Commons;
import com.alderen.model.Cost;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class LessonChooseClubFragment extends Fragment implements View.OnClickListener {

    private TextView tvCancel, tvNext, tvMessage;
    private LinearLayout llPrivateLessonPdf;
    private Dialog dialog;
    private RecyclerView rvClubList;
    private CostAdapter costAdapter;
    private PrivateLesson privateLesson = new PrivateLesson();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();
    private List<Cost> costList = new ArrayList<>();
    /**
     * Selected price title and amount, set from a lesson passed in or from a list tap and read
     * only when Next is pressed; a null or empty title blocks Next.
     */
    private String priceTitle;
    private double amount;
    /**
     * PDF address from the settings; the PDF row is hidden when it is empty, and the click handler
     * passes it to the viewer.
     */
    private String pdfUrl;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_choose_club, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before updateUi runs, since updateUi writes to the list, the
        // message and the PDF row.
        initView(view);
        Bundle bundle = getArguments();
        // With no arguments updateUi is never called, so the list stays empty and Next always
        // shows the select-price dialog.
        if(bundle != null) {
            privateLessonSettings = bundle.getParcelable("PRIVATE_LESSON_SETTINGS");
            // A lesson returning from the date step carries its cost, so the title and amount are
            // restored here; without this, Next would demand a new pick even though the adapter
            // shows a row as selected.
            if(bundle.getParcelable("PRIVATE_LESSON_INFO") != null) {
                privateLesson = bundle.getParcelable("PRIVATE_LESSON_INFO");
                priceTitle = privateLesson.getCost().getPriceTitle();
                amount = privateLesson.getCost().getAmount();
                updateUi(privateLesson.getCost().getPriceTitle());
            }
            else updateUi("");
        }
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_private_lesson);
        tvNext = (TextView) view.findViewById(R.id.tv_private_lesson_next);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        llPrivateLessonPdf = (LinearLayout) view.findViewById(R.id.ll_private_lesson_pdf);
        rvClubList = (RecyclerView) view.findViewById(R.id.rv_club_list);

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        llPrivateLessonPdf.setOnClickListener(this);
    }

    /**
     * toSelect is handed to the adapter as the title to mark as selected; an empty string
     * preselects nothing.
     */
    private void updateUi(String toSelect) {
        costList.clear();
        // The settings' list replaces the field rather than being copied into it; the clear above
        // acts on the previous list object.
        costList = privateLessonSettings.getLessonPrices();
        pdfUrl  = privateLessonSettings.getPdf();

        if(TextUtils.isEmpty(pdfUrl)) {
            llPrivateLessonPdf.setVisibility(View.GONE);
        } else {
            llPrivateLessonPdf.setVisibility(View.VISIBLE);
        }

        // FROM_HTML_MODE_LEGACY is available from API 24, and older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.setText(Html.fromHtml(privateLessonSettings.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvMessage.setText(Html.fromHtml(privateLessonSettings.getDescription()));
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvClubList.setLayoutManager(layoutManager);
        // Each call builds a new adapter, so the click listener below has to be set again every
        // time.
        costAdapter = new CostAdapter(getActivity(), costList, toSelect, R.layout.item_club);
        rvClubList.setAdapter(costAdapter);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(costAdapter);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(animationAdapter);
        // This second setAdapter replaces the plain adapter with alpha and scale animation
        // wrappers around it, while the item data and clicks still come from costAdapter.
        rvClubList.setAdapter(scaleInAnimationAdapter);
        costAdapter.notifyDataSetChanged();

        // The listener only updates the fields and nothing is sent until Next, so the last tapped
        // row wins.
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String priceTitleSelected, double amountSelected) {
                priceTitle = priceTitleSelected;
                amount = amountSelected;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_private_lesson_pdf :
                // The activity's static instance is the context for the PDF screen, and the title
                // and name extras are left empty.
                Intent intent = new Intent(PrivateLessonActivity.getInstance() , PDFActivity.class);
                intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, pdfUrl);
                intent.putExtra(PDFActivity.KEY_PAGE, PDFActivity.PRIVATE_LESSON);
                intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, "");
                intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, "");
                PrivateLessonActivity.getInstance().startActivity(intent);
                break;
            case R.id.tv_cancel_private_lesson :
                PrivateLessonActivity.getInstance().finish();
                break;
            case R.id.tv_private_lesson_next :

                // TextUtils.isEmpty is true for null as well, so a fresh screen with no tap stops
                // here.
                if(TextUtils.isEmpty(priceTitle)) {
                    dialog = Commons.getMessageDialog(getActivity(), getString(R.string.please_select_price), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    // A new Cost is built from the saved fields instead of being read from the
                    // adapter. The lesson and the unchanged settings then go to the date step
                    // under the same keys this fragment reads.
                    Cost cost = new Cost();
                    cost.setAmount(amount);
                    cost.setPriceTitle(priceTitle);
                    privateLesson.setCost(cost);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                    bundle.putParcelable("PRIVATE_LESSON_SETTINGS",privateLessonSettings);
                    PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonRequestDateFragment.class, bundle, 0, 0);
                }
                break;
            default:
        }
    }
}
