package com.artifex.mupdfdemo;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Returns onSearchEditorAction's result as is; true tells the TextView the editor action was handled. Owner
 * must be a MuPDFActivity.
 */
final class MuPDFActivityLambda9 implements TextView.OnEditorActionListener {
    private final Object owner;

    private final boolean dispatch(TextView v, int actionId, KeyEvent event) {
        return ((MuPDFActivity) this.owner).onSearchEditorAction(v, actionId,  event);
    }

    public MuPDFActivityLambda9(Object owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return dispatch(v, actionId,  event);
    }
}
