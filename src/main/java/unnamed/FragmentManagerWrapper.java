/*
 * Forwards each call unchanged to the wrapped FragmentManager. beginTransaction wraps the new
 * transaction so its calls can be chained. executePendingTransactions runs committed transactions
 * at once instead of later on the main thread.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A thin wrapper over the support library's FragmentManager.
 */
public class FragmentManagerWrapper {
    private final FragmentManager manager;

    public FragmentManagerWrapper(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public FragmentTransactionWrapper beginTransaction() {
        return new FragmentTransactionWrapper(manager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
