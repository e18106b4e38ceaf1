/*
 * Second step of the booking: the user picks a primary and an alternate date and time, and the
 * lesson is then sent on to the student details step. Both fields start at the current time, and
 * any dates stored in a lesson passed back in then overwrite them. Tapping a field opens a
 * date-time picker that writes its text in the shared format. Next copies both texts into the
 * lesson, while Cancel and the back key return to the price step with the lesson and the settings.
 */
package com.alderen.privatelesson;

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

import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LessonRequestDateFragment extends Fragment implements View.OnClickListener {

    private PrivateLesson privateLesson = new PrivateLesson();
    private TextView tvCancel, tvNext;
    private EditText etPrimaryDate, etAlternateDate;
    private String primaryDate, alternateDate;
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    /**
     * The pattern is a full month name, a two-digit day and a four-digit year, then a 12-hour hour
     * and minute joined by a dot, then an AM/PM marker. LessonService parses with the same
     * pattern, so a change here must also be made there, or the dates are sent unconverted.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh.mm a");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_request_date, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView puts the current time into both fields, so it must run before the stored dates
        // are applied below or it would overwrite them.
        initView(view);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // The arguments are expected to hold the lesson, since its getters are called directly
            // below.
            privateLesson = bundle.getParcelable("PRIVATE_LESSON_INFO");
            privateLessonSettings = bundle.getParcelable("PRIVATE_LESSON_SETTINGS");

            if(!TextUtils.isEmpty(privateLesson.getPrimaryDate())) {
                etPrimaryDate.setText(privateLesson.getPrimaryDate());
            }
            if(!TextUtils.isEmpty(privateLesson.getAlternateDate())) {
                etAlternateDate.setText(privateLesson.getAlternateDate());
            }

        }

        /**
         * on back button pressed
         */
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus, otherwise its key listener never sees
        // the back key.
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only the key release is handled and consumed; the key press returns false.
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        // The lesson goes back as it was last saved by Next, so dates edited in
                        // the fields but not confirmed are not carried to the price step.
                        Bundle b = new Bundle();
                        b.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                        b.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);
                        PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonChooseClubFragment.class, b, 0, 0);
                        return true;
                    }
                }
                return false;
            }
        } );
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel_private_lesson);
        tvNext = (TextView) view.findViewById(R.id.tv_private_lesson_next);

        etPrimaryDate = (EditText) view.findViewById(R.id.et_primary_date);
        etPrimaryDate.setText(dateFormat.format(new Date()));
        etPrimaryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the field and the format so that the chosen value is written
                // back as text in that format.
                Commons.showDateTimePicker(etPrimaryDate, PrivateLessonActivity.getInstance(), dateFormat);
            }
        });

        etAlternateDate = (EditText) view.findViewById(R.id.et_alternate_date);
        etAlternateDate.setText(dateFormat.format(new Date()));
        etAlternateDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commons.showDateTimePicker(etAlternateDate, PrivateLessonActivity.getInstance(), dateFormat);
            }
        });

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_cancel_private_lesson :
                // Cancel here goes back one step, like the back key, whereas Cancel on the price
                // step closes the activity.
                Bundle b = new Bundle();
                b.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                b.putParcelable("PRIVATE_LESSON_SETTINGS",privateLessonSettings);
                PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonChooseClubFragment.class, b, 0, 0);
                break;
            case R.id.tv_private_lesson_next :

                // The text is taken as it is, with no check that it parses; LessonService converts
                // it later.
                primaryDate = etPrimaryDate.getText().toString();
                alternateDate = etAlternateDate.getText().toString();
                privateLesson.setPrimaryDate(primaryDate);
                privateLesson.setAlternateDate(alternateDate);
                Bundle bundle = new Bundle();
                bundle.putParcelable("PRIVATE_LESSON_INFO", privateLesson);
                bundle.putParcelable("PRIVATE_LESSON_SETTINGS",privateLessonSettings);
                PrivateLessonActivity.getInstance()._fragmentManager.switchTo(LessonStudentDetailsFragment.class, bundle, 0, 0);
                break;
            default:
        }
    }
}
