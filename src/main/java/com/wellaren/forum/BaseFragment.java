package com.wellaren.forum;

import android.support.v4.app.Fragment;

/** The fragments of the forum screens. */
public abstract class BaseFragment extends Fragment
{
}
