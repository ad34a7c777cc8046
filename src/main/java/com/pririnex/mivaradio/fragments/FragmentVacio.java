package com.pririnex.mivaradio.fragments;

import androidx.fragment.app.Fragment;

/**
 * The empty fragment behind the expanded player.
 */
public class FragmentVacio extends Fragment {
}
