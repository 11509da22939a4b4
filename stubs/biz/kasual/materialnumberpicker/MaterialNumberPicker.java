// Stands in for the MaterialNumberPicker library: a framework NumberPicker set up by its Builder.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {

        private final MaterialNumberPicker picker;

        public Builder(Context context) {
            picker = new MaterialNumberPicker(context);
        }

        public Builder minValue(int min) {
            picker.setMinValue(min);
            return this;
        }

        public Builder maxValue(int max) {
            picker.setMaxValue(max);
            return this;
        }

        public Builder defaultValue(int value) {
            picker.setValue(value);
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            picker.setBackgroundColor(backgroundColor);
            return this;
        }

        // NumberPicker has no setter for the divider colour, so it keeps its own.
        public Builder separatorColor(int separatorColor) {
            return this;
        }

        public Builder textColor(int textColor) {
            // Below API 29 this stub leaves the text colour unchanged, because
            // NumberPicker.setTextColor only exists from API 29 on; the library applies the colour
            // on older versions too.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(textColor);
            }
            return this;
        }

        // The size is in sp; NumberPicker takes pixels.
        public Builder textSize(float textSize) {
            // Below API 29 this stub likewise ignores the text size.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        picker.getResources().getDisplayMetrics()));
            }
            return this;
        }

        public Builder enableFocusability(boolean focusable) {
            picker.setDescendantFocusability(focusable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            picker.setWrapSelectorWheel(wrap);
            return this;
        }

        public MaterialNumberPicker build() {
            return picker;
        }
    }
}
