/*
 * Chooses between two condensed asset fonts by integer code, 0 or 1, for a TextView. The code
 * comes from the zurichTypeface attribute, the setter, or a direct static lookup. Each face is
 * loaded from assets on first request and cached in its own static field, so all instances reuse
 * the same objects. The default code when none is given is 1, not 0. Any unrecognised code also
 * resolves to the code 1 face.
 */
package com.alderen.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alderen.R;

public class ZurichTextView extends TextView {

    public static class Zurich {
        public static final int ZURICK_BT_EXTRA_CONDENSED = 1;
        public static final int ZURICK_BT_EXT_CON = 0;


        /**
         * Two separate caches, each null until its own code is first requested. Loading one face
         * does not load the other.
         */
        private static Typeface sZurichBtExtCon;
        private static Typeface sZurichBtExtraCondensed;

    }

    public ZurichTextView(Context context) {
        super(context);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(null);
    }

    public ZurichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    public ZurichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (isInEditMode()) {
            return;
        }

        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        // The default is code 1, so a view with no attribute, or one built without attrs, gets the
        // ExtraCondensed face rather than the code 0 face.
        int typefaceValue = ZurichTextView.Zurich.ZURICK_BT_EXTRA_CONDENSED;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ZurichTextView);
            typefaceValue = a.getInt(R.styleable.ZurichTextView_zurichTypeface, ZurichTextView.Zurich.ZURICK_BT_EXTRA_CONDENSED);
            a.recycle();
        }
        setTypeface(getZurich(typefaceValue));
    }

    public void setZuricTypeface(int typefaceValue) {
        setTypeface(getZurich(typefaceValue));
    }

    private Typeface getZurich(int typefaceValue) {
        return getZurich(getContext(), typefaceValue);
    }

    public static Typeface getZurich(Context context, int typefaceValue) {

        switch (typefaceValue) {
            // Code 0 selects the ExtCon file.
            case ZurichTextView.Zurich.ZURICK_BT_EXT_CON:
                if (ZurichTextView.Zurich.sZurichBtExtCon == null) {
                    ZurichTextView.Zurich.sZurichBtExtCon = Typeface.createFromAsset(context.getAssets(), "fonts/ZuricBTExtCon.ttf");
                }

                return ZurichTextView.Zurich.sZurichBtExtCon;

            case ZurichTextView.Zurich.ZURICK_BT_EXTRA_CONDENSED:
                if (ZurichTextView.Zurich.sZurichBtExtraCondensed == null) {
                    ZurichTextView.Zurich.sZurichBtExtraCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/ZurichBTExtraCondensed.ttf");
                }

                return ZurichTextView.Zurich.sZurichBtExtraCondensed;


            // Any other code, for example 7, loads or reuses the same object as code 1, so this
            // lookup yields a typeface for every code.
            default:
                if (ZurichTextView.Zurich.sZurichBtExtraCondensed == null) {
                    ZurichTextView.Zurich.sZurichBtExtraCondensed = Typeface.createFromAsset(context.getAssets(), "fonts/ZurichBTExtraCondensed.ttf");
                }

                return ZurichTextView.Zurich.sZurichBtExtraCondensed;
        }
    }

}
