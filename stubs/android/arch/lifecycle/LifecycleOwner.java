// Stand-in for Android Architecture Components' LifecycleOwner: a class that has a Lifecycle.
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
