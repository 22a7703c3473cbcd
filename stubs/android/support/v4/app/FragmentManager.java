// Stand-in for the Android Support Library's FragmentManager: keeps the fragments of a
// FragmentActivity (or of a parent Fragment), runs their transactions (on the main thread, after
// commit, or at once with commitNow/executePendingTransactions), keeps a simple back stack, and moves
// each fragment through its lifecycle to follow the state of its host.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    public interface BackStackEntry {
        int getId();

        String getName();
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    private final FragmentActivity activity;
    private final Fragment parent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final ArrayList<OnBackStackChangedListener> mBackStackListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };
    int mCurState = Fragment.INITIALIZING;
    private int mNextBackStackIndex;
    private boolean mExecuting;
    private boolean mDestroyed;
    boolean mStateSaved;

    /** The manager of an activity (parent null) or the child manager of a fragment. */
    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    FragmentActivity host() {
        return parent != null ? parent.mHost : activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        return execPendingActions();
    }

    public void popBackStack() {
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                popBackStackState(null, -1, 0);
            }
        }, false);
    }

    public boolean popBackStackImmediate() {
        execPendingActions();
        return popBackStackState(null, -1, 0);
    }

    public void popBackStack(final String name, final int flags) {
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                popBackStackState(name, -1, flags);
            }
        }, false);
    }

    public boolean popBackStackImmediate(String name, int flags) {
        execPendingActions();
        return popBackStackState(name, -1, flags);
    }

    public void popBackStack(final int id, final int flags) {
        if (id < 0) {
            throw new IllegalArgumentException("Bad id: " + id);
        }
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                popBackStackState(null, id, flags);
            }
        }, false);
    }

    public boolean popBackStackImmediate(int id, int flags) {
        if (id < 0) {
            throw new IllegalArgumentException("Bad id: " + id);
        }
        execPendingActions();
        return popBackStackState(null, id, flags);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return mBackStack.get(index);
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mBackStackListeners.add(listener);
    }

    public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mBackStackListeners.remove(listener);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isStateSaved() {
        return mStateSaved;
    }

    // Transactions.

    int allocBackStackIndex() {
        return mNextBackStackIndex++;
    }

    void enqueueAction(Runnable action, boolean allowStateLoss) {
        if (mDestroyed || host() == null) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException("Activity has been destroyed");
        }
        mPending.add(action);
        if (mPending.size() == 1) {
            mHandler.removeCallbacks(mExecCommit);
            mHandler.post(mExecCommit);
        }
    }

    private void ensureExecReady() {
        if (mExecuting) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        if (host() == null) {
            throw new IllegalStateException("Fragment host has been destroyed");
        }
        if (Looper.myLooper() != mHandler.getLooper()) {
            throw new IllegalStateException("Must be called from main thread of fragment host");
        }
    }

    boolean execPendingActions() {
        if (mPending.isEmpty() || mExecuting) {
            return false;
        }
        ensureExecReady();
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                ArrayList<Runnable> actions = new ArrayList<>(mPending);
                mPending.clear();
                mHandler.removeCallbacks(mExecCommit);
                for (Runnable action : actions) {
                    action.run();
                }
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        return didSomething;
    }

    void execSingleAction(FragmentTransaction transaction, boolean allowStateLoss) {
        if (allowStateLoss && (host() == null || mDestroyed)) {
            return;
        }
        ensureExecReady();
        mExecuting = true;
        try {
            transaction.executeOps();
        } finally {
            mExecuting = false;
        }
    }

    void addBackStackState(FragmentTransaction transaction) {
        mBackStack.add(transaction);
        reportBackStackChanged();
    }

    private boolean popBackStackState(String name, int id, int flags) {
        int last = mBackStack.size() - 1;
        if (last < 0) {
            return false;
        }
        int index = last;
        if (name != null || id >= 0) {
            while (index >= 0) {
                FragmentTransaction entry = mBackStack.get(index);
                if ((name != null && name.equals(entry.getName())) || (id >= 0 && id == entry.getId())) {
                    break;
                }
                index--;
            }
            if (index < 0) {
                return false;
            }
            if ((flags & POP_BACK_STACK_INCLUSIVE) == 0) {
                index++;
            }
        } else if ((flags & POP_BACK_STACK_INCLUSIVE) != 0) {
            index = 0;
        }
        if (index > last) {
            return false;
        }
        for (int i = last; i >= index; i--) {
            mBackStack.remove(i).popOps();
        }
        reportBackStackChanged();
        return true;
    }

    private void reportBackStackChanged() {
        for (OnBackStackChangedListener listener : new ArrayList<>(mBackStackListeners)) {
            listener.onBackStackChanged();
        }
    }

    // The operations a transaction is made of.

    void addFragment(Fragment fragment) {
        if (!mActive.contains(fragment)) {
            mActive.add(fragment);
        }
        fragment.mFragmentManager = this;
        if (!fragment.mDetached) {
            if (mAdded.contains(fragment)) {
                throw new IllegalStateException("Fragment already added: " + fragment);
            }
            mAdded.add(fragment);
            fragment.mAdded = true;
            fragment.mRemoving = false;
            if (fragment.mHasMenu && fragment.mMenuVisible && host() != null) {
                host().supportInvalidateOptionsMenu();
            }
        }
    }

    void removeFragment(Fragment fragment) {
        boolean inactive = !fragment.isInBackStack();
        if (!fragment.mDetached || inactive) {
            mAdded.remove(fragment);
            if (fragment.mHasMenu && fragment.mMenuVisible && fragment.mAdded && host() != null) {
                host().supportInvalidateOptionsMenu();
            }
            fragment.mAdded = false;
            fragment.mRemoving = true;
        }
    }

    void hideFragment(Fragment fragment) {
        if (!fragment.mHidden) {
            fragment.mHidden = true;
            if (fragment.mView != null) {
                fragment.mView.setVisibility(View.GONE);
            }
            fragment.onHiddenChanged(true);
        }
    }

    void showFragment(Fragment fragment) {
        if (fragment.mHidden) {
            fragment.mHidden = false;
            if (fragment.mView != null) {
                fragment.mView.setVisibility(View.VISIBLE);
            }
            fragment.onHiddenChanged(false);
        }
    }

    void detachFragment(Fragment fragment) {
        if (!fragment.mDetached) {
            fragment.mDetached = true;
            if (fragment.mAdded) {
                mAdded.remove(fragment);
                fragment.mAdded = false;
            }
        }
    }

    void attachFragment(Fragment fragment) {
        if (fragment.mDetached) {
            fragment.mDetached = false;
            if (!fragment.mAdded) {
                if (mAdded.contains(fragment)) {
                    throw new IllegalStateException("Fragment already added: " + fragment);
                }
                mAdded.add(fragment);
                fragment.mAdded = true;
            }
        }
    }

    // Lifecycle.

    void moveToState(int newState) {
        mCurState = newState;
        moveFragmentsToExpectedState();
    }

    void moveFragmentsToExpectedState() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveFragmentToExpectedState(f);
        }
        for (Fragment f : new ArrayList<>(mActive)) {
            if (!f.mAdded) {
                moveFragmentToExpectedState(f);
            }
        }
    }

    private void moveFragmentToExpectedState(Fragment f) {
        int state = mCurState;
        if (f.mRemoving) {
            state = Math.min(state, f.isInBackStack() ? Fragment.CREATED : Fragment.INITIALIZING);
        }
        if ((!f.mAdded || f.mDetached) && state > Fragment.CREATED) {
            state = Fragment.CREATED;
        }
        moveToState(f, state);
        if (f.mState == Fragment.INITIALIZING && f.mRemoving && !f.isInBackStack() && mActive.remove(f)) {
            f.initState();
        }
    }

    private void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                FragmentActivity host = host();
                f.performAttach(host, this, parent);
                if (parent == null) {
                    host.onAttachFragment(f);
                } else {
                    parent.onAttachFragment(f);
                }
                f.performCreate(null);
            }
            if (f.mState == Fragment.CREATED && newState > Fragment.CREATED) {
                createView(f);
                f.performActivityCreated(null);
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && newState > Fragment.ACTIVITY_CREATED) {
                f.performStart();
            }
            if (f.mState == Fragment.STARTED && newState > Fragment.STARTED) {
                f.performResume();
            }
        } else if (f.mState > newState) {
            if (f.mState == Fragment.RESUMED && newState < Fragment.RESUMED) {
                f.performPause();
            }
            if (f.mState == Fragment.STARTED && newState < Fragment.STARTED) {
                f.performStop();
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && newState < Fragment.ACTIVITY_CREATED) {
                f.performDestroyView();
                if (f.mView != null && f.mContainer != null) {
                    f.mContainer.removeView(f.mView);
                }
                f.mContainer = null;
                f.mView = null;
            }
            if (f.mState == Fragment.CREATED && newState < Fragment.CREATED) {
                f.performDestroy();
                f.performDetach();
                if (!f.mAdded && !f.isInBackStack()) {
                    mActive.remove(f);
                    f.initState();
                } else {
                    f.mHost = null;
                }
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = null;
        if (f.mContainerId != 0) {
            View found = parent != null
                    ? (parent.mView != null ? parent.mView.findViewById(f.mContainerId) : null)
                    : host().findViewById(f.mContainerId);
            if (!(found instanceof ViewGroup)) {
                String name;
                try {
                    name = host().getResources().getResourceName(f.mContainerId);
                } catch (android.content.res.Resources.NotFoundException e) {
                    name = "unknown";
                }
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                        + " (" + name + ") for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.mContainer = container;
        f.mView = f.performCreateView(f.performGetLayoutInflater(null), container, null);
        if (f.mView != null) {
            if (container != null) {
                container.addView(f.mView);
            }
            if (f.mHidden) {
                f.mView.setVisibility(View.GONE);
            }
            f.onViewCreated(f.mView, null);
        }
    }

    void noteStateNotSaved() {
        mStateSaved = false;
        for (Fragment f : mAdded) {
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.noteStateNotSaved();
            }
        }
    }

    void dispatchCreate() {
        mStateSaved = false;
        dispatchStateChange(Fragment.CREATED);
    }

    void dispatchActivityCreated() {
        mStateSaved = false;
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    void dispatchStart() {
        mStateSaved = false;
        dispatchStateChange(Fragment.STARTED);
    }

    void dispatchResume() {
        mStateSaved = false;
        dispatchStateChange(Fragment.RESUMED);
    }

    void dispatchPause() {
        dispatchStateChange(Fragment.STARTED);
    }

    void dispatchStop() {
        dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    void dispatchDestroyView() {
        dispatchStateChange(Fragment.CREATED);
    }

    void dispatchDestroy() {
        mDestroyed = true;
        execPendingActions();
        dispatchStateChange(Fragment.INITIALIZING);
        mPending.clear();
        mHandler.removeCallbacks(mExecCommit);
    }

    private void dispatchStateChange(int state) {
        boolean executing = mExecuting;
        mExecuting = true;
        try {
            moveToState(state);
        } finally {
            mExecuting = executing;
        }
        execPendingActions();
    }

    // Menus of the fragments, asked by the activity.

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            show |= f.performCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            show |= f.performPrepareOptionsMenu(menu);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.performOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    boolean dispatchContextItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.performContextItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "FragmentManager{" + Integer.toHexString(System.identityHashCode(this)) + " in "
                + (parent != null ? parent : activity) + "}";
    }
}
