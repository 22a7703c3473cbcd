// Stand-in for Android Architecture Components' ViewModelStoreOwner: a scope that keeps ViewModels.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
