/*
 * Round-trips model objects through a Parcel and checks that their fields survive, including
 * nested persons with answers, nested fee objects and a fee left unset. throughParcel writes a
 * value, rewinds and rebuilds it with the class's CREATOR. Each assertion therefore checks an
 * object rebuilt from the parcel rather than the original instance.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.alderen.model.BirthdaySettings;
import com.alderen.model.DojoFee;
import com.alderen.model.KarateMan;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopSettings;
import com.alderen.model.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** What the screens hand on in their arguments comes back whole when Android saves and restores it. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding is needed: writing leaves the position at the end, and reading from there
        // would find no data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // Returns the parcel to Android's pool once the copy has been read.
        parcel.recycle();
        return back;
    }

    @Test
    public void receiptsPersonsAndFeeSettingsComeBackFromAParcel() throws Exception {
        KarateMan ann = new KarateMan();
        ann.setKarateName("Ann Lee");
        ann.setAmount(25.0);
        // A named answer on a person must survive inside the receipt's list of persons.
        ann.addAnswer("belt", "Yellow");
        Receipt receipt = new Receipt();
        receipt.setReceiptInvoice("1001");
        receipt.setPersons(Collections.singletonList(ann));
        receipt.setConvenienceFee(4.74);
        Receipt back = throughParcel(receipt, Receipt.CREATOR);
        assertEquals("1001", back.getReceiptInvoice());
        assertEquals(4.74, back.getConvenienceFee(), 0);
        assertEquals("Ann Lee", back.getPersons().get(0).getKarateName());
        assertEquals(25.0, back.getPersons().get(0).getAmount(), 0);
        assertEquals("Yellow", back.getPersons().get(0).getString("belt"));

        ProShopSettings shop = new ProShopSettings();
        shop.setStripePercentage(2.9);
        shop.setSettingDollarAmount(1);
        ProShopSettings shopBack = throughParcel(shop, ProShopSettings.CREATOR);
        assertEquals(2.9, shopBack.getStripePercentage(), 0);
        assertEquals(1, shopBack.getSettingDollarAmount());

        BirthdaySettings party = new BirthdaySettings();
        party.setBirthdaySettingFee(new DojoFee(5, 0));
        party.setStripeFee(new DojoFee(0.3, 2.9));
        BirthdaySettings partyBack = throughParcel(party, BirthdaySettings.CREATOR);
        // DojoFee is nested in BirthdaySettings, so both the settings and the fee objects must
        // write their fields.
        assertEquals(5, partyBack.getBirthdaySettingFee().getAmount(), 0);
        assertEquals(2.9, partyBack.getStripeFee().getPercentage(), 0);

        ProShopItems order = new ProShopItems();
        order.setItemId("1001");
        ProShopItems orderBack = throughParcel(order, ProShopItems.CREATOR);
        assertEquals("1001", orderBack.getItemId());
        // A fee that was never set comes back as null rather than zero.
        assertNull(orderBack.getConFee());
    }
}
