// Stands in for the MaterialNumberPicker library: a framework NumberPicker set up by builder a.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class a {

        private final MaterialNumberPicker picker;

        public a(Context context) {
            picker = new MaterialNumberPicker(context);
        }

        public a d(int min) {
            picker.setMinValue(min);
            return this;
        }

        public a e(int max) {
            picker.setMaxValue(max);
            return this;
        }

        public a f(int value) {
            picker.setValue(value);
            return this;
        }

        public a a(int backgroundColor) {
            picker.setBackgroundColor(backgroundColor);
            return this;
        }

        // NumberPicker has no setter for the divider colour, so it keeps its own.
        public a b(int separatorColor) {
            return this;
        }

        public a c(int textColor) {
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(textColor);
            }
            return this;
        }

        // The size is in sp; NumberPicker takes pixels.
        public a a(float textSize) {
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        picker.getResources().getDisplayMetrics()));
            }
            return this;
        }

        public a b(boolean focusable) {
            picker.setDescendantFocusability(focusable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            return this;
        }

        public a a(boolean wrap) {
            picker.setWrapSelectorWheel(wrap);
            return this;
        }

        public MaterialNumberPicker a() {
            return picker;
        }
    }
}
