/*
 * Shows the student-resources menu and routes each button tap, through one onClick switch on the
 * view id, either to another screen or to a Firebase Realtime Database lookup. The birthday and
 * private-lesson taps query the children under resources filtered by a fixed organization_id. Each
 * picks the first entry whose comma-separated school_id list contains the school id saved in
 * PrefManager, copies its prices, description and file into a reused settings model, and starts
 * the matching activity with that model as a Parcelable extra. When no entry matches, showDialog
 * displays a message instead. The progress dialog pd and genericDialog are fields shared between
 * the query callbacks and showDialog.
 */
package com.alderen.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.MainActivity;
import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.SchoolSettingsActivity;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.BirthdaySettings;
import com.alderen.model.Cost;
import com.alderen.model.PrivateLessonSettings;
import com.alderen.proshop.ProShopActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudentResourcesFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.fragment.StudentResourcesFragment";

    TextView tvBack;
    ImageView ivBack;
    private ImageView ivHome;
    private TextView tvToolbarTitle;
    /**
     * Only the private-lesson lookup creates this dialog, anew on each tap, so it is null until
     * the first private-lesson tap; showDialog checks for that.
     */
    ProgressDialog pd;

    /**
     * Reused across taps: a match overwrites id, prices, description and file through the setters,
     * and the same object is then packed into the launch intent.
     */
    private BirthdaySettings birthdaySettings = new BirthdaySettings();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    /**
     * Kept in a field so the anonymous click listener in showDialog can dismiss the dialog it
     * belongs to; each showDialog call replaces the reference.
     */
    private Dialog genericDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container itself.
        View v =  inflater.inflate(R.layout.fragment_student_resources, container, false);
        LinearLayout viewBirthdayBtn = (LinearLayout) v.findViewById(R.id.view_birthday_btn);
        LinearLayout viewPrivateLessonBtn = (LinearLayout) v.findViewById(R.id.view_private_lesson_btn);
        LinearLayout viewSchoolMaterialsBtn = (LinearLayout) v.findViewById(R.id.view_school_materials_btn);
        LinearLayout viewChangeSchoolBtn = (LinearLayout) v.findViewById(R.id.view_change_school_btn);
        LinearLayout viewInviteFriendsBtn = (LinearLayout) v.findViewById(R.id.view_invite_friend_btn);
        LinearLayout viewProShopBtn = (LinearLayout) v.findViewById(R.id.view_proshop_btn);

        // All six menu buttons share this fragment as listener, so every tap lands in onClick and
        // is told apart only by view id; a new button needs both a listener here and a case there.
        viewBirthdayBtn.setOnClickListener(this);
        viewPrivateLessonBtn.setOnClickListener(this);
        viewSchoolMaterialsBtn.setOnClickListener(this);
        viewChangeSchoolBtn.setOnClickListener(this);
        viewInviteFriendsBtn.setOnClickListener(this);
        viewProShopBtn.setOnClickListener(this);

        initView(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_school_btn:
                // Sets the IS_APP_OPEN preference to true before opening SchoolSettingsActivity,
                // so the flag is already stored when that activity starts.
                PrefManager pref = PrefManager.getInstance(MainActivity.getInstance());
                pref.save("IS_APP_OPEN", true);
                startActivity(new Intent(MainActivity.getInstance(), SchoolSettingsActivity.class));
                break;
            case R.id.view_birthday_btn:
                // Nothing changes on screen until the database answers; the callback then either
                // starts the reservation activity or shows a message. No progress dialog is shown
                // for this lookup.
                getBirthdaySettings();
                break;
            case R.id.view_school_materials_btn:
                MainActivity.getInstance()._fragmentManager.switchTo(SchoolMaterialsFragment.class, null,0, 0);
                break;
            case R.id.view_invite_friend_btn:
                MainActivity.getInstance()._fragmentManager.switchTo(InviteFragment.class, null,0, 0);
                break;
            case R.id.view_private_lesson_btn:
                getPrivateLessonSettings();
                break;
            case R.id.view_proshop_btn:
                // Started from MainActivity's context rather than through this fragment's own
                // startActivity.
                Intent intent = new Intent(MainActivity.getInstance(), ProShopActivity.class);
                MainActivity.getInstance().startActivity(intent);
                break;
            // The back text and the back icon share one case, and both lead to MainMenuFragment.
            case R.id.tv_back:
            case R.id.iv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null,0, 0);
                break;
            default:
                break;
        }
    }

    private void initView(View v) {

        // The back views are set up here rather than with the menu buttons, but they use the same
        // listener and reach the tv_back/iv_back case in onClick.
        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        // The title text comes from the school_handbook string resource.
        tvToolbarTitle.setText(getResources().getString(R.string.school_handbook));
    }

    /**
     * Looks up the birthday-reservation entry for the saved school and opens
     * BirthdayPartyReservationActivity with it, or shows a message when there is none; the result
     * arrives asynchronously in onDataChange.
     */
    private void getBirthdaySettings() {
        final PrefManager pref = PrefManager.getInstance(MainActivity.getInstance());
        // The saved school id is compared as a whole string against each item of an entry's
        // school_id list.
        final String mSavedSchoolId = pref.getString("com.alderen.jjTKD.SAVED_SCHOOL");
        // Selects the children of resources/birthday-reservations whose organization_id equals the
        // fixed value in equalTo; the whole result arrives as one snapshot d.
        AppController.getFBDatabaseReference()
                .child("resources").child("birthday-reservations")
                .orderByChild("organization_id").equalTo("-LVzAorNznazqqE8PSO9")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot d) {
                        // Read once: detach the listener after the first callback
                        d.getRef().removeEventListener(this);
                        // d does not exist when no child passes the organization_id filter, and
                        // that case goes straight to the message dialog.
                        if (d.exists()) {
                            // schoolIds needs a starting value for the isEmpty test after the
                            // loop.
                            String schoolIds = "";
                            List<Cost> costs = new ArrayList<Cost>();
                            String desc = "";
                            String file = "";
                            for (DataSnapshot child : d.getChildren()) {
                                // desc and file are read from every entry the loop visits, but
                                // only the matching entry's values reach birthdaySettings.
                                desc = child.child("description").getValue(String.class);
                                file = child.child("file").getValue(String.class);
                                schoolIds = child.child("school_id").getValue(String.class);

                                // Exact item match after splitting on commas: "12,34" matches
                                // saved id "34" but "12, 34" does not, since the space is kept.
                                // An entry without a list is skipped. The first matching entry
                                // wins, and break leaves schoolIds holding that entry's list.
                                if (schoolIds != null && Arrays.asList(schoolIds.split(",")).contains(mSavedSchoolId)) {
                                    // Each child under price becomes one Cost, in the order the
                                    // snapshot lists them; a matching entry with no price children
                                    // gives an empty list.
                                    for (DataSnapshot child1 : child.child("price").getChildren()) {
                                        String priceTitle = child1.child("price_title").getValue(String.class);
                                        Double amount = Double.valueOf("0.00");
                                        // Whole-number amounts come back as Long and fractional
                                        // ones as Double, so both are converted: 25 gives 25.0 and
                                        // 25.5 stays 25.5. A missing amount, or any other type
                                        // such as the string "25", keeps the 0.0 default.
                                        if ((child1.child("amount").getValue() instanceof Long))
                                            amount = Double.valueOf(child1.child("amount").getValue(Long.class));
                                        else if ((child1.child("amount").getValue() instanceof Double))
                                            amount = Double.valueOf(child1.child("amount").getValue(Double.class));
                                        costs.add(new Cost(priceTitle, amount));
                                    }
                                    // Debug log of the whole matched snapshot.
                                    Log.d("1st data", String.valueOf(child));
                                    // The matched child's database key becomes the settings id.
                                    birthdaySettings.setId(child.getKey());
                                    birthdaySettings.setBirthdayPrices(costs);
                                    birthdaySettings.setDescription(desc);
                                    birthdaySettings.setPdf(file);
                                    break;
                                }
                            }

                            // After the loop schoolIds holds either the matching entry's list or,
                            // with no match, the last entry's list; the test below is repeated to
                            // tell these apart. An empty or missing last list also means no match.
                            if (!TextUtils.isEmpty(schoolIds)) {
                                if (Arrays.asList(schoolIds.split(",")).contains(mSavedSchoolId)) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The model travels to BirthdayPartyReservationActivity as a
                                    // Parcelable under the BIRTHDAY_SETTINGS key, and the activity
                                    // is started from MainActivity's context.
                                    bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                                    intent.putExtras(bundle);
                                    intent.setClass(MainActivity.getInstance(), BirthdayPartyReservationActivity.class);
                                    MainActivity.getInstance().startActivity(intent);
                                } else {
                                    // All three else branches show the same message: the last list
                                    // lacks the saved id, the last list is empty or missing, or
                                    // there are no entries at all.
                                    showDialog("Your school has not activated this function.");
                                }
                            } else {
                                showDialog("Your school has not activated this function.");
                            }
                        } else {
                            showDialog("Your school has not activated this function.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A failed read is only printed to standard output; this path shows no
                        // dialog.
                        System.out.println("Failed to get signup forms. " + error.getMessage());
                    }
                });
    }

    /**
     * Same flow as getBirthdaySettings for private lessons, with a non-cancelable progress dialog
     * shown first; every outcome dismisses it, here or in showDialog.
     */
    private void getPrivateLessonSettings() {
        // Each tap creates a new dialog tied to MainActivity's context and assigns it to pd,
        // replacing the previous reference.
        pd = new ProgressDialog(MainActivity.getInstance(), ProgressDialog.THEME_HOLO_LIGHT);
        // Not cancelable, so the back key cannot close it; only the dismiss calls in the callbacks
        // and in showDialog end it.
        pd.setCancelable(false);
        pd.setMessage("Loading Private Lesson Settings...");
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        pd.show();

        final PrefManager pref = PrefManager.getInstance(MainActivity.getInstance());
        final String mSavedSchoolId = pref.getString("com.alderen.jjTKD.SAVED_SCHOOL");
        // Same query shape as the birthday lookup, on resources/private-lessons.
        AppController.getFBDatabaseReference()
                .child("resources").child("private-lessons")
                .orderByChild("organization_id").equalTo("-LVzAorNznazqqE8PSO9")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot d) {
                        // Read once: detach the listener after the first callback
                        d.getRef().removeEventListener(this);
                        if (d.exists()) {
                            String schoolIds ="";
                            List<Cost> costs = new ArrayList<Cost>();
                            String desc = "";
                            String file = "";
                            for (DataSnapshot child : d.getChildren()) {
                                desc = child.child("description").getValue(String.class);
                                file= child.child("file").getValue(String.class);
                                schoolIds = child.child("school_id").getValue(String.class);
                                // Same comma-list match, skip and first-match break as the
                                // birthday query.
                                if (schoolIds != null && Arrays.asList(schoolIds.split(",")).contains(mSavedSchoolId)) {
                                    // Amounts are converted to Double as in the birthday lookup,
                                    // with 0.0 for a missing value or any other type.
                                    for (DataSnapshot child1 : child.child("price").getChildren()) {
                                        String priceTitle = child1.child("price_title").getValue(String.class);
                                        Double amount = Double.valueOf("0.00");
                                        if ((child1.child("amount").getValue() instanceof Long))
                                            amount = Double.valueOf(child1.child("amount").getValue(Long.class));
                                        else if ((child1.child("amount").getValue() instanceof Double))
                                            amount = Double.valueOf(child1.child("amount").getValue(Double.class));
                                        costs.add(new Cost(priceTitle, amount));
                                    }
                                    // The match fills privateLessonSettings, the field shared
                                    // across taps, before the loop is left.
                                    privateLessonSettings.setId(child.getKey());
                                    privateLessonSettings.setLessonPrices(costs);
                                    privateLessonSettings.setDescription(desc);
                                    privateLessonSettings.setPdf(file);
                                    break;
                                }
                            }

                            if (!TextUtils.isEmpty(schoolIds)) {
                                if (Arrays.asList(schoolIds.split(",")).contains(mSavedSchoolId)) {
                                    // The progress dialog is closed before PrivateLessonActivity
                                    // is launched with the model under the PRIVATE_LESSON_SETTINGS
                                    // key.
                                    if (pd.isShowing())
                                        pd.dismiss();
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);
                                    intent.putExtras(bundle);
                                    intent.setClass(MainActivity.getInstance(), PrivateLessonActivity.class);
                                    MainActivity.getInstance().startActivity(intent);
                                } else {
                                    showDialog("Your school has not activated this function.");
                                }
                            } else {
                                showDialog("Your school has not activated this function.");
                            }
                        } else {
                            showDialog("Your school has not activated this function.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // On a failed read the progress dialog is closed here directly, and no
                        // message dialog follows.
                        System.out.println("Failed to get signup forms. " + error.getMessage());
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
    }

    /**
     * Closes any progress dialog that is showing before the message appears; pd is null-checked
     * because only the private-lesson lookup creates it.
     */
    private void showDialog(String errMsg) {
        if (pd != null && pd.isShowing())
            pd.dismiss();

        // genericDialog is assigned before show(), so by the time a click reaches the listener the
        // field holds a dialog to dismiss.
        genericDialog = Commons.getMessageDialog(MainActivity.getInstance(), errMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }
}
