// Stand-in for Android Architecture Components' LifecycleObserver: marks a class whose
// @OnLifecycleEvent methods a Lifecycle calls.
package android.arch.lifecycle;

public interface LifecycleObserver {
}
