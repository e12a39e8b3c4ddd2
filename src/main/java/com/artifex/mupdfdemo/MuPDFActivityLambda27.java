/*
 * View click listener that passes the clicked view to lambda27 on its owner, cast to MuPDFActivity
 * each time a click arrives.
 */
package com.artifex.mupdfdemo;

import android.view.View;

final class MuPDFActivityLambda27 implements View.OnClickListener {
    private final Object owner;

    private final void dispatch(View v) {
        ((MuPDFActivity) this.owner).lambda27( v);
    }

    public MuPDFActivityLambda27(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        dispatch(v);
    }
}
