// Stand-in for Android Architecture Components' Observer: receives LiveData values.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
