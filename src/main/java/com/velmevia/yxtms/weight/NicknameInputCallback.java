/*
 * Receives a button click, the dialog's tag and the trimmed input.
 */
package com.velmevia.yxtms.weight;

import android.view.View;

public interface NicknameInputCallback {
    void onConfirm(View v, Object tag, String nickname);
}
