package com.cyterio.app.reduceweight.activity.fragment;

import android.support.v4.app.Fragment;

/**
 * MainActivity creates this fragment but never shows it.
 */
public class FifthFragment extends Fragment {
}
