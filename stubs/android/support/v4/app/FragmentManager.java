// Stand-in for the Android Support Library's FragmentManager: the framework FragmentManager of the
// activity or fragment, seen through the support types.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = framework.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<>();
        for (android.app.Fragment fragment : framework.getFragments()) {
            if (fragment instanceof Fragment) {
                result.add((Fragment) fragment);
            }
        }
        return result;
    }
}
