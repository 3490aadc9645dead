package com.torvifen.app.catloading;

import android.support.v4.app.DialogFragment;

/**
 * A loading view that the screens create; none of them shows it.
 */
public class CatLoadingView extends DialogFragment {

    public CatLoadingView() {
    }
}
