/*
 * Runs one signup screen for an event, where the user enters a name, chooses a price and answers
 * questions loaded from a Firebase Realtime Database, then queues each filled-in person for
 * checkout. Arguments supply the event, form and cost ids, and when returning from checkout also
 * the queued people and sub-total. getSignUpForms listens to the question list; each update
 * re-attaches the cost listener through getSignUpCost and rebuilds the input fields through
 * createQuestionFields, so the ed array always matches signUpFormList by index. Button clicks
 * validate those fields, turn them into a KarateMan through the static onAddPerson callback, and
 * hand the same Bundle back to EventSignupCheckoutFragment.
 */
package com.alderen.signupevent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.EventSignupActivity;
import com.alderen.R;
import com.alderen.adapter.CostAdapter;
import com.alderen.adapter.SignUpPendingAdapter;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.Cost;
import com.alderen.model.KarateMan;
import com.alderen.model.SignUpForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class EventSignupFragment extends Fragment implements View.OnClickListener {

    private TextView tvNext, tvAddPerson, tvCancel;
    private LinearLayout llQuestion;
    private PrefManager prefManager;
    private CostAdapter costAdapter;
    private String priceTitle;
    private TextView tvSignupCost, tvSignUpTotal;
    private JSONArray person;
    private Bundle b;
    /**
     * The date picker's last chosen year, month and day, shared by every date field on the screen;
     * a year of 0 means nothing has been picked yet, and all three start at 0 as int fields.
     */
    private int mYear, mMonth, mDay = 0;
    private LinearLayoutManager llm;
    private RecyclerView rvSignupList, rvPendingSignup, rvSignUpCostList;
    private SignUpPendingAdapter adapter;
    /**
     * Questions of type SignUpForm sorted by their order value; index i here matches ed[i] once
     * createQuestionFields has run.
     */
    private List signUpFormList = new ArrayList<>();
    /**
     * Cost rows read from the event's sign_up_cost node, shown by costAdapter.
     */
    private List signUpCostList = new ArrayList<>();
    /**
     * Price of the cost row last tapped, stored with priceTitle and copied into each new
     * KarateMan.
     */
    private double amount;
    private boolean isToFillForm = false;
    Dialog dialog;

    private EditText etEventName;

    String SIGNUP_COST;
    String SIGN_UP_FORM;

    /**
     * Static, so it is replaced every time initView runs and calls go to the latest fragment
     * instance's list and views.
     */
    public static OnAddPerson onAddPerson;
    ArrayList<KarateMan> pendingList;

    /**
     * Sum of the queued people's amounts as last computed by updateSubTotal, passed on to checkout
     * under "sub_total".
     */
    Double subTotal = 0.0;
    String EVENT_ID;

    /**
     * Kept so onDestroyView and getSignUpCost can detach the same listeners they attached.
     */
    private DatabaseReference formConn, costConn;
    private ValueEventListener formListener, costListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, so the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_event_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All lookups and listeners are set up here, after the view exists, because initView uses
        // findViewById on it.
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each connection is assigned together with its listener, so a non-null listener means the
        // matching reference is set too.
        if (formListener != null) formConn.removeEventListener(formListener);
        if (costListener != null) costConn.removeEventListener(costListener);
    }

    /**
     * Reads the arguments, builds the pending-person list and the cost list, and wires their click
     * callbacks. The arguments come from the caller on first open, or back from checkout carrying
     * "person", "amount" and "sub_total".
     */
    private void initView(View view) {
        prefManager = PrefManager.getInstance(EventSignupActivity.getInstance());
        pendingList = new ArrayList<>();
        llm = new LinearLayoutManager(getActivity());
        tvCancel = view.findViewById(R.id.tv_cancel_signup);
        tvNext = view.findViewById(R.id.tv_sign_up_next);
        tvAddPerson = view.findViewById(R.id.tv_add_person);
        tvSignUpTotal = view.findViewById(R.id.tv_sign_up_total);
        rvSignupList = view.findViewById(R.id.rv_signup_list);

        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvAddPerson.setOnClickListener(this);

        b = getArguments();
        if (b != null) {
            isToFillForm = b.getBoolean("is_to_fill_form");
            // When returning to fill the form again, the person whose name matches the saved
            // "name" preference gives back their price title and is taken out of the loaded list.
            if (isToFillForm) {
                amount = b.getDouble("amount");
                pendingList = b.getParcelableArrayList("person");
                for (int i = 0; i < pendingList.size(); i++) {
                    if (pendingList.get(i).getKarateName().equals(prefManager.getString("name"))) {
                        priceTitle = pendingList.get(i).getPriceTitle();
                        pendingList.remove(i);
                    }
                }
            }
            EVENT_ID = b.getString("EVENT_ID");
            SIGNUP_COST = b.getString("EVENT_SIGNUP_COST");
            SIGN_UP_FORM = b.getString("SIGN_UP_FORM");

            System.out.println("EVENT_ID: " + EVENT_ID);
            System.out.println("SIGNUP COST: " + SIGNUP_COST);
            System.out.println("SIGN UP FORM: " + SIGN_UP_FORM);
            // Only started when arguments exist, since SIGN_UP_FORM and EVENT_ID come from them.
            getSignUpForms();

        }

        // The list is replaced with an empty one here; only the "sub_total" branch below loads the
        // queued people back from the arguments.
        pendingList = new ArrayList<>();
        // The callback uses rvPendingSignup and adapter, which are assigned a few lines further
        // down; it only runs later, from a click.
        onAddPerson = new OnAddPerson() {
            @Override
            public void onPersonAdded(KarateMan karateMan) {
                System.out.println("KARATEMAN: " + karateMan.toString());
                pendingList.add(karateMan);
                rvPendingSignup.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                updateSubTotal();
            }
        };

        tvAddPerson = view.findViewById(R.id.tv_add_person);
        rvPendingSignup = view.findViewById(R.id.rv_pending_list);
        rvPendingSignup.setLayoutManager(llm);

        // "sub_total" is only put into the Bundle by moveToNextPage or addMoreStudents before
        // switching to checkout, so its presence means the user came back with people already
        // queued.
        if (b != null && b.containsKey("sub_total")) {
            pendingList = b.getParcelableArrayList("person");
            subTotal = b.getDouble("sub_total");
            adapter = new SignUpPendingAdapter(getActivity(), pendingList);
            // Recomputes and shows the total from the restored list, so the stored "sub_total"
            // value is overwritten right away.
            updateSubTotal();
        } else {
            adapter = new SignUpPendingAdapter(getActivity(), pendingList);
        }
        adapter.SetOnItemClickListener(new SignUpPendingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, KarateMan karateMan) {

            }

            @Override
            public void onItemDeleteClick(View view, int position, KarateMan karateMan) {
                // The row is taken out of the backing list first, so the notify calls and
                // updateSubTotal see the new size.
                pendingList.remove(position);
                rvPendingSignup.removeView(rvPendingSignup.getLayoutManager().findViewByPosition(position));
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, pendingList.size());
                adapter.notifyDataSetChanged();
                updateSubTotal();
            }
        });
        rvPendingSignup.setAdapter(adapter);
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        // The scale adapter wraps the alpha adapter, which wraps the real one; this last
        // setAdapter call replaces the plain one set just above.
        rvPendingSignup.setAdapter(scaleAdapter);

        llQuestion = view.findViewById(R.id.llQuestion);
        etEventName = view.findViewById(R.id.et_event_signup_name);
        rvSignUpCostList = view.findViewById(R.id.rv_signup_cost_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvSignUpCostList.setLayoutManager(layoutManager);
        // Shares signUpCostList with getSignUpCost, which fills it and calls notifyDataSetChanged
        // on this adapter.
        costAdapter = new CostAdapter(getActivity(), signUpCostList, "", R.layout.item_sign_up_cost);
        rvSignUpCostList.setAdapter(costAdapter);
        AlphaInAnimationAdapter alphaAdapter2 = new AlphaInAnimationAdapter(costAdapter);
        ScaleInAnimationAdapter scaleAdapter2 = new ScaleInAnimationAdapter(alphaAdapter2);
        rvSignUpCostList.setAdapter(scaleAdapter2);
        costAdapter.notifyDataSetChanged();
        // Lets the adapter mark the price the returning person had chosen.
        if (priceTitle != null) costAdapter.setPriceTitle(priceTitle);
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String priceTitle, double amount) {
                // The callback's parameters shadow the fields, so the fields are assigned through
                // EventSignupFragment.this; later validation reads these values.
                EventSignupFragment.this.priceTitle = priceTitle;
                EventSignupFragment.this.amount = amount;
            }
        });

        // Only when refilling the form is the last saved name put back into the name box.
        if (prefManager.contains("name") && isToFillForm) {
            etEventName.setText(prefManager.getString("name"));
        }
    }

    /**
     * Listens to sign_up_forms/<SIGN_UP_FORM>/questions, so every change on the server rebuilds
     * the list, the cost listener and the question fields.
     */
    private void getSignUpForms() {
        formConn = AppController.getFBDatabaseReference().child("sign_up_forms").child(SIGN_UP_FORM).child("questions");
        formListener = formConn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first, because onDataChange always gets the full set of questions, not
                // only what changed.
                signUpFormList.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String key = data.getKey();
                    // Each question needs an integer "order" child: the value is cast to Long and
                    // unboxed, which throws for a missing or non-integer value.
                    long order = (long) data.child("order").getValue();
                    String question = data.child("question").getValue(String.class);
                    String type = data.child("type").getValue(String.class);
                    String format = "";
                    // "format" is optional and stays an empty string when absent.
                    if (data.hasChild("format")) {
                        format = (String) data.child("format").getValue();
                    }
                    SignUpForm signUpForm = new SignUpForm(key, order, question, type, format);
                    signUpFormList.add(signUpForm);
                }

                // Sort the list by order
                Collections.sort(signUpFormList, new Comparator<SignUpForm>() {
                    @Override
                    public int compare(SignUpForm form, SignUpForm t1) {
                        // Ascending by order, so a question with order 1 comes before one with
                        // order 3 in the screen and in ed.
                        return ((Long) form.getOrder()).compareTo(t1.getOrder());
                    }
                });

                // The cost listener is attached from inside the form listener; getSignUpCost
                // removes the one an earlier update attached.
                getSignUpCost();
                // Each call replaces the fields in llQuestion with a new set, and ed with them.
                createQuestionFields();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to get signup forms. " + databaseError.getMessage());
            }
        });
    }

    /**
     * Reads events/<EVENT_ID>/sign_up_cost and refills the cost list on each change.
     */
    private void getSignUpCost() {
        // Called again on every form update, so the earlier listener is detached before a new one
        // is added and only one stays active.
        if (costListener != null) costConn.removeEventListener(costListener);
        costConn = AppController.getFBDatabaseReference().child("events").child(EVENT_ID).child("sign_up_cost");
        costListener = costConn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                signUpCostList.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String priceTitle = data.child("price_title").getValue(String.class);
                    // Amounts stored as whole numbers come back as Long and others as Double; any
                    // other type, such as text, leaves the amount at 0.0. For example a stored 25
                    // becomes 25.0.
                    double amount = Double.valueOf("0.00");
                    if (data.child("amount").getValue() instanceof Long) {
                        amount = Double.valueOf(data.child("amount").getValue(Long.class));
                    } else if (data.child("amount").getValue() instanceof Double) {
                        amount = data.child("amount").getValue(Double.class);
                    }

                    Cost cost = new Cost(priceTitle, amount);
                    signUpCostList.add(cost);
                }
                costAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to get signup forms. " + databaseError.getMessage());
            }
        });
    }

    /**
     * Rebuilds subTotal from the queued people each time rather than adding to it, so removals and
     * additions both come out right.
     */
    private void updateSubTotal() {
        subTotal = 0.0;

        // With two or more people the sum is shown, for example amounts 40.0 and 25.5 give
        // "SUB-TOTAL: $65.50".
        if (pendingList.size() >= 2) {
            for (int i = 0; i < pendingList.size(); i++) {
                KarateMan km = pendingList.get(i);
                subTotal = subTotal + km.getAmount();
            }

            tvSignUpTotal.setText("SUB-TOTAL: $" + String.format("%.2f", subTotal));
        } else if (pendingList.size() == 1) {
            // A single person keeps their amount in subTotal but no total line is shown.
            subTotal = pendingList.get(0).getAmount();
            tvSignUpTotal.setText("");
        } else {
            // An empty list leaves subTotal at 0.0 from the reset above.
            tvSignUpTotal.setText("");
        }
    }

    /**
     * One input per question, rebuilt by createQuestionFields and read by position in
     * moveToNextPage and addMoreStudents.
     */
    private EditText[] ed;

    /**
     * Rebuilds the question area from signUpFormList: one EditText plus a one-pixel divider per
     * question, with extra behaviour for "formatted_int" and "date" types.
     */
    private void createQuestionFields() {
        // Convert dp to pixels
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; at density 2.0, 10 dp gives
        // 20.5, which truncates to 20.
        int dpAsPixels = (int) (10 * scale + 0.5f);

        // Old fields are removed so repeated form updates do not stack up duplicate inputs.
        llQuestion.removeAllViews();
        ed = new EditText[signUpFormList.size()];

        for (int i = 0; i < signUpFormList.size(); i++) {
            ed[i] = new EditText(EventSignupActivity.getInstance());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
            params.setMargins(0, 0, 0, 0);
            ed[i].setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ed[i].setSingleLine();

            // A final copy of i is needed because the anonymous listeners below refer to it after
            // the loop has moved on.
            final int j = i;
            if (((SignUpForm) (signUpFormList.get(i))).getType().equals("formatted_int")) {
                ed[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Fourteen characters is the length of the full formatted shape "(ddd) ddd-dddd":
                // one bracket, three digits, bracket and space, three digits, a dash and four
                // digits. Validation later rejects anything shorter.
                int maxLength = 14;

                ed[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

                // All three callbacks are overridden without calling super, so only the formatting
                // written here runs on this field.
                ed[i].addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
                    private boolean backspacingFlag = false;
                    private boolean editedFlag = false;
                    private int cursorComplement;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Counts characters after the cursor before the edit, so the cursor can be
                        // put back the same distance from the end once the text is reformatted.
                        cursorComplement = s.length() - ed[j].getSelectionStart();
                        // Fewer characters inserted than replaced means a deletion, and formatting
                        // is skipped then so the user can delete brackets and dashes.
                        if (count > after) {
                            backspacingFlag = true;
                        } else {
                            backspacingFlag = false;
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Formatting starts from the digits alone, so earlier brackets, spaces and
                        // dashes are dropped and rebuilt.
                        String phone = s.toString().replaceAll("[^\\d]", "");

                        // setText below fires afterTextChanged again; editedFlag makes that nested
                        // call only reset the flag instead of formatting a second time.
                        if (!editedFlag) {
                            if (phone.length() >= 6 && !backspacingFlag) {
                                editedFlag = true;
                                // For example digits 1234567 become "(123) 456-7".
                                String ans = "(" + phone.substring(0, 3) + ") " +
                                        phone.substring(3, 6) + "-" + phone.substring(6);
                                ed[j].setText(ans);
                                ed[j].setSelection(ed[j].getText().length() -
                                        cursorComplement);
                            } else if (phone.length() >= 3 && !backspacingFlag) {
                                editedFlag = true;
                                // For example digits 1234 become "(123) 4".
                                String ans = "(" + phone.substring(0, 3) + ") " + phone.substring(3);
                                ed[j].setText(ans);
                                ed[j].setSelection(ed[j].getText().length() -
                                        cursorComplement);
                            }
                        } else {
                            editedFlag = false;
                        }
                    }
                });
            } else if (((SignUpForm) (signUpFormList.get(i))).getType().equals("date")) {
                // Not focusable, so a tap goes to the click listener and the keyboard never opens;
                // dates only come from the picker.
                ed[i].setFocusable(false);
                ed[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar c = Calendar.getInstance();
                        TimeZone tz = TimeZone.getDefault();
                        c.setTimeZone(tz);

                        // The first time, the picker opens at the year 2000 with today's month and
                        // day; after that it reopens at the last chosen date.
                        if (mYear == 0) {
                            mYear = 2000;
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);
                        }

                        // Launch Date Picker Dialog
                        DatePickerDialog dpd = new DatePickerDialog(EventSignupActivity.getInstance(),
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // Display Selected date in textbox
                                        String dateSelected = dayOfMonth + " " + (monthOfYear + 1) + " " + year;
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
                                        SimpleDateFormat displayFormatter = new SimpleDateFormat("MMMM dd, yyyy");
                                        TimeZone tz = TimeZone.getDefault();
                                        formatter.setTimeZone(tz);

                                        // If parsing fails the field falls back to the current
                                        // date and time.
                                        Date date = new Date();

                                        try {
                                            date = formatter.parse(dateSelected);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        mYear = year;
                                        mMonth = monthOfYear;
                                        mDay = dayOfMonth;

                                        // Shown in the long form, for example "March 05, 1999",
                                        // and that text is what gets saved as the answer.
                                        ed[j].setText(displayFormatter.format(date));
                                    }
                                }, mYear, mMonth, mDay);
                        dpd.show();
                    }
                });
            }
            // Refills each answer from preferences, where moveToNextPage and addMoreStudents saved
            // it under the question's key.
            if (prefManager.contains("name") && isToFillForm) {
                ed[i].setText(prefManager.getString(((SignUpForm) (signUpFormList.get(i))).getKey()));
            }
            ed[i].setHint(((SignUpForm) (signUpFormList.get(i))).getQuestion());
            ed[i].setHintTextColor(EventSignupActivity.getInstance().getResources().getColor(R.color.secondary_text));
            ed[i].setBackgroundColor(EventSignupActivity.getInstance().getResources().getColor(R.color.white_color));
            ed[i].setLayoutParams(params);
            ed[i].setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
            ed[i].setTextColor(EventSignupActivity.getInstance().getResources().getColor(R.color.primary_text));

            // One-pixel divider under each field, inset by the same 10 dp as the field padding.
            View view = new View(EventSignupActivity.getInstance());
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            viewParams.setMargins(dpAsPixels, 0, dpAsPixels, 0);
            view.setLayoutParams(viewParams);
            view.setBackgroundColor(EventSignupActivity.getInstance().getResources().getColor(R.color.secondary_text));

            llQuestion.addView(ed[i]);
            llQuestion.addView(view);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two checks run in order: with people queued, moveToNextPage adds the current
            // form if filled and goes on; with an empty queue, the form must pass validation in
            // addMoreStudents before checkout opens.
            case R.id.tv_sign_up_next:
                if (pendingList.size() > 0) {
                    moveToNextPage();
                }
                if (pendingList.size() == 0) {
                    addMoreStudents(false);
                }

                break;
            case R.id.tv_add_person:
                // Adds the person but stays on this screen for another entry.
                addMoreStudents(true);
                break;
            case R.id.tv_cancel_signup:
                // Cancel closes the whole signup activity, not only this fragment.
                EventSignupActivity.getInstance().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the form as one more person when anything was typed, then always moves to checkout with
     * the Bundle; it writes into b, so the fragment must have been created with arguments.
     */
    private void moveToNextPage() {
        String name, dob, phone, other;
        name = "";
        dob = "";
        phone = "";
        other = "";
        name = etEventName.getText().toString();

        // If several questions share a type, the later one wins, as each just overwrites the
        // variable; these values only decide whether the form is blank.
        for (int i = 0; i < signUpFormList.size(); i++) {
            if (((SignUpForm) (signUpFormList.get(i))).getType().equals("date")) {
                dob = ed[i].getText().toString();
            } else if (((SignUpForm) (signUpFormList.get(i))).getType().equals("formatted_int")) {
                phone = ed[i].getText().toString();
            } else {
                other = ed[i].getText().toString();
            }
        }

        // A fully blank form skips validation and adding, and checkout opens with the people
        // already queued.
        if (!(name.equals("") && dob.equals("") && phone.equals("") && other.equals(""))) {
            if (TextUtils.isEmpty(name)) {
                etEventName.setError("Name cannot be blank");
                return;
            }

            // A price has to be chosen, either by tapping a cost row or restored in initView.
            if (TextUtils.isEmpty(priceTitle)) {
                dialog = Commons.getMessageDialog(EventSignupActivity.getInstance(), getString(R.string.please_select_price), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }

            KarateMan karateMan = new KarateMan();
            // Stops at the first empty or short answer; answers for fields before it have already
            // been saved to preferences by then.
            for (int i = 0; i < signUpFormList.size(); i++) {
                if (TextUtils.isEmpty(ed[i].getText().toString())) {
                    // An empty date field gets a dialog instead of an inline error, since the
                    // field cannot take focus.
                    if (((SignUpForm) (signUpFormList.get(i))).getType().equals("date")) {
                        dialog = Commons.getMessageDialog(getActivity(), "Birthday cannot be blank", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    ed[i].setError(((SignUpForm) (signUpFormList.get(i))).getQuestion() + " cannot be blank");
                    ed[i].requestFocus();
                    return;
                } else if (((SignUpForm) (signUpFormList.get(i))).getType().equals("formatted_int")) {
                    // With the 14-character limit and the automatic formatting, only a full "(ddd)
                    // ddd-dddd" number passes this check.
                    if (ed[i].length() < 14) {
                        ed[i].setError("Invalid phone number");
                        ed[i].requestFocus();
                        return;
                    }
                }
                try {
                    ed[i].setError(null);
                    karateMan.addAnswer(((SignUpForm) (signUpFormList.get(i))).getKey(), ed[i].getText().toString());

                    // Saves the name and each answer so they can be refilled when is_to_fill_form
                    // is set later.
                    prefManager.save("name", name);
                    prefManager.save(((SignUpForm) (signUpFormList.get(i))).getKey(), ed[i].getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                karateMan.setKarateName(name);
                karateMan.setPriceTitle(priceTitle);
                karateMan.setAmount(amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Goes through the static callback, which queues the person and refreshes the list and
            // total.
            onAddPerson.onPersonAdded(karateMan);
            // Marks the Bundle so that returning from checkout refills the form from preferences.
            b.putBoolean("is_to_fill_form", true);

            // Clears the inputs so the same person is not queued twice.
            etEventName.setText("");
            for (int i = 0; i < signUpFormList.size(); i++) {
                ed[i].setText("");
            }
        }


        b.putDouble("amount", amount);
        b.putString("EVENT_ID", EVENT_ID);
        b.putDouble("sub_total", subTotal);
        b.putParcelableArrayList("person", pendingList);
        // Passes the same Bundle on, so the ids and queued people come back if checkout returns to
        // this screen.
        EventSignupActivity.getInstance()._fragmentManager.switchTo(EventSignupCheckoutFragment.class, b, 0, 0);
    }

    /**
     * Validates the form, queues one person and clears the inputs; with isLeftInScreen false it
     * then goes to checkout, otherwise it stays and marks the form as not to be refilled.
     */
    private void addMoreStudents(boolean isLeftInScreen) {
        String name;
        name = etEventName.getText().toString();

        // Unlike moveToNextPage there is no blank-form bypass, so the name is always required.
        if (TextUtils.isEmpty(name)) {
            etEventName.setError("Name cannot be blank");
            return;
        }

        if (TextUtils.isEmpty(priceTitle)) {
            dialog = Commons.getMessageDialog(EventSignupActivity.getInstance(), getString(R.string.please_select_price), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }

        KarateMan karateMan = new KarateMan();

        for (int i = 0; i < signUpFormList.size(); i++) {
            if (TextUtils.isEmpty(ed[i].getText().toString())) {
                if (((SignUpForm) (signUpFormList.get(i))).getType().equals("date")) {
                    dialog = Commons.getMessageDialog(getActivity(), "Birthday cannot be blank", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                ed[i].setError(((SignUpForm) (signUpFormList.get(i))).getQuestion() + " cannot be blank");
                ed[i].requestFocus();
                return;
            } else if (((SignUpForm) (signUpFormList.get(i))).getType().equals("formatted_int")) {
                if (ed[i].length() < 14) {
                    ed[i].setError("Invalid phone number");
                    ed[i].requestFocus();
                    return;
                }
            }
            try {
                ed[i].setError(null);
                karateMan.addAnswer(((SignUpForm) (signUpFormList.get(i))).getKey(), ed[i].getText().toString());

                prefManager.save("name", name);
                prefManager.save(((SignUpForm) (signUpFormList.get(i))).getKey(), ed[i].getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            karateMan.setKarateName(name);
            karateMan.setPriceTitle(priceTitle);
            karateMan.setAmount(amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onAddPerson.onPersonAdded(karateMan);

        // The total passed on is already updated, because onPersonAdded called updateSubTotal just
        // above.
        if (!isLeftInScreen) {
            b.putBoolean("is_to_fill_form", true);
            b.putDouble("amount", amount);
            b.putString("EVENT_ID", EVENT_ID);
            b.putDouble("sub_total", subTotal);
            b.putParcelableArrayList("person", pendingList);
            EventSignupActivity.getInstance()._fragmentManager.switchTo(EventSignupCheckoutFragment.class, b, 0, 0);
        } else b.putBoolean("is_to_fill_form", false);

        etEventName.setText("");
        for (int i = 0; i < signUpFormList.size(); i++) {
            ed[i].setText("");
        }
    }

    /**
     * Callback that moveToNextPage and addMoreStudents use to queue a finished person into
     * pendingList.
     */
    public interface OnAddPerson {
        void onPersonAdded(KarateMan karateMan);
    }
}
