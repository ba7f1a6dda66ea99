/*
 * A CoordinatorLayout behavior that raises a floating action button while a Snackbar is shown.
 * layoutDependsOn marks Snackbar layouts as dependencies, and on every change of one,
 * onDependentViewChanged moves the button up.
 */
package com.meldavio.infokrl.view.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    // CoordinatorLayout needs this (Context, AttributeSet) constructor to create the behavior when
    // it is named in a layout file.
    public FloatingActionButtonBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private boolean isSnackbar(View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    private boolean offsetForSnackbar(FloatingActionButton floatingActionButton, View dependency) {
        // min keeps the offset at or below 0, so the button only ever moves up. A 120px snackbar
        // at translation 0 gives -120; sliding out at translation 120 gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        floatingActionButton.setTranslationY(translationY);

        // Returning true tells CoordinatorLayout that the button's position changed.
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent,
                                   FloatingActionButton child, View dependency) {
        return isSnackbar(dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          FloatingActionButton child, View dependency) {
        return offsetForSnackbar(child, dependency);
    }
}
