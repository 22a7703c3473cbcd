// Stand-in for the Android Support Library's ListAdapter: a RecyclerView.Adapter over a list that is
// replaced with submitList; the differences to the previous list (DiffUtil with the given
// ItemCallback) are notified at once on the calling thread.
package android.support.v7.recyclerview.extensions;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private List<T> list = Collections.emptyList();

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
    }

    public void submitList(List<T> newList) {
        if (newList == list) {
            return;
        }
        final List<T> oldList = list;
        final List<T> next = newList == null ? Collections.<T>emptyList() : newList;
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return next.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldList.get(oldItemPosition);
                T newItem = next.get(newItemPosition);
                return oldItem == null || newItem == null ? oldItem == newItem : diffCallback.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldList.get(oldItemPosition);
                T newItem = next.get(newItemPosition);
                return oldItem == null || newItem == null ? oldItem == newItem : diffCallback.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return diffCallback.getChangePayload(oldList.get(oldItemPosition), next.get(newItemPosition));
            }
        });
        list = newList == null ? Collections.<T>emptyList() : Collections.unmodifiableList(newList);
        result.dispatchUpdatesTo(this);
    }

    protected T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
