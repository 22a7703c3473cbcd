// Stand-in for the Android Support Library's RecyclerView: a ViewGroup that asks its Adapter for
// ViewHolders, binds them, and has its LayoutManager measure and place them (item views are real
// children, so they can be found and clicked). Adapter notifications move or rebind the holders and
// lay out again; holders that leave the screen go to a pool by view type. Drag scrolling only.
package android.support.v7.widget;

import android.content.Context;
import android.database.Observable;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    final Recycler recycler = new Recycler();
    final State state = new State();
    final List<ViewHolder> attached = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final AdapterDataObserver observer = new DataObserver();
    private final int touchSlop;
    Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator;
    private int scrollState = SCROLL_STATE_IDLE;
    private int blockRequestLayout;
    private boolean hasFixedSize;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        String manager = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("layoutManager".equals(attrs.getAttributeName(i))) {
                manager = attrs.getAttributeValue(i);
            }
        }
        if (manager != null && !manager.isEmpty()) {
            // As the library does: a short name is looked up beside RecyclerView, ".Name" in the app.
            String name = manager.startsWith(".") ? context.getPackageName() + manager
                    : manager.contains(".") ? manager : RecyclerView.class.getPackage().getName() + "." + manager;
            try {
                Class<?> type = Class.forName(name, false, context.getClassLoader());
                try {
                    setLayoutManager((LayoutManager) type.getConstructor(Context.class, AttributeSet.class, int.class, int.class)
                            .newInstance(context, attrs, defStyle, 0));
                } catch (NoSuchMethodException e) {
                    setLayoutManager((LayoutManager) type.getConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make the layout manager " + name, e);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        removeAllHolders();
        recycler.pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            removeAllHolders();
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        if (layout != null) {
            if (layout.recyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
            }
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return hasFixedSize;
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration, -1);
    }

    public void addItemDecoration(ItemDecoration decoration, int index) {
        setWillNotDraw(false);
        decorations.add(index < 0 ? decorations.size() : index, decoration);
        requestLayout();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        decorations.remove(decoration);
        requestLayout();
    }

    public int getItemDecorationCount() {
        return decorations.size();
    }

    public ItemDecoration getItemDecorationAt(int index) {
        return decorations.get(index);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void clearOnScrollListeners() {
        scrollListeners.clear();
    }

    public int getScrollState() {
        return scrollState;
    }

    public void scrollToPosition(int position) {
        if (layout != null) {
            layout.scrollToPosition(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        if (layout != null) {
            layout.smoothScrollToPosition(this, state, position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    public void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    public ViewHolder getChildViewHolder(View child) {
        if (child.getParent() != null && child.getParent() != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getLayoutPosition();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder holder : attached) {
            if (holder.getAdapterPosition() == position) {
                return holder;
            }
        }
        return null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        for (ViewHolder holder : attached) {
            if (holder.layoutPosition == position) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layout != null && layout.canScrollVertically() && layout.canScrollFurther(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layout != null && layout.canScrollHorizontally() && layout.canScrollFurther(direction);
    }

    // ---- layout

    @Override
    public void requestLayout() {
        if (blockRequestLayout == 0) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null || adapter == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        blockRequestLayout++;
        try {
            // A wrap-content measure lays the rows out: it must see the adapter's current count.
            state.itemCount = adapter.getItemCount();
            layout.onMeasure(recycler, state, widthSpec, heightSpec);
        } finally {
            blockRequestLayout--;
        }
    }

    /** The size a LayoutManager reports, kept by the view (LayoutManager.setMeasuredDimension). */
    void setMeasured(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dispatchLayout(r - l, b - t);
    }

    void dispatchLayout(int width, int height) {
        if (layout == null || adapter == null) {
            return;
        }
        blockRequestLayout++;
        try {
            state.itemCount = adapter.getItemCount();
            layout.layoutWidth = width;
            layout.layoutHeight = height;
            layout.onLayoutChildren(recycler, state);
        } finally {
            blockRequestLayout--;
        }
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, 0, 0);
        }
    }

    void scrollByInternal(int x, int y) {
        if (layout == null || adapter == null) {
            return;
        }
        int consumedX = 0;
        int consumedY = 0;
        blockRequestLayout++;
        try {
            state.itemCount = adapter.getItemCount();
            layout.layoutWidth = getWidth();
            layout.layoutHeight = getHeight();
            if (x != 0 && layout.canScrollHorizontally()) {
                consumedX = layout.scrollHorizontallyBy(x, recycler, state);
            }
            if (y != 0 && layout.canScrollVertically()) {
                consumedY = layout.scrollVerticallyBy(y, recycler, state);
            }
        } finally {
            blockRequestLayout--;
        }
        invalidate();
        if (consumedX != 0 || consumedY != 0) {
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, consumedX, consumedY);
            }
        }
    }

    void getDecorInsets(View child, Rect out) {
        out.setEmpty();
        Rect tmp = new Rect();
        for (ItemDecoration decoration : decorations) {
            tmp.setEmpty();
            decoration.getItemOffsets(tmp, child, this, state);
            out.left += tmp.left;
            out.top += tmp.top;
            out.right += tmp.right;
            out.bottom += tmp.bottom;
        }
    }

    /** Drops every child and its holder into the pool. */
    void removeAllHolders() {
        for (ViewHolder holder : new ArrayList<>(attached)) {
            removeViewInLayout(holder.itemView);
            recycler.recycle(holder);
        }
        attached.clear();
    }

    void detachAllForLayout() {
        detachAllViewsFromParent();
    }

    void attachHolder(ViewHolder holder, boolean wasAttached) {
        if (wasAttached) {
            attachViewToParent(holder.itemView, -1, holder.itemView.getLayoutParams());
        } else {
            addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams(), true);
            adapter.onViewAttachedToWindow(holder);
        }
    }

    void removeDetachedHolder(ViewHolder holder) {
        removeDetachedView(holder.itemView, false);
        adapter.onViewDetachedFromWindow(holder);
    }

    // ---- drawing and touch

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (layout != null && ((layout.canScrollVertically() && Math.abs(e.getY() - downY) > touchSlop)
                        || (layout.canScrollHorizontally() && Math.abs(e.getX() - downX) > touchSlop))) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && onInterceptTouchEvent(e)) {
                    lastX = downX;
                    lastY = downY;
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollByInternal((int) (lastX - e.getX()), (int) (lastY - e.getY()));
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    // ---- layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layout != null ? layout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    // ---- adapter notifications

    private final class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            for (ViewHolder holder : attached) {
                holder.invalid = true;
            }
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (ViewHolder holder : attached) {
                if (holder.position >= positionStart && holder.position < positionStart + itemCount) {
                    holder.needsUpdate = true;
                    if (payload == null) {
                        holder.fullUpdate = true;
                    } else {
                        holder.payloads.add(payload);
                    }
                }
            }
            requestLayout();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            for (ViewHolder holder : attached) {
                if (holder.position >= positionStart) {
                    holder.position += itemCount;
                }
            }
            if (layout != null) {
                layout.onItemsInserted(positionStart, itemCount);
            }
            requestLayout();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (ViewHolder holder : attached) {
                if (holder.position >= positionStart + itemCount) {
                    holder.position -= itemCount;
                } else if (holder.position >= positionStart) {
                    holder.position = NO_POSITION;
                }
            }
            if (layout != null) {
                layout.onItemsRemoved(positionStart, itemCount);
            }
            requestLayout();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (ViewHolder holder : attached) {
                int p = holder.position;
                if (p >= fromPosition && p < fromPosition + itemCount) {
                    holder.position = toPosition + (p - fromPosition);
                } else if (fromPosition < toPosition && p >= fromPosition + itemCount && p < toPosition + itemCount) {
                    holder.position -= itemCount;
                } else if (toPosition < fromPosition && p >= toPosition && p < fromPosition) {
                    holder.position += itemCount;
                }
            }
            requestLayout();
        }
    }

    // ---- nested types

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int layoutPosition = NO_POSITION;
        int itemViewType;
        long itemId = NO_ID;
        boolean invalid;
        boolean needsUpdate;
        boolean fullUpdate;
        final List<Object> payloads = new ArrayList<>();
        private boolean recyclable = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return invalid ? NO_POSITION : position;
        }

        public final int getLayoutPosition() {
            return layoutPosition;
        }

        @Deprecated
        public final int getPosition() {
            return layoutPosition;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }

        public final void setIsRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }

        public final boolean isRecyclable() {
            return recyclable;
        }

        @Override
        public String toString() {
            return "ViewHolder{" + Integer.toHexString(hashCode()) + " position=" + position + "}";
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable observable = new AdapterDataObservable();
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (observable.hasObservers()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            }
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            if (hasStableIds) {
                holder.itemId = getItemId(position);
            }
            List<Object> payloads = holder.fullUpdate ? new ArrayList<>() : new ArrayList<>(holder.payloads);
            holder.payloads.clear();
            holder.invalid = false;
            holder.needsUpdate = false;
            holder.fullUpdate = false;
            onBindViewHolder(holder, position, Collections.unmodifiableList(payloads));
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public final boolean hasObservers() {
            return observable.hasObservers();
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            observable.notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            observable.notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            observable.notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            observable.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            observable.notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            observable.notifyItemMoved(fromPosition, toPosition);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            observable.notifyItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            observable.notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            observable.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    static class AdapterDataObservable extends Observable<AdapterDataObserver> {
        boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    /** Hands out holders for positions: from the pool by view type, else newly created; binds them. */
    public final class Recycler {
        final SparseArray<ArrayDeque<ViewHolder>> pool = new SparseArray<>();

        public View getViewForPosition(int position) {
            return obtain(position).itemView;
        }

        @SuppressWarnings("unchecked")
        ViewHolder obtain(int position) {
            int type = adapter.getItemViewType(position);
            ArrayDeque<ViewHolder> queue = pool.get(type);
            ViewHolder holder = queue == null ? null : queue.poll();
            if (holder == null) {
                holder = adapter.createViewHolder(RecyclerView.this, type);
            }
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams rlp;
            if (lp instanceof LayoutParams) {
                rlp = (LayoutParams) lp;
            } else {
                rlp = (LayoutParams) (lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp));
                holder.itemView.setLayoutParams(rlp);
            }
            rlp.holder = holder;
            holder.fullUpdate = true;
            adapter.bindViewHolder(holder, position);
            return holder;
        }

        @SuppressWarnings("unchecked")
        void recycle(ViewHolder holder) {
            holder.position = NO_POSITION;
            holder.layoutPosition = NO_POSITION;
            holder.payloads.clear();
            if (adapter != null) {
                adapter.onViewRecycled(holder);
            }
            if (!holder.isRecyclable()) {
                return;
            }
            ArrayDeque<ViewHolder> queue = pool.get(holder.itemViewType);
            if (queue == null) {
                queue = new ArrayDeque<>();
                pool.put(holder.itemViewType, queue);
            }
            if (queue.size() < 5) {
                queue.add(holder);
            }
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }

        public boolean isPreLayout() {
            return false;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewAdapterPosition() {
            return holder == null ? NO_POSITION : holder.getAdapterPosition();
        }

        public int getViewLayoutPosition() {
            return holder == null ? NO_POSITION : holder.getLayoutPosition();
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Item animations are not played; the animator is kept for callers that configure it. */
    public abstract static class ItemAnimator {
    }

    /**
     * Places the children. Subclasses in this package lay out rows (see RowLayoutManager); the base
     * gives access to the children and the size being laid out.
     */
    /** Scrolls a LayoutManager to a target adapter position. */
    public abstract static class SmoothScroller {
        private int targetPosition = NO_POSITION;

        public int getTargetPosition() {
            return targetPosition;
        }

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int layoutWidth;
        int layoutHeight;

        public abstract LayoutParams generateDefaultLayoutParams();

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            recyclerView.setMeasured(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        }

        public boolean canScrollVertically() {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        boolean canScrollFurther(int direction) {
            return false;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            scrollToPosition(position);
        }

        /** Runs the scroller: moves to its target position (the stand-in does not animate). */
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            if (smoothScroller.getTargetPosition() != NO_POSITION) {
                scrollToPosition(smoothScroller.getTargetPosition());
            }
        }

        void onItemsInserted(int positionStart, int itemCount) {
        }

        void onItemsRemoved(int positionStart, int itemCount) {
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getPosition(View view) {
            return ((LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        }

        public View findViewByPosition(int position) {
            if (recyclerView == null) {
                return null;
            }
            for (ViewHolder holder : recyclerView.attached) {
                if (holder.layoutPosition == position && !holder.invalid) {
                    return holder.itemView;
                }
            }
            return null;
        }

        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        public int getWidth() {
            return recyclerView == null ? 0 : recyclerView.getWidth();
        }

        public int getHeight() {
            return recyclerView == null ? 0 : recyclerView.getHeight();
        }
    }
}
