/*
 * Collects a private-lesson student's name, age, phone, email, requested instructor and special
 * request, validates them, and moves to a checkout screen. The lesson and its fee settings travel
 * as parcelables under "PRIVATE_LESSON_INFO" and "PRIVATE_LESSON_SETTINGS": arguments with those
 * keys prefill the form, and the same keys carry state forward to LessonCheckoutFragment or back
 * to LessonRequestDateFragment. On submit the fields are checked in a fixed order and written into
 * the shared privateLesson. If the settings hold neither fee, both fees are read from the database
 * before navigating. Every screen change goes through the activity's fragment manager switchTo.
 */
package com.alderen.privatelesson;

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
import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.helper.BasicUtils;
import com.alderen.model.DojoFee;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;

public class LessonStudentDetailsFragment extends Fragment implements View.OnClickListener {
    private TextView tvCancel, tvSubmit;
    private EditText etName, etAge, etPhone, etEmail, etInstructor, etSpecialRequest;

    /**
     * Raw text captured on each submit click; these are only used inside onClick for validation
     * and then copied into privateLesson.
     */
    private String name, age, phone, email, instructor, specialRequest;

    /**
     * Defaults used only when the fragment has no arguments; a present arguments bundle replaces
     * both objects.
     */
    private PrivateLesson privateLesson = new PrivateLesson();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_lesson_student_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // Arguments let values entered earlier in the flow, or on a return from checkout, reappear
        // in the form.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            privateLesson = bundle.getParcelable("PRIVATE_LESSON_INFO");
            privateLessonSettings = bundle.getParcelable("PRIVATE_LESSON_SETTINGS");

            etName.setText(privateLesson.getName());

            // An age of 0 is treated as unset, so the field stays empty instead of showing "0".
            if (privateLesson.getAge() != 0)
                etAge.setText(privateLesson.getAge() + "");

            etPhone.setText(privateLesson.getPhone());

            etEmail.setText(privateLesson.getEmail());

            etInstructor.setText(privateLesson.getRequestInstructor());

