package com.lanrevio.kezako.rebus.fragment;

import android.app.Fragment;

/**
 * Base of the screens and overlays hosted by MainActivity.
 */
public class BaseFragment extends Fragment {
}
