/*
 * Collects the party's contact and guest details on one screen, checks them, and hands a Birthday
 * and BirthdaySettings pair to the next screen. Both objects arrive as fragment arguments and
 * prefill the fields in onViewCreated. They are filled from the fields only on submit. They travel
 * as parcelables under BIRTHDAY_INFO and BIRTHDAY_SETTINGS, either back to the date screen (back
 * key or cancel) or on to the checkout screen. When the settings hold no fees yet, submit first
 * reads two fee nodes from the Firebase database, one after the other, before moving on.
 */
package com.alderen.birthdayreservation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;
import com.alderen.model.DojoFee;

public class BirthdayStudentDetailsFragment extends Fragment implements View.OnClickListener {
    public static final String FRAG_TAG = "com.alderen.birthdayreservation.BirthdayRequestDateFragment";
    private TextView tvCancel;
    private TextView tvSubmit;

    private EditText etName;
    private EditText etAge;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etInstructor;
    private EditText etNoGuest;
    private EditText etSpecialRequest;

    private String name;
    private String age;
    private String phone;
    private String email;
    private String instructor;
    private String noGuest;
    private String specialRequest;

    /**
     * Defaults used when the fragment has no arguments; when arguments exist, onViewCreated
     * replaces both with the parcelled objects, and later steps mutate these same instances before
     * passing them on.
     */
    private Birthday birthday = new Birthday();
    private BirthdaySettings birthdaySettings = new BirthdaySettings();

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_birthday_student_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before the prefill below, since the prefill writes into the EditText
        // fields it looks up.
        initView(view);
        Bundle data = getArguments();
        if (data != null) {
            birthday = data.getParcelable("BIRTHDAY_INFO");
            birthdaySettings = data.getParcelable("BIRTHDAY_SETTINGS");
            etName.setText(birthday.getName());
            // A zero age or guest count is treated as not entered, so the field stays empty
            // instead of showing 0; for example a Birthday with age 0 leaves etAge blank.
            if (birthday.getAge() != 0)
                etAge.setText(birthday.getAge() + "");
            etPhone.setText(birthday.getPhone());
            etEmail.setText(birthday.getEmail());
            etInstructor.setText(birthday.getRequestInstructor());
            if (birthday.getNumberOfGuest() != 0)
                etNoGuest.setText(birthday.getNumberOfGuest() + "");
            etSpecialRequest.setText(birthday.getSpecialRequest());
        }
        // The root view has to be focusable and focused for its key listener to receive key events
        // such as the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press switches screens once; returning true
                // consumes the event, while false lets other keys pass on. The objects sent back
                // hold only what was saved earlier, since typed text is copied into birthday only
                // on submit.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // handle back button's click listener
                    Bundle data = new Bundle();
                    data.putParcelable("BIRTHDAY_INFO", birthday);
                    data.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                    BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayRequestDateFragment.class, data, 0, 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Looks up the views in the inflated layout and routes both buttons to this fragment's
     * onClick. The phone field gets a formatting watcher, so its text may include characters the
     * watcher inserts, and the 14-character check in onClick counts those too.
     */
    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_reservation);
        tvSubmit = (TextView) view.findViewById(R.id.tv_birthday_reservation_submit);
        etName = (EditText) view.findViewById(R.id.etName);
        etAge = (EditText) view.findViewById(R.id.etAge);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etInstructor = (EditText) view.findViewById(R.id.etInstructor);
        etNoGuest = (EditText) view.findViewById(R.id.etNoGuest);
        etSpecialRequest = (EditText) view.findViewById(R.id.etSpecialRequest);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        etPhone.addTextChangedListener(BasicUtils.defaultPhoneNumberFormattingTextWatcher(etPhone));
    }

    /**
     * Loads the two fee settings in sequence: the stripe_fee read starts only inside the
     * resource_settings callback, and checkout opens only after both fees have been stored into
     * birthdaySettings. If either read is cancelled, the empty callbacks do nothing and the screen
     * stays where it is.
     */
    private void getDojoFeeAndStripeFee() {
        // A one-time read per submit: a later change to resource_settings or stripe_fee does not
        // navigate again.
        AppController.getFBDatabaseReference().child("resource_settings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase returns whole numbers as Long, which these casts unbox, so
                // dollar_amount and percentage under resource_settings must be stored as whole
                // numbers; a missing child gives null and the unboxing throws.
                long dollarAmount = (long) dataSnapshot.child("dollar_amount").getValue();
                long percentage = (long) dataSnapshot.child("percentage").getValue();
                DojoFee dojoFee = new DojoFee(dollarAmount, percentage);
                birthdaySettings.setBirthdaySettingFee(dojoFee);

                AppController.getFBDatabaseReference().child("stripe_fee").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // These casts unbox Double, so the stripe values must be stored with a
                        // fractional part; Firebase hands back a whole number as Long, and casting
                        // that Long to double throws ClassCastException.
                        double dollarAmount = (double) dataSnapshot.child("dollar_amount").getValue();
                        double percent = (double) dataSnapshot.child("percentage").getValue();
                        DojoFee stripeFee = new DojoFee(dollarAmount, percent);
                        birthdaySettings.setStripeFee(stripeFee);
                        Bundle data = new Bundle();
                        data.putParcelable("BIRTHDAY_INFO", birthday);
                        data.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                        BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayCheckoutFragment.class, data, 0, 0);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel returns to the date screen with the objects as they were, dropping text typed
        // here; submit validates, copies the fields into birthday, then goes to checkout.
        switch (v.getId()) {
            case R.id.tv_cancel_reservation:
                Bundle data = new Bundle();
                data.putParcelable("BIRTHDAY_INFO", birthday);
                data.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayRequestDateFragment.class, data, 0, 0);
                break;
            case R.id.tv_birthday_reservation_submit:
                name = etName.getText().toString();
                age = etAge.getText().toString();
                phone = etPhone.getText().toString();
                email = etEmail.getText().toString();
                instructor = etInstructor.getText().toString();
                noGuest = etNoGuest.getText().toString();
                specialRequest = etSpecialRequest.getText().toString();

                // Checks run in field order, and the first failure marks that field, focuses it
                // and stops via break, so only one error shows at a time; instructor and special
                // request are optional.
                if (TextUtils.isEmpty(name)) {
                    etName.setError("Name is required.");
                    etName.requestFocus();
                    break;
                }

                if (TextUtils.isEmpty(age)) {
                    etAge.setError("Age is required.");
                    etAge.requestFocus();
                    break;
                }

                if (TextUtils.isEmpty(phone)) {
                    etPhone.setError("Phone is required.");
                    etPhone.requestFocus();
                    break;
                }

                // The length counts every character of the shown text: for example "(555)
                // 555-5555", with 14 characters, passes, while ten bare digits fail.
                if (phone.length() != 14) {
                    etPhone.setError("Invalid phone.");
                    etPhone.requestFocus();
                    break;
                }

                if (TextUtils.isEmpty(email)) {
                    etEmail.setError("Email is required.");
                    etEmail.requestFocus();
                    break;
                }

                // Patterns.EMAIL_ADDRESS is Android's built-in address pattern, and matches()
                // requires the whole text to fit it, so a trailing space fails.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError("Invalid email.");
                    etEmail.requestFocus();
                    break;
                }

                if (TextUtils.isEmpty(noGuest)) {
                    etNoGuest.setError("Number of Guest is required.");
                    etNoGuest.requestFocus();
                    break;
                }

                // Fields are copied only after every check passes. Integer.parseInt throws
                // NumberFormatException for text that isn't a decimal integer, so age and guest
                // count rely on those fields holding digits.
                birthday.setName(name);
                birthday.setAge(Integer.parseInt(age));
                birthday.setPhone(phone);
                birthday.setEmail(email);
                birthday.setRequestInstructor(instructor);
                birthday.setNumberOfGuest(Integer.parseInt(noGuest));
                birthday.setSpecialRequest(specialRequest);

                // Fees are fetched only when both are null. If either one is set, the screen goes
                // straight to checkout with the settings as they are; for example, a settings
                // object carrying a stripe fee but no dojo fee skips the fetch.
                if (birthdaySettings.getBirthdaySettingFee() == null && birthdaySettings.getStripeFee() == null) {
                    getDojoFeeAndStripeFee();
                } else {
                    data = new Bundle();
                    data.putParcelable("BIRTHDAY_INFO", birthday);
                    data.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                    BirthdayPartyReservationActivity.getInstance()._fragmentManager.switchTo(BirthdayCheckoutFragment.class, data, 0, 0);
                }

                break;
        }
    }
}
