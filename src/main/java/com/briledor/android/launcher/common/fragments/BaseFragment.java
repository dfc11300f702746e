/*
 * Launcher base for fragments; adds nothing beyond the library base fragment.
 */
package com.briledor.android.launcher.common.fragments;

public abstract class BaseFragment extends com.briledor.android.library.components.fragments.BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
    }

}
