/*
 * View click listener that passes the clicked view to lambda14 on its owner, cast to MuPDFActivity
 * each time a click arrives.
 */
package com.artifex.mupdfdemo;

import android.view.View;

final class MuPDFActivityLambda14 implements View.OnClickListener {
    private final Object owner;

    private final void dispatch(View v) {
        ((MuPDFActivity) this.owner).lambda14( v);
    }

    public MuPDFActivityLambda14(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        dispatch(v);
    }
}
