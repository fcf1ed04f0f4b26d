/*
 * Fragment base with empty, overridable hooks for setting up views, loading data, binding
 * listeners and refreshing, plus a public loaded flag starting false.
 */
package app.study;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public boolean loaded = false;

    public void initViews(View view) {

    }

    public void loadData() {

    }

    public void bindListeners() {

    }

    public void refresh() {

    }
}
