/*
 * View click listener that forwards the clicked view to onSearchBackClick on its owner, which is
 * cast to MuPDFActivity at each click.
 */
package com.artifex.mupdfdemo;

import android.view.View;

final class MuPDFActivityLambda11 implements View.OnClickListener {
    private final Object owner;

    private final void dispatch(View v) {
        ((MuPDFActivity) this.owner).onSearchBackClick( v);
    }

    public MuPDFActivityLambda11(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        dispatch(v);
    }
}
