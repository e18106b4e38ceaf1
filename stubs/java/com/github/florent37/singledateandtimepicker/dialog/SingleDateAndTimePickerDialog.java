// Stand-in for the singledateandtimepicker library's SingleDateAndTimePickerDialog: an AlertDialog
// holding a SingleDateAndTimePicker; OK hands the picked Date to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Integer mainColor;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder mainColor(int color) {
            this.mainColor = color;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public void display() {
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(picker);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(scroll)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onDateSelected(picker.getDate());
                            }
                        }
                    })
                    .create();
            dialog.show();
            // The main colour only tints the OK and Cancel buttons here. The library also colours
            // its picker and header with it.
            if (mainColor != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mainColor);
            }
            if (displayListener != null) {
                displayListener.onDisplayed(picker);
            }
        }
    }
}
