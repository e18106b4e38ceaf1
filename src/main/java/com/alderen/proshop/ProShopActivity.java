/*
 * Runs the pro shop screen. A ProShopFragManager switches a fragment container between the items,
 * cart and history fragments, and a sliding panel lets the user attach students to the selected
 * item. Fragments reach the activity through the static instance and the static onShopItemSelected
 * callback. An item click opens the panel, loads that item's attached students from
 * AppController's local store, and drops already-attached students from the created-student list.
 * Picking or deleting a student updates the store and the cart badge, then reports the new count
 * through onUpdateQtyCallback, so onSetAddQty must be called first. Fee settings from two database
 * nodes are merged into a bundle that is passed to the shop and cart fragments.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.adapter.ProShopCreateStudentAdapter;
import com.alderen.adapter.ProShopStudentAdapter;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopOrder;
import com.alderen.model.ProShopSettings;
import com.alderen.model.ProShopStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pro Shop screen
 */
public class ProShopActivity extends AppCompatActivity implements
        View.OnClickListener, ProShopCreateStudentAdapter.ClickStudent {
    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed activity.
     * That instance serves as the Context for Picasso, PrefManager and the slide animations.
     */
    private static ProShopActivity _instance;
    /**
     * Static so fragments can call it without holding the activity. It is assigned in onCreate and
     * stays null until onCreate has run.
     */
    public static OnProShopItemClick onShopItemSelected;
    /**
     * Called from the database completion callback once a new student has been pushed. It appends
     * the student to createdProShopStudentList and rebuilds that list's adapter.
     */
    public static onCreatedStudent onCreatedStudent;
    /**
     * Field initializer, so it runs before onCreate with this activity as the context.
     */
    private PrefManager preference = PrefManager.getInstance(this);
    /**
     * Collects every student picked in onClickStudent. Nothing in this class reads it back.
     */
    private List<ProShopStudent> addedProShopStudentList = new ArrayList<>();
    /**
     * Students stored for this device token that are not attached to the shown item.
     * fetchProShopStudents replaces the list object, so the adapter must be rebuilt after each
     * reload to point at the new list.
     */
    private List<ProShopStudent> createdProShopStudentList = new ArrayList<>();
    /**
     * Students attached to the currently shown item. It is reloaded from the local store by item
     * id, token and schoolId.
     */
    private List<ProShopStudent> displayStudentInItemList = new ArrayList<>();
    private List<ProShopOrder> proShopOrders = null;
    private List<ProShopItems> proShopItems = new ArrayList<>();
    public static ProShopFragManager _proShopManager;
    /**
     * itemName, itemDesc, itemPrice and itemID hold the last clicked item. They are copied onto a
     * student when it is picked and stay null until an item is clicked.
     */
    private String itemName;
    private String itemDesc;
    private String itemPrice;
    private String itemID;
    private String schoolId;
    private TextView tvBackToItems;
    private TextView tvCart;
    private TextView tvShop;
    private ImageView ivBackToItems;
    private ImageView ivItemImage;
    private ImageView ivShopGray;
    private ImageView ivCartPink;
    private ImageView ivCartGray;
    private ImageView ivShopPink;
    private TextView tvCartBadge;
    private TextView tvDone;
    private TextView tvItemTitle;
    private TextView tvItemDesc;
    private LinearLayout llAddStudent;
    private LinearLayout llDragView;
    private LinearLayout llSlideLayout;
    private LinearLayout llSlideStudent;
    private LinearLayout llCreateStudent;
    private LinearLayout llCart;
    private LinearLayout llShop;
    private LinearLayout llToolbar;
    private LinearLayout llBottomNav;
    private ProShopStudentAdapter studentAdapter;
    private RecyclerView rvProshopStudent;
    private RecyclerView rvCreatedStudent;
    private Toolbar toolbar;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ProShopCreateStudentAdapter adapter;
    private ProShopStudent proShopStudent;
    static Animation anim;
    private Dialog dialogCreateStudent;
    /**
     * Whole-number values read from proshop_settings. They are cast through Long, so a node
     * holding no value or a non-integer value throws inside the listener.
     */
    private long settingDollarAmount;
    private long settingPercentage;
    private DatabaseReference settingsRef;
    private ValueEventListener settingsListener;
    /**
     * Reference and listener for the stripe_fee node. They are replaced each time proshop_settings
     * changes and removed in onDestroy.
     */
    private DatabaseReference stripeFeeRef;
    private ValueEventListener stripeFeeListener;
    /**
     * Device token read once when the activity is constructed. The student and cart queries below
     * are keyed by it.
     */
    private String token = FirebaseInstanceId.getInstance().getToken();
    public OnUpdateQty onUpdateQtyCallback;
    /**
     * Shared bundle handed to the shop and cart fragments. The fee listener puts
     * "pro_shop_setting" into it, so a fragment switched to before that listener fires gets the
     * bundle without the setting.
     */
    private Bundle b = new Bundle();

    /**
     * Registers the callback that onClickStudent and onDeleteStudent call without a null check, so
     * it must be set before either runs.
     */
    public void onSetAddQty(OnUpdateQty onUpdateQtyCallback) {
        this.onUpdateQtyCallback = onUpdateQtyCallback;
    }

    public ProShopActivity() {
        _instance = this;
    }

    public static ProShopActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_shop);
        // School id from preferences. It filters the item-student queries and the cart badge
        // count.
        schoolId = preference.getString("com.alderen.jjTKD.SAVED_SCHOOL");
        // get settings and stripe fees
        getProShopSettingFeeAndStripeFee();

        // views initialization
        llToolbar = (LinearLayout) findViewById(R.id.ll_toolbar_holder);
        llBottomNav = (LinearLayout) findViewById(R.id.ll_bottom_nav);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_proshop_back);
        TextView tvBack = (TextView) findViewById(R.id.tv_proshop_back);
        TextView tvHistory = (TextView) findViewById(R.id.tv_pro_shop_history);
        ivShopGray = (ImageView) findViewById(R.id.iv_shop_gray);
        ivCartGray = (ImageView) findViewById(R.id.iv_cart_gray);
        ivShopPink = (ImageView) findViewById(R.id.iv_shop_pink);
        ivCartPink = (ImageView) findViewById(R.id.iv_cart_pink);
        llCart = (LinearLayout) findViewById(R.id.ll_cart);
        llShop = (LinearLayout) findViewById(R.id.ll_shop);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvCart = (TextView) findViewById(R.id.tv_cart);
        tvCartBadge = (TextView) findViewById(R.id.tv_cart_badge);

        // Must follow both the findViewById for tvCartBadge and the schoolId read, because the
        // badge count queries the store by token and schoolId.
        setCartBadgeNumber();

        // click listener
        llCart.setOnClickListener(this);
        llShop.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvHistory.setOnClickListener(this);

        llSlideLayout = (LinearLayout) findViewById(R.id.ll_slide_layout);
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        llDragView = (LinearLayout) slidingUpPanelLayout.findViewById(R.id.dragView);
        llAddStudent = (LinearLayout) slidingUpPanelLayout.findViewById(R.id.ll_add_student);
        rvProshopStudent = (RecyclerView) slidingUpPanelLayout.findViewById(R.id.rv_pro_shop_student);

        llSlideStudent = (LinearLayout) findViewById(R.id.ll_slide_student);
        // Both panel parts start hidden. An item click shows the drag view, and the add-student
        // button shows the created-student list.
        llDragView.setVisibility(View.GONE);
        llSlideStudent.setVisibility(View.GONE);
        llCreateStudent = (LinearLayout) llSlideStudent.findViewById(R.id.ll_create_student);
        rvCreatedStudent = (RecyclerView) llSlideStudent.findViewById(R.id.rv_created_students);
        tvBackToItems = (TextView) llSlideStudent.findViewById(R.id.tv_back_to_items);
        ivBackToItems = (ImageView) llSlideStudent.findViewById(R.id.iv_back_to_items);
        llCreateStudent.setOnClickListener(this);
        tvBackToItems.setOnClickListener(this);
        ivBackToItems.setOnClickListener(this);

        tvItemTitle = (TextView) llDragView.findViewById(R.id.tv_item_title);
        tvItemDesc = (TextView) llDragView.findViewById(R.id.tv_item_desc);
        ivItemImage = (ImageView) llDragView.findViewById(R.id.iv_item_image);
        tvDone = (TextView) llDragView.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        llAddStudent.setOnClickListener(this);

        // An anchor of 0 keeps the panel collapsed until an item click raises the anchor to 0.5.
        slidingUpPanelLayout.setAnchorPoint(0f);
        // Both slide callbacks are left empty, so panel movement triggers nothing here.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        // Taps on the dimmed area go to this handler, which does nothing.
        slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Loads this device's created students before any item is chosen. This only makes the
        // recycler visible; its adapter is set later by setProShopCreatedStudents.
        fetchProShopStudents();

        // callback for item click
        onShopItemSelected = new OnProShopItemClick() {
            @Override
            public void onShopItemClick(ProShopItem item) {
                // Reloads on every click so that students filtered out for a previously shown item
                // are listed again.
                fetchProShopStudents();
                itemID = item.getItem_id();
                itemName = item.getTitle();
                itemDesc = item.getDescription();
                itemPrice = item.getPrice();
                llSlideLayout.setVisibility(View.VISIBLE);
                llDragView.setVisibility(View.VISIBLE);
                tvItemTitle.setText(item.getTitle());
                tvItemDesc.setText(item.getDescription());
                // Picasso shows the placeholder drawable until the image URL loads, then draws the
                // image into ivItemImage.
                Picasso.with(getInstance()).load(item.getImageUrl())
                        .placeholder(R.drawable.ic_image_holder)
                        .into(ivItemImage);

                // Anchoring at 0.5 opens the panel halfway. Clearing the drag view and disabling
                // touch means the panel cannot be dragged, so tvDone is the way to close it.
                slidingUpPanelLayout.setAnchorPoint(0.5f);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                slidingUpPanelLayout.setDragView(null);
                slidingUpPanelLayout.setTouchEnabled(false);
                // get students added to this item
                displayStudentInItemList = AppController.getInstance().getDbAccess()
                        .getProShopItemWithStudents(token, itemID, schoolId);
                // remove created students already added to this item,
                // then hide the recycler if none are left
                if (createdProShopStudentList.size() > 0) {
                    // Removing at i and then decrementing i makes the next pass look at the
                    // element that shifted into that slot. Example: created [A,B,C] and item [B];
                    // at i=1, B is removed, i becomes 0 and then 1, which now holds C; the result
                    // is [A,C]. The break is needed because the element at i has changed.
                    for (int i = 0; i < createdProShopStudentList.size(); i++) {
                        for (int i1 = 0; i1 < displayStudentInItemList.size(); i1++) {
                            if (displayStudentInItemList.get(i1).getStudentId()
                                    .equals(createdProShopStudentList.get(i).getStudentId())) {
                                createdProShopStudentList.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    // The adapter is rebuilt only when created students remain. If the reloaded
                    // list was empty from the start, this whole branch is skipped.
                    if (createdProShopStudentList.size() == 0) {
                        rvCreatedStudent.setVisibility(View.GONE);
                    } else {
                        setProShopCreatedStudents();
                    }
                }
                // Shows or hides the attached-students recycler, using the list just loaded for
                // this item.
                displayStudentInItem();
            }
        };

        // interface for created student
        onCreatedStudent = new onCreatedStudent() {
            @Override
            public void onCreatedStudent(ProShopStudent student) {
                // adding student to the list
                createdProShopStudentList.add(student);
                // Forces the recycler visible, because it may have been hidden when the list last
                // became empty.
                rvCreatedStudent.setVisibility(View.VISIBLE);
                setProShopCreatedStudents();
            }
        };

        // Static so fragments can switch screens. R.id.pro_shop_container is the container it
        // fills.
        _proShopManager = new ProShopFragManager(this, R.id.pro_shop_container);
        // load the first screen
        _proShopManager.switchTo(ProShopItemsFragment.class, null, 0, 0);
    }

    /**
     * Builds a new adapter over the current list object and passes this activity as the receiver
     * of student clicks. It must be called again after createdProShopStudentList is reassigned, or
     * the adapter keeps showing the old list.
     */
    private void setProShopCreatedStudents() {
        adapter = new ProShopCreateStudentAdapter(createdProShopStudentList, this);
        rvCreatedStudent.setLayoutManager(new LinearLayoutManager(this));
        rvCreatedStudent.setAdapter(adapter);
    }

    /**
     * Replaces the created-student list with the stored students for this token. It can only make
     * the recycler visible; an empty result leaves the visibility unchanged.
     */
    private void fetchProShopStudents() {
        // get students for the current device token
        createdProShopStudentList = AppController.getInstance().getDbAccess().getProShoStudents(token);
        if (createdProShopStudentList.size() > 0)
            rvCreatedStudent.setVisibility(View.VISIBLE);
    }

    // get students for item
    private void displayStudentInItem() {
        // The list must already be loaded for the current item. A non-empty list gets a fresh
        // adapter through setStudentItemsList.
        if (displayStudentInItemList.size() > 0) {
            rvProshopStudent.setVisibility(View.VISIBLE);
            setStudentItemsList();
        } else {
            rvProshopStudent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the checkout fragment held by the manager, whatever the
        // request code.
        ProShopCheckoutFragment proShopCheckoutFragment = (ProShopCheckoutFragment) _proShopManager.getFragment(ProShopCheckoutFragment.class);
        proShopCheckoutFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the top bar and the bottom navigation together; showToolbar restores both.
     */
    public void hideToolbar() {
        llToolbar.setVisibility(View.GONE);
        llBottomNav.setVisibility(View.GONE);
    }

    public void showToolbar() {
        llToolbar.setVisibility(View.VISIBLE);
        llBottomNav.setVisibility(View.VISIBLE);
    }

    /**
     * view click listeners
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The shop and cart tabs swap the pink and gray icon pairs so only the active tab shows
        // pink, then switch fragments with the shared bundle b.
        switch (view.getId()) {

            case R.id.tv_proshop_back:
            case R.id.iv_proshop_back:
                // Writes the same two flags as onBackPressed before finishing, so both exit paths
                // leave the preferences in the same state.
                PrefManager.getInstance(getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
                PrefManager.getInstance(getInstance()).save("IS_APP_OPEN", true);
                finish();
                break;

            case R.id.tv_pro_shop_history:
                // Unlike the shop and cart tabs, history is opened without the settings bundle.
                _proShopManager.switchTo(ProShopHistoryFragment.class, null, 0, 0);
                break;

            case R.id.ll_shop:
                ivCartPink.setVisibility(View.GONE);
                ivShopGray.setVisibility(View.GONE);
                ivCartGray.setVisibility(View.VISIBLE);
                ivShopPink.setVisibility(View.VISIBLE);
                tvCart.setTextColor(getResources().getColor(R.color.secondary_text));
                tvShop.setTextColor(getResources().getColor(R.color.color_student_resources));
                _proShopManager.switchTo(ProShopItemsFragment.class, b, 0, 0);
                break;

            case R.id.ll_cart:
                ivCartPink.setVisibility(View.VISIBLE);
                ivShopGray.setVisibility(View.VISIBLE);
                ivCartGray.setVisibility(View.GONE);
                ivShopPink.setVisibility(View.GONE);
                tvCart.setTextColor(getResources().getColor(R.color.color_student_resources));
                tvShop.setTextColor(getResources().getColor(R.color.secondary_text));
                _proShopManager.switchTo(ProShopCartFragment.class, b, 0, 0);
                break;

            // Hides the whole panel area, collapses it and also hides the student list, so the
            // next item click starts from a closed state.
            case R.id.tv_done:
                llSlideLayout.setVisibility(View.GONE);
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                llDragView.setVisibility(View.GONE);
                llSlideStudent.setVisibility(View.GONE);
                break;
            // setFillAfter keeps the list at the animation's end position once the slide-in
            // finishes.
            case R.id.ll_add_student:
                llSlideStudent.setVisibility(View.VISIBLE);
                anim = AnimationUtils.loadAnimation(getInstance(), R.anim.slide_in_from_right);
                anim.setFillAfter(true);
                llSlideStudent.startAnimation(anim);
                break;

            case R.id.tv_back_to_items:
            case R.id.iv_back_to_items:
                animationSlideRight();
                break;

            // The first listener only dismisses the dialog; the second validates the fields and
            // creates the student.
            case R.id.ll_create_student:
                // creating popup dialog
                dialogCreateStudent = Commons.getStudentCreationDialog(getInstance(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogCreateStudent.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // creating student
                                EditText etFirstName = (EditText) dialogCreateStudent.findViewById(R.id.et_first_name);
                                EditText etLastName = (EditText) dialogCreateStudent.findViewById(R.id.et_last_name);
                                EditText etEmail = (EditText) dialogCreateStudent.findViewById(R.id.et_email);
                                EditText etPhone = (EditText) dialogCreateStudent.findViewById(R.id.et_phone);
                                EditText etBelt = (EditText) dialogCreateStudent.findViewById(R.id.et_belt);
                                String firstName = etFirstName.getText().toString();
                                String lastName = etLastName.getText().toString();
                                String email = etEmail.getText().toString();
                                String phone = etPhone.getText().toString();
                                String belt = etBelt.getText().toString();

                                // Checks run in order and stop at the first failure, which sets
                                // the error text and focus on that field. Emptiness is checked for
                                // all five fields before the email format. The phone needs at
                                // least 14 characters: "(555) 555-1234" has 14 and passes, while
                                // "555-1234" has 8 and fails.
                                if (TextUtils.isEmpty(firstName)) {
                                    etFirstName.setError("Firsname cannot be blank.");
                                    etFirstName.requestFocus();
                                } else if (TextUtils.isEmpty(lastName)) {
                                    etLastName.setError("Lastname cannot be blank.");
                                    etLastName.requestFocus();
                                } else if (TextUtils.isEmpty(email)) {
                                    etEmail.setError("Email cannot be blank.");
                                    etEmail.requestFocus();
                                } else if (TextUtils.isEmpty(phone)) {
                                    etPhone.setError("Phone cannot be blank.");
                                    etPhone.requestFocus();
                                } else if (TextUtils.isEmpty(belt)) {
                                    etBelt.setError("Belt cannot be blank.");
                                    etBelt.requestFocus();
                                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    etEmail.setError("Invalid Email.");
                                    etEmail.requestFocus();
                                } else if (phone.length() < 14) {
                                    etPhone.setError("Invalid Phone.");
                                    etPhone.requestFocus();
                                } else {
                                    proShopStudent = new ProShopStudent();
                                    proShopStudent.setFirstName(firstName);
                                    proShopStudent.setLastName(lastName);
                                    proShopStudent.setEmail(email);
                                    proShopStudent.setPhone(phone);
                                    proShopStudent.setBelt(belt);
                                    proShopStudent.setSchool_id(preference.getString("com.alderen.jjTKD.SAVED_SCHOOL"));
                                    // Every created student gets the same fixed organization id,
                                    // and the price starts at zero.
                                    proShopStudent.setOrganization_id("-LVzAorNznazqqE8PSO9");
                                    proShopStudent.setPrice(0.0);

                                    // push creates a new child key under students. The completion
                                    // callback takes that key from the reference as the student
                                    // id, then adds the student to the list and to the local
                                    // store.
                                    AppController.getFBDatabaseReference().child("students")
                                            .push().setValue(proShopStudent, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            // These fields are set after setValue was called, so
                                            // they reach the list and the local store but not the
                                            // value written under students.
                                            proShopStudent.setDeviceId(FirebaseInstanceId.getInstance().getToken());
                                            proShopStudent.setGearSize("XL");
                                            proShopStudent.setStudentId(databaseReference.getKey());
                                            onCreatedStudent.onCreatedStudent(proShopStudent);
                                            AppController.getInstance().getDbAccess().storeProShopStudent(proShopStudent);
                                        }
                                    });
                                    // Runs as soon as the write is started, so the dialog closes
                                    // before the completion callback fires.
                                    dialogCreateStudent.dismiss();
                                }
                            }
                        });
                dialogCreateStudent.show();
        }
    }

    /**
     * Visibility is set to GONE right after the slide-out starts, so the list is hidden as the
     * animation begins.
     */
    private void animationSlideRight() {
        anim = AnimationUtils.loadAnimation(getInstance(), R.anim.slide_to_right);
        anim.setFillAfter(true);
        llSlideStudent.startAnimation(anim);
        llSlideStudent.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Resets the sub-screen flag and marks the app as open before the default back handling
        // finishes the activity.
        PrefManager.getInstance(getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }

    /**
     * Interface for item click
     */
    public interface OnProShopItemClick {
        void onShopItemClick(ProShopItem item);
    }

    /**
     * Interface for student created click
     */
    public interface onCreatedStudent {
        void onCreatedStudent(ProShopStudent student);
    }

    /**
     * Both methods get an item holding only the item id and, as a quantity string, the number of
     * students now attached to it.
     */
    public interface OnUpdateQty {
        void onAddQty(ProShopItem item);

        void onDecrementQty(ProShopItem item);
    }

    /**
     * get dollar and stripe fee
     */
    private void getProShopSettingFeeAndStripeFee() {
        // The listener is kept so onDestroy can remove it. Each settings change also re-registers
        // the fee listener below.
        settingsRef = AppController.getFBDatabaseReference().child("proshop_settings");
        settingsListener = settingsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                settingDollarAmount = (Long) dataSnapshot.child("dollar_amount").getValue();
                settingPercentage = (Long) dataSnapshot.child("percentage").getValue();
                // A new stripe_fee listener is added every time the settings change; the previous
                // one is removed first.
                if (stripeFeeListener != null)
                    stripeFeeRef.removeEventListener(stripeFeeListener);
                stripeFeeRef = AppController.getFBDatabaseReference().child("stripe_fee");
                stripeFeeListener = stripeFeeRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot stripeDataSnapshot) {
                        // Fee values are cast to Double and combined with the setting fields as
                        // they stand when this listener fires. A settings change re-adds the
                        // listener, which fires again with the current fee data and the new
                        // settings.
                        Double stripeDollar = (Double) stripeDataSnapshot.child("dollar_amount").getValue();
                        Double stripePercent = (Double) stripeDataSnapshot.child("percentage").getValue();
                        ProShopSettings proShopSettings = new ProShopSettings();
                        proShopSettings.setSettingDollarAmount(settingDollarAmount);
                        proShopSettings.setSettingPercentage(settingPercentage);
                        proShopSettings.setStripeDollarAmount(stripeDollar);
                        proShopSettings.setStripePercentage(stripePercent);
                        b.putParcelable("pro_shop_setting", proShopSettings);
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
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed here. The fee listener is checked for null because it exists
        // only after proshop_settings has reported at least once.
        settingsRef.removeEventListener(settingsListener);
        if (stripeFeeListener != null)
            stripeFeeRef.removeEventListener(stripeFeeListener);
    }

    /**
     * Builds a new adapter over displayStudentInItemList. The adapter's listeners change the gear
     * size in place and handle removal of attached students.
     */
    private void setStudentItemsList() {
        // display students added to the item
        studentAdapter = new ProShopStudentAdapter(this, displayStudentInItemList);
        studentAdapter.setSizeSelectAndDeleteListeners(new ProShopStudentAdapter.OnSizeSelected() {
            @Override
            public void onGearSizeSelected(ProShopStudent student, String selectedSize, TextView tvSize) {
                // Updates the row text directly and writes the new size to the store for that
                // student and item pair.
                tvSize.setText(selectedSize);
                // update size
                AppController.getInstance().getDbAccess().updateItemSize(student.getStudentId(),
                        selectedSize, student.getProShopItemId());
            }

            @Override
            public void onDeleteStudent(ProShopStudent student, int index) {
                // delete student from the items
                displayStudentInItemList.remove(index);
                studentAdapter.notifyDataSetChanged();
                ProShopItem item = new ProShopItem();
                item.setItem_id(student.getProShopItemId());
                item.setQuantity(String.valueOf(displayStudentInItemList.size()));
                onUpdateQtyCallback.onDecrementQty(item);
                // add students to created students
                createdProShopStudentList.add(student);
                setProShopCreatedStudents();
                rvCreatedStudent.setVisibility(View.VISIBLE);
                // remove the stored item record for the student
                AppController.getInstance().getDbAccess()
                        .deleteProShopItemWithStudents(student.getStudentId(), student.getProShopItemId());

                if (displayStudentInItemList.size() == 0)
                    rvProshopStudent.setVisibility(View.GONE);

                // Recounts every stored item-student entry for this token and school across all
                // items. The badge is hidden at zero, otherwise it shows the count.
                List<ProShopStudent> storedStudentList = AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(token, schoolId);
                if (storedStudentList.size() == 0) {
                    tvCartBadge.setVisibility(View.GONE);
                } else {
                    tvCartBadge.setVisibility(View.VISIBLE);
                    tvCartBadge.setText(String.valueOf(storedStudentList.size()));
                }
            }
        });
        rvProshopStudent.setLayoutManager(new LinearLayoutManager(ProShopActivity.this));
        rvProshopStudent.setAdapter(studentAdapter);
    }

    /**
     * Shows the stored entry count when it is positive and hides the badge at zero. It never sets
     * the badge visible, so it relies on the layout's initial visibility.
     */
    private void setCartBadgeNumber() {
        List<ProShopStudent> storedStudentList = AppController.getInstance().getDbAccess()
                .getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), schoolId);
        if (storedStudentList.size() > 0) {
            tvCartBadge.setText(String.valueOf(storedStudentList.size()));
        } else {
            tvCartBadge.setVisibility(View.GONE);
        }
    }

    /**
     * When the student is selected
     */
    @Override
    public void onClickStudent(ProShopStudent student, int index) {
        // Copies the last clicked item's details onto the student, so an item must have been
        // clicked before a student is picked.
        student.setItemName(itemName);
        student.setItemDesc(itemDesc);
        // itemPrice is parsed from the text of the last clicked item; a missing price counts as 0
        // and a value that is not a number throws NumberFormatException here.
        student.setPrice(itemPrice == null ? 0 : Double.parseDouble(itemPrice));
        student.setProShopItemId(itemID);
        student.setSchool_id(preference.getString("com.alderen.jjTKD.SAVED_SCHOOL"));
        addedProShopStudentList.add(student);

        // The student is stored first and the item's list is then reloaded, so the reloaded list
        // includes the new entry.
        AppController.getInstance().getDbAccess().storeProShopItemWithStudents(student);
        displayStudentInItemList = AppController.getInstance().getDbAccess()
                .getProShopItemWithStudents(token, student.getProShopItemId(), schoolId);

        tvCartBadge.setVisibility(View.VISIBLE);
        // The badge counts all stored item-student entries for this token and school, not just
        // those for this item.
        tvCartBadge.setText(String.valueOf(AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(token, schoolId).size()));

        rvProshopStudent.setVisibility(View.VISIBLE);
        // index is the adapter position, which matches the list because the adapter was built over
        // this same list object; notifyDataSetChanged then redraws the shorter list.
        createdProShopStudentList.remove(index);
        if (createdProShopStudentList.size() == 0) {
            rvCreatedStudent.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();

        animationSlideRight();

        // The quantity is the count after adding. Example: with one student attached, picking
        // another sends "2" to onAddQty.
        ProShopItem item = new ProShopItem();
        item.setQuantity(String.valueOf(displayStudentInItemList.size()));
        item.setItem_id(itemID);
        onUpdateQtyCallback.onAddQty(item);

        // Rebuilds the attached-students adapter over the reloaded list.
        displayStudentInItem();
    }
}
