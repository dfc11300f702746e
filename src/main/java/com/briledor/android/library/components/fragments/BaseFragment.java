/*
 * Abstract fragment base that inflates a layout whose resource id comes from its arguments, and
 * sets the host activity's action bar title from an argument. onCreate reads "argsLayoutResource"
 * into layoutResource and then calls applyFragmentTitle. onCreateView later inflates that id, so
 * the arguments must be set before the fragment is created. The lifecycle callbacks log through
 * DebugLog, and onPause asks the subclass through isFullEmptyRequired.
 */
package com.briledor.android.library.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.util.DebugLog;

/* ---------------------------------------------------------------------------------------------------- *
    Fragment de base d'une application.
 * ---------------------------------------------------------------------------------------------------- */
@Deprecated
public abstract class BaseFragment extends Fragment {

    public enum FragmentState { FULL_EMPTY, EMPTY, LOADING, DONE }
// ---------------------------------------------------------------------------------------------------- *
    public abstract boolean isFullEmptyRequired();
// ---------------------------------------------------------------------------------------------------- *
    public int layoutResource;

    public BaseFragment() {
        FragmentState fragmentState = FragmentState.FULL_EMPTY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logVarargs(getClass().getName(), "onCreate: ", this);
        FragmentState fragmentState = FragmentState.FULL_EMPTY;
        super.onCreate(savedInstanceState);
        // Arguments are required here because getArguments() is used without a check; a missing
        // key leaves layoutResource at 0.
        layoutResource = getArguments().getInt("argsLayoutResource", 0);
        applyFragmentTitle();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        DebugLog.logVarargs(getClass().getName(), "onCreateView: ", this);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResource, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logVarargs(getClass().getName(), "onResume: ", this);
    }

    @Override
    public void onPause() {
        // Asked on every pause; the answer picks FULL_EMPTY when true and EMPTY otherwise.
        final boolean mustBeFullEmpty = isFullEmptyRequired();
        DebugLog.logVarargs(getClass().getName(), "onPause: ", this, "mustBeFullEmpty=", mustBeFullEmpty);

        final FragmentState fragmentState;
        if (mustBeFullEmpty) { fragmentState = FragmentState.FULL_EMPTY; }
        else                 { fragmentState = FragmentState.EMPTY; }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        DebugLog.logVarargs(getClass().getName(), "onDestroy: ", this);
        FragmentState fragmentState = FragmentState.FULL_EMPTY;
        super.onDestroy();
    }

// ---------------------------------------------------------------------------------------------------- *

    public final void applyFragmentTitle() {
        // The "fragmentTitle" argument may hold an Integer string resource id or a literal String
        // title. A literal title is used first, and a resource id only when it is positive, so -1
        // means no id.
        String title = null;
        int resId = -1;
        // Any exception while reading the arguments leaves title null and resId at -1, so no title
        // is set.
        try {
            if(getArguments() != null && getArguments().containsKey("fragmentTitle")) {
                final Object value = getArguments().get("fragmentTitle");
                if(value instanceof Integer) {
                    resId = (Integer)value;
                } else if(value instanceof String) {
                    title = (String)value;
                }
            }
        }
        catch (final Exception e) {}
        // Only an AppCompatActivity that has a support action bar gets the title; in every other
        // case nothing happens.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
                if(title != null) {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
                } else if(resId > 0) {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(resId);
                }
            }
        }
    }
}
