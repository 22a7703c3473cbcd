// Stand-in for the Android Support Library's ListUpdateCallback: receives the changes DiffUtil found.
package android.support.v7.util;

public interface ListUpdateCallback {
    void onInserted(int position, int count);

    void onRemoved(int position, int count);

    void onMoved(int fromPosition, int toPosition);

    void onChanged(int position, int count, Object payload);
}
