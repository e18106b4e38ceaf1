/*
 * Builds the app's custom dialogs and a few UI and network helpers as static methods. Each dialog
 * method inflates a layout, puts the caller's click listeners on views inside it, fills in text,
 * makes the dialog non-cancelable and gives its window a transparent background before returning
 * it unshown. The caller owns showing and dismissing the dialog. A click on a wired view runs only
 * the listener that was passed in. Other helpers fill an EditText from a date-and-time picker,
 * check connectivity and build a progress dialog.
 */
package com.alderen.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.R;
import com.alderen.model.Receipt;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Commons {

    /**
     * These are the values getPasswordDialog accepts as item_classification; each one picks a
     * header color and a continue-button background.
     */
    private static final int ANNOUNCEMENTS = 0;
    private static final int NEWS = 1;
    private static final int CLASS = 2;
    private static final int REQUIREMENTS = 3;
    private static final int STUDENT = 4;
    private static final int CONTACT = 5;
    private static final int APP_ACCESS = 6;

    /**
     * These shared static maps start out null; no method in this class assigns or reads them.
     */
    public static HashMap<String, String> socialUrl, features, myRsvp;

    /**
     * Builds an OK-only dialog titled "Message" that shows the given text. Back and outside taps
     * are turned off, so the dialog stays open until clickListener dismisses it.
     */
    public static Dialog getMessageDialog(Context context, String message, View.OnClickListener clickListener) {

        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context);
        // The view is inflated with a null parent because the builder attaches it, so layout
        // params on the layout's root are not applied.
        View message_view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        messageBuilder.setView(message_view).setCancelable(false);

        TextView ok = (TextView) message_view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(clickListener);

        TextView title = (TextView) message_view.findViewById(R.id.tv_dialog_message_title);
        title.setText("Message");

        TextView content = (TextView) message_view.findViewById(R.id.tv_dialog_message_content);
        content.setText(message);


        Dialog alertDialog = messageBuilder.create();
        // getWindow is non-null once create has run; the transparent background lets the layout's
        // own background show instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Builds a password prompt whose header and continue button are themed by item_classification.
     * closeClickListener goes on the close icon and clickListener on the continue button. A value
     * outside 0 to 6 matches no case and keeps the layout's default colors.
     */
    public static Dialog getPasswordDialog(Context context, int item_classification, View.OnClickListener clickListener, View.OnClickListener closeClickListener) {

        AlertDialog.Builder passwordBuilder = new AlertDialog.Builder(context);
        View password_view = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        passwordBuilder.setView(password_view).setCancelable(false);

        final LinearLayout upper_layout = (LinearLayout) password_view.findViewById(R.id.ll_dialog_upper);
        ImageView close = (ImageView) password_view.findViewById(R.id.iv_close);
        close.setOnClickListener(closeClickListener);

        Button continue_btn = (Button) password_view.findViewById(R.id.btn_continue);
        continue_btn.setOnClickListener(clickListener);

        EditText password = (EditText) password_view.findViewById(R.id.et_protected_password);

        // For example, NEWS (1) gives the events color and the news button background, while
        // APP_ACCESS (6) uses the secondary text color.
        switch (item_classification) {
            case ANNOUNCEMENTS:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_announcements));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_announcement));
                break;
            case NEWS:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_events));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_news));
                break;
            case CLASS:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_class_schedule));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_class));
                break;
            case REQUIREMENTS:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_requirement_video));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_videos));
                break;
            case STUDENT:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_school_handbook));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_student));
                break;
            case CONTACT:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.color_contact_us));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_contact));
                break;
            case APP_ACCESS:
                upper_layout.setBackgroundColor(context.getResources().getColor(R.color.secondary_text));
                continue_btn.setBackground(context.getResources().getDrawable(R.drawable.bg_continue_app_access));
                break;
        }


        Dialog alertDialog = passwordBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Builds an RSVP form with name, belt, phone, party size and comment fields plus a radio
     * group. Nothing here reads those fields, so their values stay in the views for the listeners
     * to fetch.
     */
    public static Dialog getRsvpDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener submitListener) {

        AlertDialog.Builder rsvpBuilder = new AlertDialog.Builder(context);
        View rsvp_view = LayoutInflater.from(context).inflate(R.layout.dialog_rsvp, null);
        rsvpBuilder.setView(rsvp_view).setCancelable(false);

        RadioGroup radioGroup = (RadioGroup) rsvp_view.findViewById(R.id.radio_rsvp);

        TextView title = (TextView) rsvp_view.findViewById(R.id.tv_rsvp_title);
        title.setText("RSVP");

        EditText first_name = (EditText) rsvp_view.findViewById(R.id.et_first_name);
        EditText last_name = (EditText) rsvp_view.findViewById(R.id.et_last_name);
        EditText belt = (EditText) rsvp_view.findViewById(R.id.et_belt);
        EditText phone = (EditText) rsvp_view.findViewById(R.id.et_phone);
        EditText how_many = (EditText) rsvp_view.findViewById(R.id.et_how_many);
        EditText comment = (EditText) rsvp_view.findViewById(R.id.et_comment);
        // Attaches the text watcher that BasicUtils builds for this same field; it runs on every
        // edit of the phone text.
        phone.addTextChangedListener(BasicUtils.defaultPhoneNumberFormattingTextWatcher(phone));

        Button cancel = (Button) rsvp_view.findViewById(R.id.btn_cancel_rsvp);
        Button submit = (Button) rsvp_view.findViewById(R.id.btn_submit_rsvp);

        cancel.setOnClickListener(cancelListener);
        submit.setOnClickListener(submitListener);

        Dialog alertDialog = rsvpBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Follows the same pattern for the new-student form. Here cancel and save are text views
     * rather than buttons, and the phone field gets the same watcher as the RSVP form.
     */
    public static Dialog getStudentCreationDialog(Context context, View.OnClickListener cancelCreateListener, View.OnClickListener saveCreateListener) {

        AlertDialog.Builder studentCreationBuilder = new AlertDialog.Builder(context);
        View student_creation_view = LayoutInflater.from(context).inflate(R.layout.dialog_pro_shop_create_student, null);
        studentCreationBuilder.setView(student_creation_view).setCancelable(false);

        TextView cancel = (TextView) student_creation_view.findViewById(R.id.tv_cancel);
        TextView save = (TextView) student_creation_view.findViewById(R.id.tv_save);

        EditText first_name = (EditText) student_creation_view.findViewById(R.id.et_first_name);
        EditText last_name = (EditText) student_creation_view.findViewById(R.id.et_last_name);
        EditText email = (EditText) student_creation_view.findViewById(R.id.et_email);
        EditText phone = (EditText) student_creation_view.findViewById(R.id.et_phone);
        EditText belt = (EditText) student_creation_view.findViewById(R.id.et_belt);
        phone.addTextChangedListener(BasicUtils.defaultPhoneNumberFormattingTextWatcher(phone));

        cancel.setOnClickListener(cancelCreateListener);
        save.setOnClickListener(saveCreateListener);

        Dialog alertDialog = studentCreationBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }


    /**
     * Works like getMessageDialog but uses its own layout, a fixed notifications title, and puts
     * the content in that layout's list text view.
     */
    public static Dialog getAllowPushDialog(Context context, String content, View.OnClickListener clickListener) {

        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context);
        View message_view = LayoutInflater.from(context).inflate(R.layout.dialog_notification_info, null);
        messageBuilder.setView(message_view).setCancelable(false);

        TextView ok = (TextView) message_view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(clickListener);

        TextView title = (TextView) message_view.findViewById(R.id.tv_dialog_message_title);
        title.setText("To Allow Notifications");

        TextView contentTv = (TextView) message_view.findViewById(R.id.tv_dialog_message_list);
        contentTv.setText(content);

        Dialog alertDialog = messageBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Asks for contact access; both choices go to the caller's listeners, and the dialog does
     * nothing by itself on either tap.
     */
    public static Dialog getPermissionDialog(Context context, View.OnClickListener grantPermissionListener, View.OnClickListener noThanksListener) {

        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(context);
        View permission_view = LayoutInflater.from(context).inflate(R.layout.dialog_request_permission, null);
        permissionBuilder.setView(permission_view).setCancelable(false);

        TextView grantPermissionTv = (TextView) permission_view.findViewById(R.id.tv_grant_permission);
        TextView noThanksTv = (TextView) permission_view.findViewById(R.id.tv_no_thanks);

        grantPermissionTv.setOnClickListener(grantPermissionListener);
        noThanksTv.setOnClickListener(noThanksListener);

        TextView permissionMessage = (TextView) permission_view.findViewById(R.id.tv_permission_message);
        // Joins five string resources with single spaces, placing the organization name twice
        // between the parts of the warning.
        permissionMessage.setText(context.getString(R.string.access_contact_warning) + " "
                + context.getString(R.string.organization_name) + " "
                + context.getString(R.string.access_contact_warning_desc_1) + " "
                + context.getString(R.string.organization_name) + " "
                + context.getString(R.string.access_contact_warning_desc_2));

        TextView noThanksMessage = (TextView) permission_view.findViewById(R.id.tv_no_thanks_message);
        // Joins the text the same way: the no-thanks text, the organization name, then its second
        // part.
        noThanksMessage.setText(context.getString(R.string.no_thanks_msg) + " "
                + context.getString(R.string.organization_name) + " "
                + context.getString(R.string.no_thanks_msg2));


        Dialog alertDialog = permissionBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Shows a receipt with the school, date, invoice, event, each attendee's name, the per-person
     * line, subtotal, fee and total. Amounts are formatted with %.2f in the default locale, so
     * some locales show a comma as the decimal mark.
     */
    public static Dialog getReceiptDialog(Context context, Receipt receipt, View.OnClickListener clickListener) {

        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context);
        View message_view = LayoutInflater.from(context).inflate(R.layout.dialog_receipt, null);
        messageBuilder.setView(message_view).setCancelable(false);

        // Only the Done button is wired; back and outside taps cannot close the receipt.
        Button ok = (Button) message_view.findViewById(R.id.btn_receipt_done);
        ok.setOnClickListener(clickListener);

        TextView school = (TextView) message_view.findViewById(R.id.tv_receipt_school);
        school.setText(receipt.getReceiptEventSchool());

        TextView date = (TextView) message_view.findViewById(R.id.tv_receipt_date);
        date.setText(receipt.getReceiptDate());

        TextView invoice_no = (TextView) message_view.findViewById(R.id.tv_receipt_invoice_no);
        invoice_no.setText(receipt.getReceiptInvoice());

        TextView event_name = (TextView) message_view.findViewById(R.id.tv_receipt_event_name);
        event_name.setText(receipt.getReceiptEventName());

        TextView attendees_number = (TextView) message_view.findViewById(R.id.tv_receipt_attendees);
        // For example, 12.5 per person with three names gives "$12.50 x 3 PERSON(s)"; the count is
        // the size of the attendee name list.
        attendees_number.setText(String.valueOf("$" +
                String.format("%.2f", receipt.getReceiptAmountPerPerson())) + " x "
                + String.valueOf(receipt.getReceiptAttendeeName().size()) +
                " PERSON(s)");

        // Each name is followed by a newline, so the text ends with one; an empty list gives an
        // empty string and a count of 0.
        String format = "";
        for (String attendees_name : receipt.getReceiptAttendeeName()) {
            format += attendees_name + "\n";
        }

        TextView attendees_name = (TextView) message_view.findViewById(R.id.tv_receipt_attendees_name);
        attendees_name.setText(format);

        // The subtotal is the per-person amount times the number of names, for example 12.5 x 3 =
        // 37.5, shown as $37.50.
        double sum_total = receipt.getReceiptAmountPerPerson() * receipt.getReceiptAttendeeName().size();
        TextView sum_total_person = (TextView) message_view.findViewById(R.id.tv_receipt_sum_person);
        sum_total_person.setText(String.valueOf("$" + String.format("%.2f", sum_total)));

        TextView convenience_fee = (TextView) message_view.findViewById(R.id.tv_receipt_convenience_fee);
        convenience_fee.setText(String.valueOf("$" + String.format("%.2f", receipt.getConvenienceFee())));

        // The total adds the fee to the subtotal, for example 37.5 + 1.25 = 38.75. The values are
        // doubles and are rounded only when %.2f formats them.
        double total_amount = sum_total + receipt.getConvenienceFee();
        TextView total_amount_view = (TextView) message_view.findViewById(R.id.tv_receipt_total_amount);
        total_amount_view.setText(String.valueOf("$" + String.format("%.2f", total_amount)));


        Dialog alertDialog = messageBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Opens a date-and-time picker seeded from the EditText and writes the chosen value back. Both
     * directions use dateFormat, so the field text must already be in that format for the picker
     * to start on it.
     */
    public static void showDateTimePicker(final EditText editText, Context context, final DateFormat dateFormat) {
        new SingleDateAndTimePickerDialog.Builder(context)
                .displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
                    @Override
                    public void onDisplayed(SingleDateAndTimePicker picker) {
                        try {
                            // Empty or unparseable text throws ParseException, which is only
                            // logged, and in that case no default date is set here.
                            picker.setDefaultDate(dateFormat.parse(editText.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .title("Select Date and Time")
                .mainColor(ContextCompat.getColor(context, R.color.color_student_resources))
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Replaces the whole field text with the formatted choice.
                        editText.setText(dateFormat.format(date));
                    }
                }).display();
    }

    /**
     * Returns true only when there is an active network and it reports connected.
     * getActiveNetworkInfo returns null when there is no network, and it needs the network-state
     * permission.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns an unshown, non-cancelable progress dialog with a fixed wait message; the caller
     * shows and dismisses it.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        return progressDialog;
    }

}