            etSpecialRequest.setText(privateLesson.getSpecialRequest());
        }

        // The root view must be focusable and focused to receive key events; without this the
        // back-key listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press navigate once rather than on both down
                // and up, and returning true consumes the key so the activity's own back handling
                // does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Bundle bundle = new Bundle();
                    // The lesson is passed as last stored, without reading the edit texts, so text
                    // typed since the last submit is not carried back.
                    bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                    bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

                    PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonRequestDateFragment.class, bundle, 0, 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_private_lesson);
        tvSubmit = (TextView) view.findViewById(R.id.tv_private_lesson_submit);

        etName = (EditText) view.findViewById(R.id.etName);
        etAge = (EditText) view.findViewById(R.id.etAge);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etInstructor = (EditText) view.findViewById(R.id.etInstructor);
        etSpecialRequest = (EditText) view.findViewById(R.id.etSpecialRequest);

        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The submit check on phone length counts the characters as they appear in the field,
        // including anything this watcher inserts.
        etPhone.addTextChangedListener(BasicUtils.defaultPhoneNumberFormattingTextWatcher(etPhone));
    }

    private void getDojoFeeAndStripeFee() {
        // Each fee is read once per submit, so a later change under "resource_settings" or
        // "stripe_fee" does not navigate to checkout again.
        AppController.getFBDatabaseReference().child("resource_settings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The casts must match the stored types: these two values are read as long, while
                // the stripe values below are read as double.
                long dollarAmount = (long) dataSnapshot.child("dollar_amount").getValue();
                long percentage = (long) dataSnapshot.child("percentage").getValue();
                DojoFee dojoFee = new DojoFee(dollarAmount, percentage);
                privateLessonSettings.setLessonSettingFee(dojoFee);

                // The stripe fee read is nested so it starts only after the settings fee is
                // stored, and navigation happens only once both fees are in privateLessonSettings.
                AppController.getFBDatabaseReference().child("stripe_fee").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        double stripeDollar = (double) dataSnapshot.child("dollar_amount").getValue();
                        double stripePercent = (double) dataSnapshot.child("percentage").getValue();
                        DojoFee stripeFee = new DojoFee(stripeDollar, stripePercent);
                        privateLessonSettings.setStripeFee(stripeFee);

                        Bundle bundle = new Bundle();
                        // Fields are read again when the callback runs, not taken from the values
                        // validated in onClick, so edits made while the reads were pending are
                        // included.
                        privateLesson.setName(etName.getText().toString());
                        privateLesson.setAge(Integer.parseInt(etAge.getText().toString()));
                        privateLesson.setPhone(etPhone.getText().toString());
                        privateLesson.setEmail(etEmail.getText().toString());
                        privateLesson.setRequestInstructor(etInstructor.getText().toString());
                        privateLesson.setSpecialRequest(etSpecialRequest.getText().toString());

                        bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                        bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

                        PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonCheckoutFragment.class, bundle, 0, 0);
                    }

                    // With an empty handler, a failed read leaves the user on this screen with no
                    // navigation and no message.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // Cancelling the first read also means the stripe fee is never requested.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, registered in initView; the view id selects the
        // action.
        switch (view.getId()) {
            case R.id.tv_cancel_private_lesson: {
                // Cancel returns to the date screen with the lesson as last stored, matching the
                // back-key path.
                Bundle bundle = new Bundle();

                bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

                PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonRequestDateFragment.class, bundle, 0, 0);
            }
            break;

            case R.id.tv_private_lesson_submit: {
                // Instructor and special request are captured but never validated, so they may be
                // empty.
                name = etName.getText().toString();
                age = etAge.getText().toString();
                phone = etPhone.getText().toString();
                email = etEmail.getText().toString();
                instructor = etInstructor.getText().toString();
                specialRequest = etSpecialRequest.getText().toString();

                // Checks run in order and the first failure sets an error, moves focus and
                // returns, so only one field is flagged at a time. For example, an empty name with
                // a malformed email flags only the name.
                if (TextUtils.isEmpty(name)) {
                    etName.setError("Name is required.");
                    etName.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(age)) {
                    etAge.setError("Age is required.");
                    etAge.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(phone)) {
                    etPhone.setError("Phone is required.");
                    etPhone.requestFocus();
                    return;
                } else if (phone.length() != 14) {
                    etPhone.setError("Invalid phone.");
                    etPhone.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(email)) {
                    // After this emptiness check, the address must fully match Android's
                    // Patterns.EMAIL_ADDRESS, not merely contain a match.
                    etEmail.setError("Email is required.");
                    etEmail.requestFocus();
                    return;
                }
                else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                {
                    etEmail.setError("Invalid email.");
                    etEmail.requestFocus();
                    return;
                }

                privateLesson.setName(name);
                privateLesson.setAge(Integer.parseInt(age));
                privateLesson.setPhone(phone);
                privateLesson.setEmail(email);
                privateLesson.setRequestInstructor(instructor);
                privateLesson.setSpecialRequest(specialRequest);

                // Fees are fetched only when both are null; if either is already set, as after a
                // return from checkout, the code goes straight to checkout without reading the
                // database.
                if (privateLessonSettings.getLessonSettingFee() == null && privateLessonSettings.getStripeFee() == null) {
                    getDojoFeeAndStripeFee();
                } else {
                    Bundle bundle = new Bundle();
                    // These setters repeat the values just stored above, since the fields cannot
                    // change between the two reads on the same click.
                    privateLesson.setName(etName.getText().toString());
                    privateLesson.setAge(Integer.parseInt(etAge.getText().toString()));
                    privateLesson.setPhone(etPhone.getText().toString());
                    privateLesson.setEmail(etEmail.getText().toString());
                    privateLesson.setRequestInstructor(etInstructor.getText().toString());
                    privateLesson.setSpecialRequest(etSpecialRequest.getText().toString());

                    bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                    bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);

                    PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonCheckoutFragment.class, bundle, 0, 0);
                }
            }
            break;
        }
    }
}
