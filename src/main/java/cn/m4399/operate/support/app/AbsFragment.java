/*
 * Base of the SDK's fragments. It gives default hooks for the activity's finish and the back key,
 * and inflatePage, which builds a page whose navigation bar return key triggers the activity's
 * back handling.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.ResourceHelper;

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
        // By default the key is not taken.
        return false;
    }

    /**
     * Inflates the named page, unattached, with the title in its navigation bar, whose return key goes back.
     */
    protected View inflatePage(LayoutInflater inflater, ViewGroup container, String layout, String title) {
        // Not attached here; the fragment manager adds the returned view.
        View page = inflater.inflate(ResourceHelper.layout(layout), container, false);
        // requireActivity runs at click time and throws if the fragment is no longer attached.
        new NavigationBar(page).setTitle(ResourceHelper.string(title))
                .setReturnListener(v -> requireActivity().onBackPressed());
        return page;
    }
}
