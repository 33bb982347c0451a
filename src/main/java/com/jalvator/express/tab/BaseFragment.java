/*
 * An abstract Fragment base that makes every tab page supply its own fetchData.
 */
package com.jalvator.express.tab;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages; each page loads its own data in fetchData.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void fetchData();
}
