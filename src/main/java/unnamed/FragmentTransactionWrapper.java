/*
 * Wraps one FragmentTransaction. Each builder method forwards to it and returns this, so calls
 * chain until commit, which schedules the transaction.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * A thin wrapper over the support library's FragmentTransaction.
 */
public class FragmentTransactionWrapper {
    private final FragmentTransaction transaction;

    public FragmentTransactionWrapper(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransactionWrapper add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransactionWrapper replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransactionWrapper hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /**
     * The animations apply only to the add, replace and hide calls made after this one, so it
     * belongs first in the chain.
     */
    public FragmentTransactionWrapper setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransactionWrapper addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /**
     * Returns the back-stack entry id when addToBackStack was called, otherwise a negative number.
     * Committing after the activity has saved its state throws IllegalStateException.
     */
    public int commit() {
        return transaction.commit();
    }
}
