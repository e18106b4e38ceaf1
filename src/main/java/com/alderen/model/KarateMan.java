/*
 * Keeps a name, a price title and an amount both in its own fields and as entries of the
 * JSONObject it extends, plus any question-to-answer pairs added as further entries, so toString
 * yields one JSON object holding all of them. For parcelling, it writes the three fields and then
 * the whole JSON text, and CREATOR parses that text back into a fresh instance.
 */
package com.alderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class KarateMan extends JSONObject implements Parcelable{

    private String karateName;
    private String priceTitle;
    private Double amount;

    public KarateMan() {
    }

    public static final Creator<KarateMan> CREATOR = new Creator<KarateMan>() {
        @Override
        public KarateMan createFromParcel(Parcel in) {
            // Reads back what writeToParcel wrote: the fields, then every JSON entry.
            KarateMan karateMan = new KarateMan();
            karateMan.karateName = in.readString();
            karateMan.priceTitle = in.readString();
            // The presence byte comes first, and readDouble runs only when that byte is nonzero,
            // matching the write side.
            karateMan.amount = in.readByte() == 0 ? null : in.readDouble();
            try {
                JSONObject json = new JSONObject(in.readString());
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    karateMan.put(key, json.get(key));
                }
            } catch (JSONException e) {
                // A malformed JSON string is rethrown unchecked because createFromParcel cannot
                // declare JSONException.
                throw new RuntimeException(e);
            }
            return karateMan;
        }

        @Override
        public KarateMan[] newArray(int size) {
            return new KarateMan[size];
        }
    };

    public String getKarateName() {
        return karateName;
    }

    public void setKarateName(String karateName) throws JSONException {
        this.karateName = karateName;
        this.put("name",this.karateName);
    }

    public String getPriceTitle() {
        return priceTitle;
    }

    public void setPriceTitle(String priceTitle) throws JSONException {
        this.priceTitle = priceTitle;
        this.put("price_title",this.priceTitle);
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) throws JSONException {
        this.amount = amount;
        // JSONObject.put with a null value removes the key, so setAmount(null) leaves no amount
        // entry while the field becomes null.
        this.put("amount",this.amount);
    }

    public void addAnswer(String question, String answer) throws JSONException {

        // Any key is accepted, so a question named name, price_title or amount replaces that
        // setter's JSON entry without changing the field.
        this.put(question,answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.karateName);
        dest.writeString(this.priceTitle);
        if (amount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(amount);
        }
        // The JSON entries, answers included, go as one JSON string.
        dest.writeString(this.toString());
    }
}
