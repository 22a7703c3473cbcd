// Stand-in for the Android Support Library's FragmentTransaction: a list of operations on the
// fragments of one FragmentManager, run after commit (or at once with commitNow), and undone again
// when it was put on the back stack and is popped.
package android.support.v4.app;

import android.view.View;

import java.util.ArrayList;

public class FragmentTransaction implements FragmentManager.BackStackEntry {
    public static final int TRANSIT_NONE = 0;
    public static final int TRANSIT_UNSET = -1;
    public static final int TRANSIT_FRAGMENT_OPEN = 1 | 0x1000;
    public static final int TRANSIT_FRAGMENT_CLOSE = 2 | 0x2000;
    public static final int TRANSIT_FRAGMENT_FADE = 3 | 0x1000;

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_HIDE = 4;
    private static final int OP_SHOW = 5;
    private static final int OP_DETACH = 6;
    private static final int OP_ATTACH = 7;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final ArrayList<Fragment> replaced = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    private final FragmentManager manager;
    private final ArrayList<Op> ops = new ArrayList<>();
    private final ArrayList<Runnable> commitRunnables = new ArrayList<>();
    private boolean addToBackStack;
    private boolean allowAddToBackStack = true;
    private String name;
    private boolean committed;
    private int index = -1;
    private int transition;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        doAddOp(0, fragment, tag, OP_ADD);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        doAddOp(containerViewId, fragment, null, OP_ADD);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        doAddOp(containerViewId, fragment, tag, OP_ADD);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        doAddOp(containerViewId, fragment, tag, OP_REPLACE);
        return this;
    }

    private void doAddOp(int containerViewId, Fragment fragment, String tag, int cmd) {
        if (fragment.mFragmentManager != null && fragment.mFragmentManager != manager) {
            throw new IllegalStateException("Fragment " + fragment + " is already added to another FragmentManager");
        }
        fragment.mFragmentManager = manager;
        if (tag != null) {
            if (fragment.mTag != null && !tag.equals(fragment.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was "
                        + fragment.mTag + " now " + tag);
            }
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            if (containerViewId == View.NO_ID) {
                throw new IllegalArgumentException("Can't add fragment " + fragment + " with tag " + tag
                        + " to container view with no id");
            }
            if (fragment.mFragmentId != 0 && fragment.mFragmentId != containerViewId) {
                throw new IllegalStateException("Can't change container ID of fragment " + fragment + ": was "
                        + fragment.mFragmentId + " now " + containerViewId);
            }
            fragment.mContainerId = fragment.mFragmentId = containerViewId;
        }
        ops.add(new Op(cmd, fragment, containerViewId));
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment, 0));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(new Op(OP_HIDE, fragment, 0));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(new Op(OP_SHOW, fragment, 0));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ops.add(new Op(OP_DETACH, fragment, 0));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ops.add(new Op(OP_ATTACH, fragment, 0));
        return this;
    }

    public boolean isEmpty() {
        return ops.isEmpty();
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        transition = transit;
        return this;
    }

    public FragmentTransaction setTransitionStyle(int styleRes) {
        return this;
    }

    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        if (!allowAddToBackStack) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        addToBackStack = true;
        this.name = name;
        return this;
    }

    public boolean isAddToBackStackAllowed() {
        return allowAddToBackStack;
    }

    public FragmentTransaction disallowAddToBackStack() {
        if (addToBackStack) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        allowAddToBackStack = false;
        return this;
    }

    public FragmentTransaction runOnCommit(Runnable runnable) {
        disallowAddToBackStack();
        commitRunnables.add(runnable);
        return this;
    }

    public int commit() {
        return commitInternal(false);
    }

    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    public void commitNow() {
        disallowAddToBackStack();
        markCommitted();
        manager.execSingleAction(this, false);
    }

    public void commitNowAllowingStateLoss() {
        disallowAddToBackStack();
        markCommitted();
        manager.execSingleAction(this, true);
    }

    private void markCommitted() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
    }

    private int commitInternal(boolean allowStateLoss) {
        markCommitted();
        index = addToBackStack ? manager.allocBackStackIndex() : -1;
        manager.enqueueAction(new Runnable() {
            @Override
            public void run() {
                executeOps();
            }
        }, allowStateLoss);
        return index;
    }

    /** Runs the operations, then brings every fragment of the manager to the state it should have. */
    void executeOps() {
        if (addToBackStack) {
            bumpBackStackNesting(1);
        }
        for (Op op : ops) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    manager.addFragment(f);
                    break;
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<>(manager.mAdded)) {
                        if (old.mContainerId == op.containerId && old != f) {
                            op.replaced.add(old);
                            if (addToBackStack) {
                                old.mBackStackNesting++;
                            }
                            manager.removeFragment(old);
                        }
                    }
                    if (!f.mAdded) {
                        manager.addFragment(f);
                    }
                    break;
                case OP_REMOVE:
                    manager.removeFragment(f);
                    break;
                case OP_HIDE:
                    manager.hideFragment(f);
                    break;
                case OP_SHOW:
                    manager.showFragment(f);
                    break;
                case OP_DETACH:
                    manager.detachFragment(f);
                    break;
                case OP_ATTACH:
                    manager.attachFragment(f);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.cmd);
            }
        }
        manager.moveFragmentsToExpectedState();
        if (addToBackStack) {
            manager.addBackStackState(this);
        }
        for (Runnable runnable : commitRunnables) {
            runnable.run();
        }
        commitRunnables.clear();
    }

    /** Undoes the operations, last first, when this entry is popped off the back stack. */
    void popOps() {
        bumpBackStackNesting(-1);
        for (int i = ops.size() - 1; i >= 0; i--) {
            Op op = ops.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    manager.removeFragment(f);
                    break;
                case OP_REPLACE:
                    manager.removeFragment(f);
                    for (Fragment old : op.replaced) {
                        old.mBackStackNesting--;
                        manager.addFragment(old);
                    }
                    break;
                case OP_REMOVE:
                    manager.addFragment(f);
                    break;
                case OP_HIDE:
                    manager.showFragment(f);
                    break;
                case OP_SHOW:
                    manager.hideFragment(f);
                    break;
                case OP_DETACH:
                    manager.attachFragment(f);
                    break;
                case OP_ATTACH:
                    manager.detachFragment(f);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cmd: " + op.cmd);
            }
        }
        manager.moveFragmentsToExpectedState();
    }

    private void bumpBackStackNesting(int amount) {
        for (Op op : ops) {
            op.fragment.mBackStackNesting += amount;
        }
    }

    @Override
    public String toString() {
        return "BackStackEntry{" + Integer.toHexString(System.identityHashCode(this))
                + (index >= 0 ? " #" + index : "") + (name != null ? " " + name : "") + "}";
    }
}
