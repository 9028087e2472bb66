package com.briroto.android.briroto.automode;

import androidx.fragment.app.Fragment;

/**
 * Fragment used for displaying information regarding the user.
 *
 */
public class AutoBrirotoUserDetailsFragment extends Fragment
{
}
