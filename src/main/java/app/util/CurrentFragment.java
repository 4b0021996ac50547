/*
 * Keeps the most recently set fragment and its runtime class in static fields shared by the whole
 * process, so other code can ask which screen is current. setFragment must run before
 * getFragmentName or isTargetFragment, because both read the stored class.
 */
package app.util;

import androidx.fragment.app.Fragment;

import app.fragment.HomeFragment;

public class CurrentFragment {
    private static Fragment fragment;
    private static Class fragmentClass;

    public static String getFragmentName() {
        return fragmentClass.getSimpleName();
    }

    public static Fragment getFragment() {
        return fragment;
    }

    /**
     * Checks the class field, not the fragment field. setFragment writes both fields together.
     */
    public static boolean isFragmentNull() {
        return isClassNull();
    }

    public static boolean isClassNull() {
        return fragmentClass == null;
    }

    private static boolean isFragmentClassNamed(String fragmentClassName) {
        return fragmentClass.getSimpleName().equals(fragmentClassName);
    }

    public static boolean isRestorable() {
        return false;
    }

    public static boolean isTargetFragment() {
        return isFragmentClassNamed(HomeFragment.class.getSimpleName());
    }

    /**
     * A null argument throws NullPointerException at getClass(), after the fragment field has
     * already been set to null.
     */
    public static void setFragment(Fragment fragment) {
        CurrentFragment.fragment = fragment;
        CurrentFragment.fragmentClass = fragment.getClass();
    }
}
