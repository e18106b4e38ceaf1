/*
 * Gives a TextView the receipt font when it is built outside the layout editor, or later through
 * setReceiptTypeface. The face code comes from the receiptTypeface attribute when one is present,
 * and defaults to 0 otherwise. getReceiptFont is static and loads the font file from assets only
 * on first use. It then keeps the result in a static field, so all views and direct callers share
 * one Typeface.
 */
package com.alderen.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alderen.R;

public class ReceiptTextView extends TextView {

    public static class ReceiptFont {
        public static final int RECEIPT_FONT_REGULAR = 0;


        /**
         * Shared across every instance. It is null until code 0 is first looked up.
         */
        private static Typeface sReceiptFontRegular;

    }

    public ReceiptTextView(Context context) {
        super(context);

        // Skipped in the layout editor, so no asset is opened there and the default typeface
        // remains.
        if (isInEditMode()) {
            return;
        }

        parseAttributes(null);
    }

    public ReceiptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    public ReceiptTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        int typefaceValue = ReceiptFont.RECEIPT_FONT_REGULAR;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ReceiptTextView);
            // A missing attribute leaves the code at 0, the regular face.
            typefaceValue = a.getInt(R.styleable.ReceiptTextView_receiptTypeface, ReceiptFont.RECEIPT_FONT_REGULAR);
            // The value is copied into an int before the TypedArray is recycled, because reading
            // it afterwards is not allowed.
            a.recycle();
        }
        setTypeface(getReceiptFont(typefaceValue));
    }

    public void setReceiptTypeface(int typefaceValue) {
        setTypeface(getReceiptFont(typefaceValue));
    }

    private Typeface getReceiptFont(int typefaceValue) {
        return getReceiptFont(getContext(), typefaceValue);
    }

    public static Typeface getReceiptFont(Context context, int typefaceValue) {

        switch (typefaceValue) {
            case ReceiptFont.RECEIPT_FONT_REGULAR:
                if (ReceiptFont.sReceiptFontRegular == null) {
                    ReceiptFont.sReceiptFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Fake_receipt_font.ttf");
                }

                return ReceiptFont.sReceiptFontRegular;

            // An unknown code such as 2 returns null if no regular lookup has run yet.
            default:
                // Other values only reuse an already loaded typeface
                return ReceiptFont.sReceiptFontRegular;
        }
    }

}
