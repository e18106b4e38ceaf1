/*
 * Shows a school's contacts and social-media links read from the Firebase Realtime Database, and
 * turns taps into phone calls, map directions, emails and link views. onCreateView reads the saved
 * school id, then initView binds the views and starts two listeners: one on the school's contact
 * node and one on its socials entries. Each school contact event clears the shared key map and the
 * list, then starts an organization-wide listener that appends contacts whose keys are not yet in
 * the map and installs a new adapter. Phone and map actions keep their target in fields so the
 * permission callback can finish them, and onDestroyView detaches the listeners.
 */
package com.alderen.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.adapter.ContactAdapter;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.Commons;
import com.alderen.helper.MapNavigationHelper;
import com.alderen.helper.PrefManager;
import com.alderen.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Acts as its own click listener for the back and social icons, and as the adapter's
 * ContactListener for address, phone and email taps on each row.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener, ContactAdapter.ContactListener {
    /**
     * Tag built from the fully qualified class name.
     */
    public static final String FRAG_TAG = ContactsFragment.class.getName();
    private TextView tvToolbarTitle;
    TextView tvBack;
    ImageView ivBack;
    private RecyclerView rv_contact_list;
    private ImageView ivFacebook, ivGoogle, ivInstagram, ivSnapchat, ivTwitter, ivWebsite;
    private TextView tvBuildVersion;
    private ContactAdapter contactAdapter;
    private List<Contact> contactList;
    /**
     * Maps contact key to contact. Both contact listeners share it, so a contact already listed
     * from the school query is not added a second time from the organization query.
     */
    private HashMap<String, Contact> hashContact;
    /**
     * latitudeHolder, longitudeHolder and contactNumber keep the last tapped contact's values
     * across a permission request, so onRequestPermissionsResult can retry with them.
     */
    private String latitudeHolder = "", longitudeHolder = "", contactNumber, school_id;
    /**
     * Each query is kept next to its listener because removeEventListener is called on the same
     * query the listener was added to.
     */
    private Query contactsQuery, organizationContactsQuery, socialsQuery;
    private ValueEventListener contactsListener, organizationContactsListener, socialsListener;
    Dialog genericDialog;
    /**
     * Request codes 100 and 200 tell the phone and location permission results apart in
     * onRequestPermissionsResult.
     */
    protected final int REQUEST_PERMISSION_CALL = 100;
    private final static int REQUEST_LOCATION = 200;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        tvToolbarTitle = (TextView) v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.contact_us));
        // Resets the stored KEY_CONTACT_US_COUNTER value to 0 each time this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save("com.alderen.jjTKD.KEY_CONTACT_US_COUNTER", 0);
        // The school id must be read before initView, since the contact query and the socials
        // query started there both filter on it.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");
        System.out.println("SCHOOL_ID: "+school_id);
        initView(v);
        return v;
    }


    /**
     * Binds the back and social icons to this fragment's onClick and sets a vertical list.
     * hashContact is created before initContacts because the contact listener clears and fills
     * that map.
     */
    private void initView(View v) {
        tvBack = (TextView) v.findViewById(R.id.tv_back);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ivWebsite = (ImageView) v.findViewById(R.id.iv_website);
        ivFacebook = (ImageView) v.findViewById(R.id.iv_facebook);
        ivGoogle = (ImageView) v.findViewById(R.id.iv_google);
        ivInstagram = (ImageView) v.findViewById(R.id.iv_instagram);
        ivSnapchat = (ImageView) v.findViewById(R.id.iv_snapchat);
        ivTwitter = (ImageView) v.findViewById(R.id.iv_twitter);

        ivWebsite.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivInstagram.setOnClickListener(this);
        ivSnapchat.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);

        rv_contact_list = (RecyclerView) v.findViewById(R.id.rv_contact_list);
        LinearLayoutManager llm = new LinearLayoutManager(MainActivity.getInstance());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_contact_list.setLayoutManager(llm);
        hashContact = new HashMap<>();
        initContacts();
        getSocialMediabySchool();
    }

    private void initContacts() {
        System.out.println("CONTACT ORG ID: -LVzAorNznazqqE8PSO9");
        // orderByKey().equalTo(school_id) matches only the child of contacts whose key is the
        // school id, so this part gives at most one contact.
        contactsQuery = AppController.getFBDatabaseReference().child("contacts")
                .orderByKey().equalTo(school_id);
        contactsListener = contactsQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Contact contact;
                        // The list and the key map start empty on every change event.
                        contactList = new ArrayList<>();
                        hashContact.clear();
                        // Each child becomes a Contact. Missing children read as null, except
                        // latitude, longitude and school_id, which fall back to empty strings.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String contactId = postSnapshot.getKey();
                            System.out.println("S-CONTACT ID: " + contactId);
                            String address = (String) postSnapshot.child("address").getValue();
                            String address_second = (String) postSnapshot.child("address_second").getValue();
                            String city = (String) postSnapshot.child("city").getValue();
                            String created_at = postSnapshot.child("created_at").getValue(String.class);
                            String email = postSnapshot.child("email").getValue(String.class);
                            // The empty defaults matter: onAddressClick treats an empty latitude
                            // or longitude as no map location.
                            String latitude = "", longitude = "";
                            if (postSnapshot.hasChild("latitude")) {
                                latitude = postSnapshot.child("latitude").getValue(String.class);
                            }
                            if (postSnapshot.hasChild("latitude")) {
                                longitude = postSnapshot.child("longitude").getValue(String.class);
                            }

                            // This local school_id shadows the field and holds the contact's own
                            // school_id child, or an empty string.
                            String school_id = "";
                            if(postSnapshot.hasChild("school_id")){
                                school_id = postSnapshot.child("school_id").getValue(String.class);
                            }

                            String location = postSnapshot.child("location").getValue(String.class);
                            String organization_id = postSnapshot.child("organization_id").getValue(String.class);
                            String phone = postSnapshot.child("phone").getValue(String.class);
                            String state = postSnapshot.child("state").getValue(String.class);
                            String updated_at = postSnapshot.child("updated_at").getValue(String.class);
                            String zip = postSnapshot.child("zip").getValue(String.class);
                            // Arguments follow the Contact constructor order, with school_id last.
                            contact = new Contact(contactId, address, address_second, city, created_at, email,
                                    latitude, longitude, location, organization_id, phone, state,
                                    updated_at, zip, school_id);
                            // Registering the key here lets the organization listener skip this
                            // contact later.
                            hashContact.put(contactId, contact);
                            contactList.add(contact);
                        }
                        contactList = contactList != null ? contactList : new ArrayList<Contact>();
                        // The organization query starts only after school data arrives, so school
                        // contacts come first. E.g. the school gives A and the organization gives
                        // A and B: A is skipped the second time, and the list reads A, B.
                        initContactsOrganization(contactList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }
                });
    }

    // Adds the organization-wide contacts that are not already listed for the school
    private void initContactsOrganization(final List<Contact> contacts) {
        // Each school event starts a new organization listener, so the one before it goes.
        if (organizationContactsListener != null) {
            // Each school event calls this method again. The previous organization listener is
            // detached so that only one of them appends to the shared list.
            organizationContactsQuery.removeEventListener(organizationContactsListener);
        }

        // Matches every contact whose organization_id child equals the fixed organization key, the
        // same key logged in initContacts.
        organizationContactsQuery = AppController.getFBDatabaseReference().child("contacts")
                .orderByChild("organization_id")
                .equalTo("-LVzAorNznazqqE8PSO9");
        organizationContactsListener = organizationContactsQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Contact contact;
                        // The loop appends to the field contactList, the list passed in, without
                        // clearing it. On a later firing of this listener every known key is
                        // skipped and only new keys are appended.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String contactId = postSnapshot.getKey();
                            System.out.println("O-CONTACT ID: " + contactId);
                            String address = (String) postSnapshot.child("address").getValue();
                            String address_second = (String) postSnapshot.child("address_second").getValue();
                            String city = (String) postSnapshot.child("city").getValue();
                            String created_at = postSnapshot.child("created_at").getValue(String.class);
                            String email = postSnapshot.child("email").getValue(String.class);
                            String latitude = "", longitude = "";
                            if (postSnapshot.hasChild("latitude")) {
                                latitude = postSnapshot.child("latitude").getValue(String.class);
                            }
                            if (postSnapshot.hasChild("latitude")) {
                                longitude = postSnapshot.child("longitude").getValue(String.class);
                            }

                            String school_id = "";
                            if(postSnapshot.hasChild("school_id")){
                                school_id = postSnapshot.child("school_id").getValue(String.class);
                            }

                            String location = postSnapshot.child("location").getValue(String.class);
                            String organization_id = postSnapshot.child("organization_id").getValue(String.class);
                            String phone = postSnapshot.child("phone").getValue(String.class);
                            String state = postSnapshot.child("state").getValue(String.class);
                            String updated_at = postSnapshot.child("updated_at").getValue(String.class);
                            String zip = postSnapshot.child("zip").getValue(String.class);
                            contact = new Contact(contactId, address, address_second, city, created_at, email,
                                    latitude, longitude, location, organization_id, phone, state,
                                    updated_at, zip, school_id);
                            // A key already added by the school query or an earlier firing is
                            // skipped, so each contact appears in the list once.
                            if (hashContact.containsKey(contactId)) {
                                System.out.println("Existing");
                            } else {
                                hashContact.put(contactId, contact);
                                contactList.add(contact);
                            }

                        }

                        // An adapter is installed only for a non-empty list. With no contacts the
                        // RecyclerView keeps whatever adapter it already had.
                        if (contactList.size() > 0) {
                            // getActivity() is the adapter's context, and ContactsFragment.this
                            // receives the row taps.
                            contactAdapter = new ContactAdapter(getActivity(), contactList, ContactsFragment.this);
                            // The contact adapter is wrapped in an alpha animation adapter, and
                            // that in a scale one, so rows fade and scale in as they appear.
                            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(contactAdapter);
                            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                            rv_contact_list.setAdapter(scaleAdapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back controls return to MainMenuFragment. Each social icon opens its URL from the shared
        // Commons.socialUrl map and does nothing when the map lacks that key.
        switch (v.getId()) {

            case R.id.iv_back:
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            case R.id.iv_facebook:
                if (Commons.socialUrl.containsKey("facebook")) {
                    initSocial(Commons.socialUrl.get("facebook"));
                }
                break;
            case R.id.iv_google:
                if (Commons.socialUrl.containsKey("google")) {
                    initSocial(Commons.socialUrl.get("google"));
                }
                break;
            case R.id.iv_instagram:
                if (Commons.socialUrl.containsKey("instagram")) {
                    initSocial(Commons.socialUrl.get("instagram"));
                }
                break;

            case R.id.iv_snapchat:
                if (Commons.socialUrl.containsKey("snapchat")) {
                    initSocial(Commons.socialUrl.get("snapchat"));
                }
                break;

            case R.id.iv_twitter:
                if (Commons.socialUrl.containsKey("twitter")) {
                    initSocial(Commons.socialUrl.get("twitter"));
                }
                break;

            case R.id.iv_website:
                if (Commons.socialUrl.containsKey("homepage")) {
                    initSocial(Commons.socialUrl.get("homepage"));
                }
                break;
        }
    }

    /**
     * A URI that no installed app can handle, such as a URL without a scheme, shows a message.
     */
    private void initSocial(String url) {
        // An ACTION_VIEW intent carrying the parsed URI lets the system pick an app that can view
        // it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            showInfoMessage(MainActivity.getInstance(), "Unable to open link.");
        }
    }

    /**
     * Reads the socials entries whose school_id matches. Each non-empty link is stored in the
     * static Commons.socialUrl under the key onClick looks up, and its icon is made visible.
     */
    private void getSocialMediabySchool() {
        // The map is created only when null and is not cleared here, so links stored earlier stay
        // available for keys this school does not set.
        Commons.socialUrl = Commons.socialUrl == null ? new HashMap<String, String>() : Commons.socialUrl;
        socialsQuery = AppController.getFBDatabaseReference().child("socials")
                .orderByChild("school_id")
                .equalTo(school_id);
        socialsListener = socialsQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Several entries can match. A later entry overwrites the keys an earlier
                        // one stored.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String facebook = "", google = "", instagram = "", twitter = "", snapchat = "", homePage = "";
                            if (postSnapshot.hasChild("homepage")) {
                                homePage = (String) postSnapshot.child("homepage").getValue();
                                // Empty values are skipped, so an icon is made visible only when a
                                // link is stored for it.
                                if (!TextUtils.isEmpty(homePage)) {
                                    Commons.socialUrl.put("homepage", homePage);
                                    ivWebsite.setVisibility(View.VISIBLE);
                                }

                            }
                            if (postSnapshot.hasChild("facebook")) {
                                facebook = (String) postSnapshot.child("facebook").getValue();
                                if (!TextUtils.isEmpty(facebook)) {
                                    Commons.socialUrl.put("facebook", facebook);
                                    ivFacebook.setVisibility(View.VISIBLE);
                                }

                            }
                            if (postSnapshot.hasChild("instagram")) {
                                instagram = (String) postSnapshot.child("instagram").getValue();
                                if (!TextUtils.isEmpty(instagram)) {
                                    Commons.socialUrl.put("instagram", instagram);
                                    ivInstagram.setVisibility(View.VISIBLE);
                                }
                            }
                            if (postSnapshot.hasChild("twitter")) {
                                twitter = (String) postSnapshot.child("twitter").getValue();
                                if (!TextUtils.isEmpty(twitter)) {
                                    Commons.socialUrl.put("twitter", twitter);
                                    ivTwitter.setVisibility(View.VISIBLE);
                                }
                            }
                            if (postSnapshot.hasChild("snapchat")) {
                                snapchat = (String) postSnapshot.child("snapchat").getValue();
                                if (!TextUtils.isEmpty(snapchat)) {
                                    Commons.socialUrl.put("snapchat", snapchat);
                                    ivSnapchat.setVisibility(View.VISIBLE);
                                }
                            }
                            if (postSnapshot.hasChild("google")) {
                                google = (String) postSnapshot.child("google").getValue();
                                if (!TextUtils.isEmpty(google)) {
                                    Commons.socialUrl.put("google", google);
                                    ivGoogle.setVisibility(View.VISIBLE);
                                }
                            }
                            // The log prints each link after the empty-string default, one per
                            // network, separated by tildes.
                            System.out.println("SOCIAL BY SCHOOL: " + facebook + " ~ " + homePage + " ~ " + instagram +
                                    " ~ " + twitter + " ~ " + google + " ~ " + snapchat);

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only logs. Icons stay as they were and no link is
                        // stored.
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }
                });

    }

    /**
     * Works like getSocialMediabySchool, filtered on the fixed organization key instead. Each
     * present value is stored and its icon shown without the emptiness check, and the listener is
     * not kept in a field.
     */
    private void getSocialMediabyOrganization() {
        Commons.socialUrl = Commons.socialUrl == null ? new HashMap<String, String>() : Commons.socialUrl;
        AppController.getFBDatabaseReference().child("socials")
                .orderByChild("organization_id")
                .equalTo("-LVzAorNznazqqE8PSO9")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String facebook = "", google = "", instagram = "", twitter = "", snapchat = "", homePage = "";
                            if (postSnapshot.hasChild("homepage")) {
                                homePage = (String) postSnapshot.child("homepage").getValue();
                                Commons.socialUrl.put("homepage", homePage);
                                ivWebsite.setVisibility(View.VISIBLE);
                            }
                            if (postSnapshot.hasChild("facebook")) {
                                facebook = (String) postSnapshot.child("facebook").getValue();
                                Commons.socialUrl.put("facebook", facebook);
                                ivFacebook.setVisibility(View.VISIBLE);
                            }
                            if (postSnapshot.hasChild("instagram")) {
                                instagram = (String) postSnapshot.child("instagram").getValue();
                                Commons.socialUrl.put("instagram", instagram);
                                ivInstagram.setVisibility(View.VISIBLE);
                            }
                            if (postSnapshot.hasChild("twitter")) {
                                twitter = (String) postSnapshot.child("twitter").getValue();
                                Commons.socialUrl.put("twitter", twitter);
                                ivTwitter.setVisibility(View.VISIBLE);
                            }
                            if (postSnapshot.hasChild("snapchat")) {
                                snapchat = (String) postSnapshot.child("snapchat").getValue();
                                Commons.socialUrl.put("snapchat", snapchat);
                                ivSnapchat.setVisibility(View.VISIBLE);
                            }
                            if (postSnapshot.hasChild("google")) {
                                google = (String) postSnapshot.child("google").getValue();
                                Commons.socialUrl.put("google", google);
                                ivGoogle.setVisibility(View.VISIBLE);
                            }
                            System.out.println("SOCIAL BY SCHOOL: " + facebook + " ~ " + homePage + " ~ " + instagram +
                                    " ~ " + twitter + " ~ " + google + " ~ " + snapchat);

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }
                });

    }

    /**
     * When BasicUtils.checkIfMarshmallowOrLater returns true, CALL_PHONE is checked at run time.
     * Without it, the permission is requested and the call is retried in
     * onRequestPermissionsResult. That retry dials the contactNumber field, not phoneNumber, so
     * callers set that field first, as onContactNumberClick does.
     */
    protected void call(String phoneNumber) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            final int res = ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.CALL_PHONE);
            if (res != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_PERMISSION_CALL);
            } else {
                BasicUtils.callPhoneIntent(MainActivity.getInstance(), phoneNumber);
            }
        } else {
            BasicUtils.callPhoneIntent(MainActivity.getInstance(), phoneNumber);
        }
    }

    /**
     * Only null is checked here. Empty strings are turned away earlier, in onAddressClick.
     */
    private void onNavigate(String latitude, String longitude) {
        if (latitude != null && longitude != null) {
            directionIntent(latitude, longitude);
        } else {
            showInfoMessage(MainActivity.getInstance(), "No Location Available");
        }
    }

    /**
     * Uses the same permission pattern as call, with ACCESS_FINE_LOCATION and code 200. Both
     * strings must parse as doubles: e.g. "40.5" and "-73.9" become LatLng(40.5, -73.9), the
     * destination. The start point is what MapNavigationHelper.getCurrLocation returns.
     */
    private void directionIntent(String latitude, String longitude) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            final int res = ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (res != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            } else {
                MapNavigationHelper.getDirectionIntent(MainActivity.getInstance(),
                        MapNavigationHelper.getCurrLocation(MainActivity.getInstance()),
                        new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
            }
        } else {
            MapNavigationHelper.getDirectionIntent(MainActivity.getInstance(),
                    MapNavigationHelper.getCurrLocation(MainActivity.getInstance()),
                    new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since each request asks for one permission. An empty
        // array, as for a cancelled request, or a denial does nothing. A grant retries with the
        // values held in fields.
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BasicUtils.callPhoneIntent(MainActivity.getInstance(), contactNumber);
                }
                break;

            case REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactsFragment.this.directionIntent(latitudeHolder, longitudeHolder);
                }
                break;
        }
    }

    @Override
    public void onAddressClick(Contact contact) {
        // Sets the IS_APP_OPEN preference to true, as the phone and email handlers also do.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        // The coordinates are stored in fields before the checks, so a location permission request
        // can resume with them.
        this.latitudeHolder = contact.getLatitude();
        this.longitudeHolder = contact.getLongitude();
        // Latitude and longitude are checked separately. Either one null or empty shows the same
        // message and stops before navigation.
        if (TextUtils.isEmpty(latitudeHolder)) {
            showInfoMessage(MainActivity.getInstance(), "Unable to get map location.");
            return;
        }

        if (TextUtils.isEmpty(longitudeHolder)) {
            showInfoMessage(MainActivity.getInstance(), "Unable to get map location.");
            return;
        }
        this.onNavigate(latitudeHolder, longitudeHolder);
    }

    @Override
    public void onContactNumberClick(Contact contact) {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        // Kept in a field because the call may wait for a permission result, and the callback
        // dials this value.
        contactNumber = contact.getPhone();
        this.call(contactNumber);
    }

    @Override
    public void onEmailClick(Contact contact) {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        // A null or empty email shows a message instead of starting the email intent.
        if (TextUtils.isEmpty(contact.getEmail())) {
            showInfoMessage(MainActivity.getInstance(), "Email not available");
            return;
        }
        // Passes the contact's address and the subject text "Contact Us" to the shared email
        // helper.
        BasicUtils.emailIntent(MainActivity.getInstance(), contact.getEmail(), "Contact Us");
    }

    /**
     * Each call builds and shows a new dialog. It is kept in a field so the anonymous click
     * listener can dismiss it.
     */
    private void showInfoMessage(Context context, String msg) {
        genericDialog = Commons.getMessageDialog(context, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listeners stops later database events from touching this destroyed layout.
        // The organization listener exists only once school data has arrived, hence its null
        // check. The other two are set in initView, so this relies on onCreateView having run.
        contactsQuery.removeEventListener(contactsListener);
        if (organizationContactsListener != null) {
            organizationContactsQuery.removeEventListener(organizationContactsListener);
        }
        socialsQuery.removeEventListener(socialsListener);
    }

}
