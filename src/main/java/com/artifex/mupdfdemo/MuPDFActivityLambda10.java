package com.artifex.mupdfdemo;

import android.view.KeyEvent;
import android.view.View;

/**
 * Returns onSearchKey's result unchanged, so its true or false decides whether the key event counts
 * as consumed.
 */
final class MuPDFActivityLambda10 implements View.OnKeyListener {
    private final Object owner;

    private final boolean dispatch(View v, int keyCode, KeyEvent event) {
        return ((MuPDFActivity) this.owner).onSearchKey(v, keyCode,  event);
    }

    public MuPDFActivityLambda10(Object owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return dispatch(v, keyCode,  event);
    }
}
