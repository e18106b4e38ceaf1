/*
 * Checks the fee arithmetic, field validation and step handling of the lesson and birthday
 * reservation flows under Robolectric. Before each test, Reservations.reset seeds the North Dojo
 * with a 5.00 flat fee. lesson and party build the activity from a settings object passed as an
 * extra, then jump straight to the wanted fragment through _fragmentManager.switchTo, with the
 * chosen price in the arguments. checkout builds a lesson's checkout step on top of lesson, with a
 * given school fee and Stripe's fee.
 */
package com.alderen;

import static com.alderen.Reservations.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.alderen.birthdayreservation.BirthdayCheckoutFragment;
import com.alderen.birthdayreservation.BirthdayStudentDetailsFragment;
import com.alderen.model.Birthday;
import com.alderen.model.BirthdaySettings;
import com.alderen.model.Cost;
import com.alderen.model.DojoFee;
import com.alderen.model.PrivateLesson;
import com.alderen.model.PrivateLessonSettings;
import com.alderen.privatelesson.LessonCheckoutFragment;
import com.alderen.privatelesson.LessonStudentDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReservationRulesTest {

    @Before
    public void setUp() throws Exception {
        Reservations.reset("{'dollar_amount': 5, 'percentage': 0}");
    }

    /** A lesson's checkout for this price, with the school's fee and Stripe's 0.30 + 2.9%. */
    private static PrivateLessonActivity checkout(double amount, double flatFee, double percentFee) {
        PrivateLessonSettings settings = new PrivateLessonSettings();
        settings.setLessonSettingFee(new DojoFee(flatFee, percentFee));
        settings.setStripeFee(new DojoFee(0.3, 2.9));
        return lesson(amount, settings, LessonCheckoutFragment.class);
    }

    /** A lesson's reservation at this step, for this price and these settings. */
    private static PrivateLessonActivity lesson(double amount, PrivateLessonSettings settings, Class<? extends Fragment> step) {
        // Apart from the fees set by checkout, only an empty price list and a description are
        // filled in; the chosen cost travels in the fragment arguments instead.
        settings.setLessonPrices(new ArrayList<>());
        settings.setDescription("Lessons");
        PrivateLesson lesson = new PrivateLesson();
        lesson.setCost(new Cost("Hour", amount));
        // The settings go in twice: in the intent extra for the activity and in the arguments for
        // the fragment.
        PrivateLessonActivity activity = Robolectric.buildActivity(PrivateLessonActivity.class,
                new Intent().putExtra("PRIVATE_LESSON_SETTINGS", settings)).setup().get();
        Bundle args = new Bundle();
        args.putParcelable("PRIVATE_LESSON_INFO", lesson);
        args.putParcelable("PRIVATE_LESSON_SETTINGS", settings);
        // Jumps to the requested step directly, skipping the earlier screens, then idles before
        // the caller reads the views.
        activity._fragmentManager.switchTo(step, args, 0, 0);
        AppHarness.idle();
        return activity;
    }

    @Test
    public void theFeeIsTheFlatFeeElseThePercentagePlusStripesGrossUpRoundedUpToTheCent() {
        // (100 + 0.30) / 0.971 + 5 = 108.2956; the flat fee wins over the percentage
        PrivateLessonActivity flat = checkout(100, 5, 10);
        // The fee is the total less the price: 108.30 - 100 = 8.30.
        assertEquals("$8.30", text(flat, R.id.tv_convenience_fee));
        assertEquals("$108.30", text(flat, R.id.tv_total));
        // (50 + 0.30) / 0.971 + 10% of 50 = 56.8023
        PrivateLessonActivity percent = checkout(50, 0, 10);
        // With no flat fee the percentage applies: 56.81 - 50 leaves a fee of 6.81.
        assertEquals("$6.81", text(percent, R.id.tv_convenience_fee));
        assertEquals("$56.81", text(percent, R.id.tv_total));
        // Stripe's share alone: 51.8023 is charged as 51.81, never short of a fraction of a cent
        PrivateLessonActivity none = checkout(50, 0, 0);
        // Only Stripe's gross-up remains: 51.81 - 50 leaves a fee of 1.81.
        assertEquals("$1.81", text(none, R.id.tv_convenience_fee));
        assertEquals("$51.81", text(none, R.id.tv_total));
        // (96.80 + 0.30) / 0.971 + 10% of 96.80 is 109.68 to the cent, for a lesson as for a party
        assertEquals("$109.68", text(checkout(96.8, 0, 10), R.id.tv_total));
        // 97.10 / 0.971 is exactly 100.00, so 100 + 9.68 lands on a whole cent and 109.68 is
        // expected; the party's checkout, given the same 10% fee through BirthdaySettings, must
        // show the same total.
        BirthdaySettings settings = new BirthdaySettings();
        settings.setBirthdaySettingFee(new DojoFee(0.0, 10.0));
        settings.setStripeFee(new DojoFee(0.3, 2.9));
        assertEquals("$109.68", text(party(96.8, settings, BirthdayCheckoutFragment.class), R.id.tv_total));
    }

    @Test
    public void withoutACardCheckoutAsksForAPaymentMethodAndSendsNothing() throws Exception {
        // A 30.00 lesson with a 5.00 flat fee.
        PrivateLessonActivity lesson = checkout(30, 5, 0);
        // The checkout's wait ends once the customer (with no card) is retrieved.
        AppHarness.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Only the email is typed, and no card is picked before Submit.
        Reservations.type(lesson, R.id.et_email, "parent@example.com");
        AppHarness.tap(lesson, "Submit");

        // Submit stops at a dialog asking for a payment method, the card label still reads Select
        // card, and nothing is written under resources_data.
        assertNotNull(AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Please select a payment method."));
        assertEquals("Select card", text(lesson, R.id.tv_payment_card));
        assertNull(AppHarness.value("resources_data"));
    }

    @Test
    public void aStudentDetailLeftEmptyKeepsTheStep() {
        // The party opens straight at the student details step, with default settings.
        BirthdayPartyReservationActivity party = party(19.99, new BirthdaySettings(), BirthdayStudentDetailsFragment.class);
        // details fills every field but the guest count, so that one stays empty.
        Reservations.details(party);

        // Next must set the guest error and leave the current fragment on the details step.
        AppHarness.tap(party, "Next");

        assertEquals("Number of Guest is required.", ((EditText) party.findViewById(R.id.etNoGuest)).getError().toString());
        assertEquals(BirthdayStudentDetailsFragment.class.getName(), party._fragmentManager.getCurrentFragment());
    }

    /** A party's reservation at this step, for this price and these settings. */
    private static BirthdayPartyReservationActivity party(double amount, BirthdaySettings settings, Class<? extends Fragment> step) {
        settings.setDescription("Parties");
        BirthdayPartyReservationActivity party = Robolectric.buildActivity(BirthdayPartyReservationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BirthdayPartyReservationActivity.class)
                        .putExtra("BIRTHDAY_SETTINGS", settings)).setup().get();
        Birthday birthday = new Birthday();
        birthday.setCost(new Cost("Small party", amount));
        Bundle args = new Bundle();
        args.putParcelable("BIRTHDAY_INFO", birthday);
        args.putParcelable("BIRTHDAY_SETTINGS", settings);
        party._fragmentManager.switchTo(step, args, 0, 0);
        AppHarness.idle();
        return party;
    }

    @Test
    public void feesChangedAfterCheckoutOpenedDoNotOpenItAgain() {
        // The party goes to checkout with 12 guests and back; below, the lesson does the same,
        // first checking that it reached checkout.
        BirthdayPartyReservationActivity party = party(19.99, new BirthdaySettings(), BirthdayStudentDetailsFragment.class);
        Reservations.details(party);
        Reservations.type(party, R.id.etNoGuest, "12");
        AppHarness.tap(party, "Next");
        AppHarness.tap(party, "Back");
        PrivateLessonActivity activity = lesson(30, new PrivateLessonSettings(), LessonStudentDetailsFragment.class);
        Reservations.details(activity);
        AppHarness.tap(activity, "Next");
        assertEquals(LessonCheckoutFragment.class.getName(), activity._fragmentManager.getCurrentFragment());
        AppHarness.tap(activity, "Back");

        // Back on the details of both, the dojo changes its fee: neither opens checkout by itself
        AppController.getFBDatabaseReference().child("resource_settings/dollar_amount").setValue(6L);
        AppHarness.idle();
        assertEquals(BirthdayStudentDetailsFragment.class.getName(), party._fragmentManager.getCurrentFragment());
        assertEquals(LessonStudentDetailsFragment.class.getName(), activity._fragmentManager.getCurrentFragment());
    }
}
