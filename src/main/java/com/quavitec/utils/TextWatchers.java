/*
 * Enables a submit view only while every watched text field holds at least its required number of
 * trimmed characters. watch attaches one shared ButtonEnabler to all fields and sets the starting
 * state itself, because the watcher runs only after the next edit. From then on, each edit
 * re-checks every field.
 */
package com.quavitec.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TextWatchers {

    /**
     * 输入框字数长度限定.
     *
     * @param views      the views
     * @param max        the min lengths
     * @param btnSubmmit the btn submmit
     * @return the button enabler
     */
    public static ButtonEnabler watch(TextView[] views,
                                      int[] max, View btnSubmmit) {
        // Despite its name, max[i] is the minimum trimmed length for views[i]. The two arrays are
        // paired by index, so max must be at least as long as views.
        ButtonEnabler textWatcher = new ButtonEnabler(views, max,
                btnSubmmit);
        boolean shouldEnable = true;
        int count = views.length;
        for (int i = 0; i < count; i++) {
            views[i].addTextChangedListener(textWatcher);
            // Example: minimums {1, 6} with texts "a" and " abc " give trimmed lengths 1 and 3, so
            // the button starts disabled.
            shouldEnable &= views[i].getText().toString().trim().length() >= max[i];
        }
        btnSubmmit.setEnabled(shouldEnable);
        return textWatcher;
    }

    public static class ButtonEnabler implements TextWatcher {

        private MenuItem menuItem;
        private TextView[] views;
        private View target;
        private int[] minLengths;
        private int minLength;
        private int maxLength;
        private BaseAdapter[] adapters;
        private final boolean checkAllFields = true;

        /**
         * The constructor is package-private, so callers get instances from watch. It keeps
         * references to the given arrays without copying them, so later changes to those arrays
         * affect every check.
         */
        ButtonEnabler(TextView[] view, int[] minLength, View button) {
            views = view;
            minLengths = minLength;
            target = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (checkAllFields) {
                boolean enabled = true;
                for (int i = 0; i < views.length; i++) {
                    // The edited text is not used here. Every field is read again, so an edit in
                    // one field enables the button only when all the other fields already meet
                    // their minimums.
                    if (views[i].getText().toString().trim().length() < minLengths[i]) {
                        enabled = false;
                    }
                }
                updateEnabled(enabled);
            } else {
                int iLength = s.toString().trim().length();
                if (adapters != null && adapters.length > 0) {
                    boolean hasOpts = true;
                    for (BaseAdapter adapter : adapters) {
                        if (adapter.getCount() <= 0) {
                            hasOpts = false;
                            break;
                        }
                    }
                    updateEnabled(iLength >= minLength || hasOpts);
                } else if (maxLength > 0) {
                    updateEnabled(iLength >= minLength
                            && iLength <= maxLength);
                } else {
                    updateEnabled(iLength >= minLength);
                }
            }
        }

        private void updateEnabled(boolean enabled) {
            if (target != null) {
                target.setEnabled(enabled);
            }
            if (menuItem != null) {
                menuItem.setEnabled(enabled);
            }
        }
    }

}
