// Stand-in for Android Architecture Components' ViewModel: data kept for a screen, cleared when its
// ViewModelStore is cleared.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
