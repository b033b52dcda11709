package cn.m4399.operate.support.app;

import androidx.fragment.app.Fragment;

/**
 * A fragment of {@link AbsActivity}, told of the back key and of the activity's finish.
 */
public abstract class AbsFragment extends Fragment {
    /**
     * Called when the hosting activity finishes while this fragment is shown.
     */
    public void onActivityFinish() {
    }

    /**
     * @return true when the fragment took the back key.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
