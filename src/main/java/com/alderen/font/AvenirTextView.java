/*
 * Sets a TextView's typeface from an integer face code taken from the avenirTypeface XML
 * attribute, from the public setter, or from the static lookup that both of them use. All three
 * constructors skip this setup in the layout editor and otherwise hand their attributes to
 * parseAttributes. The font is read from the app assets on the first request and kept in a static
 * field, so every instance and every caller shares one Typeface object.
 */
package com.alderen.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alderen.R;

public class AvenirTextView extends TextView {

    public static class Avenir {
        public static final int AVENIR_ROMAN = 0;


        /**
         * Process-wide cache for face code 0. It stays null until the first lookup of that code.
         */
        private static Typeface sAvenirRoman;


    }

    public AvenirTextView(Context context) {
        super(context);

        // In the layout editor the asset font is never loaded, so the view keeps its default
        // typeface.
        if (isInEditMode()) {
            return;
        }

        parseAttributes(null);
    }

    public AvenirTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    public AvenirTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        int typefaceValue = Avenir.AVENIR_ROMAN;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AvenirTextView);
            // A missing attribute falls back to the Roman face.
            typefaceValue = a.getInt(R.styleable.AvenirTextView_avenirTypeface, Avenir.AVENIR_ROMAN);
            a.recycle();
        }
        setTypeface(getAvenir(typefaceValue));
    }

    public void setAvanirTypeface(int typefaceValue) {
        setTypeface(getAvenir(typefaceValue));
    }

    private Typeface getAvenir(int typefaceValue) {
        return getAvenir(getContext(), typefaceValue);
    }

    public static Typeface getAvenir(Context context, int typefaceValue) {

        switch (typefaceValue) {
            case Avenir.AVENIR_ROMAN:
                // The font is loaded once, and later calls return the same object whatever Context
                // they pass.
                if (Avenir.sAvenirRoman == null) {
                    Avenir.sAvenirRoman = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Roman.otf");
                }

                return Avenir.sAvenirRoman;

            // For example, code 5 requested before any code 0 lookup returns null.
            default:
                // Other values only reuse an already loaded typeface
                return Avenir.sAvenirRoman;
        }
    }

}
