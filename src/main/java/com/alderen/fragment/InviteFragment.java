/*
 * Builds an invite-a-friend form: it reads the saved school id, wires the views, then subscribes
 * to Firebase friend_settings rows to fill the intro and preview texts as HTML. It first queries
 * by school and falls back to a fixed organization id when no row matches. On send, the fields are
 * validated in order, copied into fields, and posted as a form by OkHttp on an AsyncTask worker
 * thread. The worker sets the shared success flag, which the UI-thread completion reads to choose
 * the result dialog. onDestroyView detaches whichever Firebase listeners were added.
 */
package com.alderen.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.InviteSettings;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.fragment.InviteFragment";

    private TextView tvToolbarTitle, tvIntro, tvPreview, tvBack;
    private EditText etSenderName, etRecipientFname, etRecipientLname, etRecipientEmail, etNotes;
    Button btnSend;
    ImageView ivBack;
    Dialog inviteMessage;

    /**
     * Read once in onCreateView; used both as the settings query filter and as the school_id form
     * field.
     */
    String school_id;
    /**
     * Filled by onClick just before send(), then read by post() on the worker thread.
     */
    private String senderName, reFirstName, reLastName, reEmail;
    /**
     * Starts empty so the note form field always has a non-null value.
     */
    private String notes = "";
    /**
     * Written by post() on the worker thread and read by onPostExecute on the UI thread. It
     * becomes true only when the server's JSON "success" value reads as "true".
     */
    boolean success = false;
    /**
     * Kept as fields so onDestroyView can remove exactly the listeners that getSettings added.
     */
    private Query schoolSettingsQuery, organizationSettingsQuery;
    private ValueEventListener schoolSettingsListener, organizationSettingsListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // Must run before initView, because initView ends by calling getSettings, which filters on
        // this id.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(MainActivity.getInstance().getResources().getString(R.string.invite_friend));
        tvIntro = (TextView) view.findViewById(R.id.tvIntro);
        tvPreview = (TextView) view.findViewById(R.id.tvPreview);
        etSenderName = (EditText) view.findViewById(R.id.etSenderName);
        etRecipientFname = (EditText) view.findViewById(R.id.etRecipientFname);
        etRecipientLname = (EditText) view.findViewById(R.id.etRecipientLname);
        etRecipientEmail = (EditText) view.findViewById(R.id.etRecipientEmail);
        etNotes = (EditText) view.findViewById(R.id.etNotes);
        btnSend = (Button) view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Called last because the Firebase callbacks write to tvIntro and tvPreview, so those must
        // already be assigned.
        getSettings();
    }

    private void getSettings() {
        final DatabaseReference ref = AppController.getFBDatabaseReference().child("friend_settings");
        // The listener stays registered until the view is destroyed, so every later change to the
        // matching friend_settings rows re-runs this callback and rewrites the intro and preview
        // texts.
        schoolSettingsQuery = ref.orderByChild("school_id").equalTo(school_id);
        schoolSettingsListener = schoolSettingsQuery.addValueEventListener(new ValueEventListener() {
            // One instance is shared by both callbacks. With several matching rows, each loop pass
            // overwrites intro and body, so only the last child iterated is shown.
            InviteSettings inviteSettings = new InviteSettings();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty result means no friend_settings row has this school_id.
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot shot : dataSnapshot.getChildren()) {
                        String intro = shot.child("student_intro").getValue(String.class);
                        String body = shot.child("body").getValue(String.class);

                        System.out.println("INTRO: " + intro);
                        System.out.println("BODY: " + body);
                        inviteSettings.setIntro(intro);
                        inviteSettings.setBody(body);
                    }

                    // API 24 and up use the flag overload. Older versions use the deprecated
                    // one-argument form, and both parse the stored strings as HTML.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvIntro.setText(Html.fromHtml(inviteSettings.getIntro(), Html.FROM_HTML_MODE_LEGACY));
                        tvPreview.setText(Html.fromHtml(inviteSettings.getBody(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        //noinspection deprecation
                        tvIntro.setText(Html.fromHtml(inviteSettings.getIntro()));
                        //noinspection deprecation
                        tvPreview.setText(Html.fromHtml(inviteSettings.getBody()));
                    }
                } else {
                    System.out.println("NO DATA BY SCHOOL ID");
                    // Runs only when no row matches the school; the fallback query looks up
                    // settings by the fixed organization id also sent in the invite form. Each
                    // empty school snapshot replaces the fallback listener of the one before.
                    if (organizationSettingsListener != null) {
                        organizationSettingsQuery.removeEventListener(organizationSettingsListener);
                    }
                    organizationSettingsQuery = ref.orderByChild("organization_id").equalTo("-LVzAorNznazqqE8PSO9");
                    organizationSettingsListener = organizationSettingsQuery.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An empty fallback result has no else branch, so the intro and
                            // preview keep whatever text they already had.
                            if (dataSnapshot.hasChildren()) {
                                for (DataSnapshot shot : dataSnapshot.getChildren()) {
                                    String intro = shot.child("student_intro").getValue(String.class);
                                    String body = shot.child("body").getValue(String.class);
                                    System.out.println("intro: " + intro);
                                    System.out.println("body: " + body);
                                    inviteSettings.setIntro(intro);
                                    inviteSettings.setBody(body);
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tvIntro.setText(Html.fromHtml(inviteSettings.getIntro(), Html.FROM_HTML_MODE_LEGACY));
                                    tvPreview.setText(Html.fromHtml(inviteSettings.getBody(), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    //noinspection deprecation
                                    tvIntro.setText(Html.fromHtml(inviteSettings.getIntro()));
                                    //noinspection deprecation
                                    tvPreview.setText(Html.fromHtml(inviteSettings.getBody()));
                                }

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // The error is only printed, and the views keep their current text.
                            System.out.println("Failed to read value." + databaseError.toException());
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The error is only printed, and the fallback query is not tried on failure.
                System.out.println("Failed to read value." + databaseError.toException());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                senderName = etSenderName.getText().toString();
                reFirstName = etRecipientFname.getText().toString();
                reLastName = etRecipientLname.getText().toString();
                reEmail = etRecipientEmail.getText().toString();
                // An empty notes field sends an empty string in the note form field.
                notes = (etNotes.getText().toString() != null && etNotes.getText().toString().length() != 0) ? etNotes.getText().toString() : "";

                // Checks stop at the first failure, so a click marks at most one field. For
                // example, an empty sender name together with an invalid email shows only the
                // sender error. send() runs only when every check passes.
                if (TextUtils.isEmpty(senderName)) {
                    etSenderName.setError("Your Name cannot be empty");
                } else if (TextUtils.isEmpty(reFirstName)) {
                    etRecipientFname.setError("First Name cannot be empty");
                } else if (TextUtils.isEmpty(reLastName)) {
                    etRecipientLname.setError("Last Name cannot be empty");
                } else if (TextUtils.isEmpty(reEmail)) {
                    etRecipientEmail.setError("Email cannot be empty");
                } else if (!isValidEmail(reEmail)) {
                    etRecipientEmail.setError("Invalid email address");
                } else {
                    send();
                }
                break;
            case R.id.iv_back:
            case R.id.tv_back:
                // Both the back arrow and the back text lead to the same switch to
                // StudentResourcesFragment.
                MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // schoolSettingsQuery is always assigned by getSettings during onCreateView. The
        // organization listener exists only if some school snapshot came back empty, hence the
        // null check.
        schoolSettingsQuery.removeEventListener(schoolSettingsListener);
        if (organizationSettingsListener != null) {
            organizationSettingsQuery.removeEventListener(organizationSettingsListener);
        }
    }

    /**
     * Null or empty input returns false before the pattern runs. matches() requires the whole
     * string to fit the email pattern, not just a substring.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void send() {
        // onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
        // thread. This lets post() make its blocking network call without freezing the UI.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(getActivity());
                // A non-cancelable dialog keeps the user from editing or resending until the
                // request finishes.
                pd.setCancelable(false);
                pd.setMessage("Sending Invitation...");
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                post();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                pd.dismiss();
                // Set only by post(). A failed call, a non-2xx response or unparsable JSON leave
                // the flag at whatever value it already held.
                if (success) {
                    inviteMessage = Commons.getMessageDialog(MainActivity.getInstance(), "Invitation Successfully Sent", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inviteMessage.dismiss();
                            // On success, dismissing the dialog also leaves the form. On failure,
                            // the user stays on the form to retry.
                            MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                        }
                    });
                } else {
                    inviteMessage = Commons.getMessageDialog(MainActivity.getInstance(), "Something went wrong. Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inviteMessage.dismiss();
                        }
                    });
                }
                inviteMessage.show();
            }
        }.execute();
    }

    private void post() {
        // Decides below whether the extra firebase form field is added.
        String firebaseProjectId = AppController.getInstance().getFirebaseProjectId();
        String url = "https://dojo-admin-prod.example/api/friend/invite";
        if ("Example Dojo".equals("EXAMPLE_DEV"))
            url = "https://dojo-admin-dev.example/api/friend/invite";

        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        // Field values come from the strings captured in onClick and from school_id. The
        // organization id is the same one the fallback settings query uses.
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("organization_id", "-LVzAorNznazqqE8PSO9")
                .add("school_id", school_id)
                .add("student_name", senderName)
                .add("first_name", reFirstName)
                .add("last_name", reLastName)
                .add("email", reEmail)
                .add("note", notes);
        // The firebase field with value 02 is added only for these two project ids. Any other id,
        // including null, sends the form without it.
        if ("dojo-app-prod-02".equals(firebaseProjectId) || "dojo-app-dev-02".equals(firebaseProjectId)) {
            formBodyBuilder.add("firebase", "02");
        }
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            // execute() is synchronous, which is why post() is only called from doInBackground.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // A response body can be read only once, so it is kept in res for both the log and
                // the parse.
                String res = response.body().string();
                System.out.println("RESPONSE RESULT: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString coerces the value to a string, so both a JSON boolean true and the
                    // string "true" count as success. A missing key throws JSONException and is
                    // caught below.
                    if (jsonObject.getString("success").equals("true")) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and success is left unchanged.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Network failures are only printed here. The AsyncTask then shows the dialog chosen
            // by the current success value.
            e.printStackTrace();
        }
    }
}
