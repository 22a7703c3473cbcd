// Stand-in for the Android Support Library's DiffUtil: finds the longest run of matching items
// between two lists and reports the removals, insertions and changed items that turn the old list
// into the new one (as separate removes and inserts; moves are not detected).
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiffUtil {
    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }

    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public Object getChangePayload(T oldItem, T newItem) {
            return null;
        }
    }

    public static DiffResult calculateDiff(Callback callback) {
        return calculateDiff(callback, true);
    }

    public static DiffResult calculateDiff(Callback callback, boolean detectMoves) {
        int n = callback.getOldListSize();
        int m = callback.getNewListSize();
        // lcs[i][j]: longest run of same items between old[i..] and new[j..]
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = callback.areItemsTheSame(i, j) ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<int[]> ops = new ArrayList<>();
        List<Object> payloads = new ArrayList<>();
        int i = 0;
        int j = 0;
        int position = 0;
        while (i < n || j < m) {
            if (i < n && j < m && callback.areItemsTheSame(i, j) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
                if (!callback.areContentsTheSame(i, j)) {
                    ops.add(new int[]{CHANGE, position});
                    payloads.add(callback.getChangePayload(i, j));
                }
                i++;
                j++;
                position++;
            } else if (i < n && (j >= m || lcs[i + 1][j] >= lcs[i][j + 1])) {
                ops.add(new int[]{REMOVE, position});
                payloads.add(null);
                i++;
            } else {
                ops.add(new int[]{INSERT, position});
                payloads.add(null);
                j++;
                position++;
            }
        }
        return new DiffResult(ops, payloads);
    }

    private static final int INSERT = 0;
    private static final int REMOVE = 1;
    private static final int CHANGE = 2;

    public static class DiffResult {
        private final List<int[]> ops;
        private final List<Object> payloads;

        DiffResult(List<int[]> ops, List<Object> payloads) {
            this.ops = ops;
            this.payloads = payloads;
        }

        public void dispatchUpdatesTo(final RecyclerView.Adapter adapter) {
            dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    adapter.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    adapter.notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    adapter.notifyItemRangeChanged(position, count, payload);
                }
            });
        }

        public void dispatchUpdatesTo(ListUpdateCallback callback) {
            for (int k = 0; k < ops.size(); k++) {
                int[] op = ops.get(k);
                switch (op[0]) {
                    case INSERT:
                        callback.onInserted(op[1], 1);
                        break;
                    case REMOVE:
                        callback.onRemoved(op[1], 1);
                        break;
                    default:
                        callback.onChanged(op[1], 1, payloads.get(k));
                        break;
                }
            }
        }
    }
}
