/*
 * Collects a primary and an alternate date-time for the reservation and moves the Birthday on to
 * the student-details step. Both fields start at the current time. onViewCreated then overwrites
 * them with any dates already on the Birthday from the arguments, and tapping a field opens a
 * date-time picker that writes text in dateFormat's pattern. Next copies the text into the
 * Birthday and switches forward. Cancel and the hardware Back key switch back to the price step
 * with the same two objects, so that step can restore its choice.
 */
package com.alderen.birthdayreservation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BirthdayRequestDateFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = BirthdayRequestDateFragment.class.getName();
    private TextView tvCancel, tvNext;
    private EditText etPrimaryDate, etAlternateDate;
    /**
     * Set only when Next is pressed, holding the raw field text.
     */
    private String primaryDate, alternateDate;
    private Birthday birthday = new Birthday();
    private BirthdaySettings birthdaySettings = new BirthdaySettings();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday_request_date, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the arguments are applied, so the saved dates overwrite the current-time
        // defaults that initView writes.
        initView(view);

        Bundle b = getArguments();

        if(b != null){
            birthday = b.getParcelable("BIRTHDAY_INFO");
            birthdaySettings = b.getParcelable("BIRTHDAY_SETTINGS");

            // A null or empty saved date leaves the current-time default in place.
            if(!TextUtils.isEmpty(birthday.getPrimaryDate())){
                etPrimaryDate.setText(birthday.getPrimaryDate());
            }

            if(!TextUtils.isEmpty(birthday.getAlternateDate())){
                etAlternateDate.setText(birthday.getAlternateDate());
            }
        }

        // The root view has to be focusable and focused to receive key events; without this the
        // Back listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // A key press also sends ACTION_DOWN, so acting only on ACTION_UP handles each
                // press once. Returning true consumes it so the default back handling does not
                // also run.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    // Dates edited on this screen are not saved into birthday on this path; only
                    // Next writes them.
                    Bundle b = new Bundle();
                    b.putParcelable("BIRTHDAY_INFO", birthday);
                    b.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                    BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayChooseClubFragment.class, b, 0, 0);
                    return true;
                }
                return false;
            }
        } );
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_reservation);
        tvNext = (TextView) view.findViewById(R.id.tv_birthday_reservation_next);
        etPrimaryDate =(EditText) view.findViewById(R.id.et_primary_date);
        etPrimaryDate.setText(dateFormat.format(new Date()));
        etPrimaryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the same dateFormat, so the text it writes stays in the pattern
                // that BirthdayService.formatDate parses.
                Commons.showDateTimePicker(etPrimaryDate, BirthdayPartyReservationActivity.getInstance(),dateFormat);
            }
        });

        etAlternateDate = (EditText) view.findViewById(R.id.et_alternate_date);
        etAlternateDate.setText(dateFormat.format(new Date()));
        etAlternateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commons.showDateTimePicker(etAlternateDate, BirthdayPartyReservationActivity.getInstance(),dateFormat);
            }
        });

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * The pattern is the full month name, a two-digit day, a four-digit year, a 12-hour hour and
     * minute joined by a dot, then the AM/PM marker, with month names in the default locale. It
     * must stay equal to the reading pattern in BirthdayService.formatDate, or that method passes
     * the text through unconverted. It is initialized at construction, before initView uses it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh.mm a");


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel_reservation:
                Bundle b = new Bundle();
                b.putParcelable("BIRTHDAY_INFO", birthday);
                b.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayChooseClubFragment.class, b, 0, 0);
                break;

            case R.id.tv_birthday_reservation_next:

                // The text is taken as it stands, with no check that it parses or that the two
                // dates differ.
                primaryDate = etPrimaryDate.getText().toString();
                alternateDate = etAlternateDate.getText().toString();

                birthday.setPrimaryDate(primaryDate);
                birthday.setAlternateDate(alternateDate);

                Bundle bundle = new Bundle();
                bundle.putParcelable("BIRTHDAY_INFO", birthday);
                bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                // Goes forward to the student-details step with the updated Birthday and the
                // unchanged settings.
                BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayStudentDetailsFragment.class, bundle, 0, 0);
                break;
        }
    }
}
