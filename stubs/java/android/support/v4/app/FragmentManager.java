/*
 * Stand-in for the Android support library's FragmentManager: the calls the app and Glide 3.7.0
 * make, handed to a framework android.app.FragmentManager that holds each support fragment's Host.
 */
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).fragment : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
