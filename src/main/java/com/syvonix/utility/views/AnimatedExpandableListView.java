/*
 * Expands and collapses groups of an ExpandableListView with a height animation. While a group is
 * animating, the adapter reports animatedFrom + 1 children and fills the last of those rows with
 * one ChildStackView, which measures and draws the real child views itself. HeightAnimation then
 * grows or shrinks that single row frame by frame. expandGroupAnimated and collapseGroupAnimated
 * mark the group in the adapter's GroupState before a relayout. The animation listeners clear that
 * mark and, for a collapse, call the real collapseGroup once the row reaches zero height.
 */
package com.syvonix.utility.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Typed copy of the adapter given to setAdapter; null until then, and the animated expand and
     * collapse methods read it.
     */
    private com.syvonix.utility.views.AnimatedExpandableListView.AnimatedExpandableListAdapter adapter;

    /**
     * Per-group animation state. animatedFrom is the first child index drawn inside the stack
     * view. collapsedHeight is -1 when unset; otherwise it is the row height a collapse starts
     * from, and HeightAnimation overwrites it on every frame.
     */
    private static class GroupState {
        boolean animating = false;
        boolean expanding = false;
        int animatedFrom;
        int collapsedHeight = -1;
    }



    /**
     * The child methods are final. Subclasses supply real children through getRealChildView,
     * getRealChildrenCount and getRealChildType, and the base swaps in the stack row while a
     * group's state says it is animating.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private com.syvonix.utility.views.AnimatedExpandableListView listView;
        /**
         * Keyed by group position and filled on demand by getGroupState; entries are never
         * removed.
         */
        private SparseArray<com.syvonix.utility.views.AnimatedExpandableListView.GroupState> groupStates = new SparseArray<>();

        private void setListView(com.syvonix.utility.views.AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        /**
         * Only marks state; the list must then relayout, as expandGroup does, for getChildView to
         * build and start the animation.
         */
        private void startExpand(int groupPosition, int animatedFrom) {
            com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState = getGroupState(groupPosition);

            groupState.animating = true;
            groupState.animatedFrom = animatedFrom;
            groupState.expanding = true;
        }

        /**
         * Never returns null: a missing entry is created with default state (not animating,
         * collapsedHeight -1) and stored.
         */
        private com.syvonix.utility.views.AnimatedExpandableListView.GroupState getGroupState(int groupPosition) {
            com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState = groupStates.get(groupPosition);
            if (groupState == null) {
                groupState = new com.syvonix.utility.views.AnimatedExpandableListView.GroupState();
                groupStates.put(groupPosition, groupState);
            }
            return groupState;
        }

        private void startCollapse(int groupPosition, int animatedFrom) {
            com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState = getGroupState(groupPosition);

            groupState.animating = true;
            groupState.animatedFrom = animatedFrom;
            groupState.expanding = false;
        }

        /**
         * Called from the animation listeners, which follow it with notifyDataSetChanged so the
         * real children replace the stack row.
         */
        private void endAnimation(int groupPosition) {
            getGroupState(groupPosition).animating = false;
        }

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Number of real child view types; getRealChildType must return 0 up to this count minus
         * one, because each value is shifted up by one.
         */
        public int getBaseChildTypeCount() {
            return 1;
        }

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Reserving type 0 means a recycled stack view is never handed to getRealChildView as
         * convertView. Example: real type 2 is reported as 3.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            // type 0 for the animating child view
            if (getGroupState(groupPosition).animating) {
                return 0;
            }

            return getRealChildType(groupPosition, childPosition)+1;
        }

        @Override
        public final int getChildTypeCount() {
            return getBaseChildTypeCount()+1;
        }

        /**
         * While animating, rows before animatedFrom become zero-height placeholders, and the row
         * at animatedFrom becomes the stack view holding the rest of the group. The animation's
         * requestLayout makes the list call this again on each frame, so the stack view's tag
         * records the running animation (1 expand, 2 collapse, 0 none) and a rebind does not
         * restart it.
         */
        @Override
        public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            final com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState = getGroupState(groupPosition);

            if (groupState.animating) {
                if (!(convertView instanceof com.syvonix.utility.views.AnimatedExpandableListView.ChildStackView)) {
                    convertView = new com.syvonix.utility.views.AnimatedExpandableListView.ChildStackView(parent.getContext());
                    // A new stack view starts at height 0; HeightAnimation's constructor then
                    // applies the real starting height.
                    convertView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
                }

                if (childPosition < groupState.animatedFrom) {
                    convertView.getLayoutParams().height = 0;
                    return convertView;
                }

                final ExpandableListView expandableListView = (ExpandableListView) parent;
                final com.syvonix.utility.views.AnimatedExpandableListView.ChildStackView stackView = (com.syvonix.utility.views.AnimatedExpandableListView.ChildStackView) convertView;

                // clear all
                stackView.clearChildren();
                stackView.setDivider(expandableListView.getDivider(), parent.getMeasuredWidth(), expandableListView.getDividerHeight());

                int totalHeight = 0;

                // Children are measured at the list's exact width, with unbounded height unless
                // their layout params fix a positive height.
                int parentWidthSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
                int parentHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int parentHeight = parent.getHeight();
                int realChildrenCount = getRealChildrenCount(groupPosition);

                for (int i = groupState.animatedFrom; i < realChildrenCount; i++) {
                    // convertView is null, so the subclass builds a new view for every child on
                    // every call. Its layout params must be null or AbsListView.LayoutParams, or
                    // the cast below throws ClassCastException.
                    View realChildView = getRealChildView(groupPosition, i, i == (realChildrenCount - 1), null, parent);
                    com.syvonix.utility.views.AnimatedExpandableListView.LayoutParams layoutParams = (com.syvonix.utility.views.AnimatedExpandableListView.LayoutParams) realChildView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = (com.syvonix.utility.views.AnimatedExpandableListView.LayoutParams) createChildLayoutParams();
                        realChildView.setLayoutParams(layoutParams);
                    }

                    int heightSpec = parentHeightSpec;

                    if (layoutParams.height > 0) {
                        heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
                    }

                    realChildView.measure(parentWidthSpec, heightSpec);
                    totalHeight += realChildView.getMeasuredHeight();

                    if (totalHeight >= parentHeight) {
                        // we filled all the screen, stop.
                        stackView.addChild(realChildView);
                        // The unmeasured rest is estimated from the average so far. Example:
                        // parent 1000 px, rows of 300, animatedFrom 0, ten children: at i 3 the
                        // total is 1200, and adding 6 × (1200 / 4) gives 3000.
                        totalHeight += (realChildrenCount - i - 1) * (totalHeight / (i + 1));
                        break;
                    } else {
                        stackView.addChild(realChildView);
                    }
                }

                // A missing tag counts as 0, meaning no animation is running on this view.
                int lastAnimationStatus = stackView.getTag() == null? 0 : (Integer) stackView.getTag();

                // Grows the row from 0 to the estimated total; at the end the group leaves the
                // animating state and notifyDataSetChanged brings back the real children.
                if (groupState.expanding && lastAnimationStatus != 1) {
                    // expanding
                    com.syvonix.utility.views.AnimatedExpandableListView.HeightAnimation animation = new com.syvonix.utility.views.AnimatedExpandableListView.HeightAnimation(stackView, 0, totalHeight, groupState);
                    animation.setDuration(listView.getAnimationDuration());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            endAnimation(groupPosition);
                            notifyDataSetChanged();

                            stackView.setTag(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });

                    stackView.startAnimation(animation);
                    // With the tag at 1, a rebind during this animation skips both branches.
                    stackView.setTag(lastAnimationStatus = 1);

                } else if (!groupState.expanding && lastAnimationStatus != 2) {
                    // The measured total is used only while collapsedHeight is -1. Because
                    // HeightAnimation writes each applied height there, a collapse after an expand
                    // starts from the height that expand last set.
                    if (groupState.collapsedHeight == -1) {
                        groupState.collapsedHeight = totalHeight;
                    }
                    // collpasing
                    com.syvonix.utility.views.AnimatedExpandableListView.HeightAnimation animation = new com.syvonix.utility.views.AnimatedExpandableListView.HeightAnimation(stackView, groupState.collapsedHeight, 0, groupState);
                    animation.setDuration(listView.getAnimationDuration());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            endAnimation(groupPosition);
                            // The group only really collapses here, after the row has shrunk to 0,
                            // and collapsedHeight returns to -1 so the next collapse measures
                            // afresh.
                            expandableListView.collapseGroup(groupPosition);
                            notifyDataSetChanged();

                            groupState.collapsedHeight = -1;
                            stackView.setTag(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    stackView.startAnimation(animation);
                    stackView.setTag(lastAnimationStatus = 2);
                }
            } else {
                convertView = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            return convertView;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            GroupState groupState = getGroupState(groupPosition);
            if (groupState.animating) {
                // Only the placeholders plus the one stack row exist. Example: animatedFrom 2
                // gives 3 rows.
                return groupState.animatedFrom +1;
            }
            return getRealChildrenCount(groupPosition);
        }

        /**
         * Used for real child views that have none; the WRAP_CONTENT height leads getChildView to
         * measure them with unbounded height.
         */
        protected ViewGroup.LayoutParams createChildLayoutParams() {
            return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }

        public void resetAnimationHeight(int groupPosition) {
            final com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState = getGroupState(groupPosition);
            // Makes the next collapse measure the group again instead of reusing a stored height.
            groupState.collapsedHeight = -1;
        }
    }

    /**
     * Animates a view's layout-params height between two values and copies each applied height
     * into the group's collapsedHeight.
     */
    private static class HeightAnimation extends Animation {
        private int startHeight;
        private int heightDelta;
        private View view;
        private com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState;

        private HeightAnimation(View v, int startHeight, int endHeight, com.syvonix.utility.views.AnimatedExpandableListView.GroupState groupState) {
            this.startHeight = startHeight;
            this.heightDelta = endHeight - startHeight;
            this.view = v;
            this.groupState = groupState;

            // Set at construction so the first layout after startAnimation already uses the start
            // height.
            view.getLayoutParams().height = startHeight;
            view.requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Earlier frames truncate, for example start 0 and delta 500 at 0.333 give 166; the
            // final frame sets the exact end height so truncation cannot leave it short.
            if (interpolatedTime < 1.0) {
                int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                groupState.collapsedHeight = newHeight;
            } else {
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                groupState.collapsedHeight = newHeight;
            }
            view.requestLayout();
        }

    }

    /**
     * Plain View that draws measured child views on its own canvas without adding them as real
     * children, so the list sees one row whose height the animation controls.
     */
    private static class ChildStackView extends View {
        private List<View> children = new ArrayList<>();
        private Drawable divider;
        private int dividerWidth;
        private int dividerHeight;

        public ChildStackView(Context context) {
            super(context);
        }

        public void clearChildren() {
            children.clear();
        }

        public void setDivider(Drawable divider, int width, int height) {
            // A null divider is ignored and any earlier divider stays in use.
            if (divider != null) {
                this.divider = divider;
                this.dividerWidth = width;
                this.dividerHeight = height;

                divider.setBounds(0, 0, width, height);
            }
        }

        public void addChild(View child) {
            // should be called only from adapter
            child.layout(0, 0, getWidth(), child.getMeasuredHeight());
            children.add(child);
        }

        /**
         * Each child is clipped to its measured height. The divider is drawn at the same origin
         * right after its child, and the canvas then moves down by the divider height plus the
         * child height; the outer save and restore undo all these moves.
         */
        @Override
        public void dispatchDraw(Canvas canvas) {
            canvas.save();
            if (divider != null) {
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }

            for (View child: children) {
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), child.getMeasuredHeight());
                child.draw(canvas);
                canvas.restore();
                if (divider != null) {
                    divider.draw(canvas);
                    canvas.translate(0, dividerHeight);
                }
                canvas.translate(0, child.getMeasuredHeight());
            }
            canvas.restore();
        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // we are using stacked children align top
            for (View child: children) {
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Milliseconds, as Animation.setDuration takes them, for every expand and collapse.
     */
    private int getAnimationDuration() {
        return 300;
    }

    @SuppressLint("NewApi")
    public boolean expandGroupAnimated(int groupPosition) {

        boolean last = groupPosition == adapter.getGroupCount() - 1;
        // For the last group on Android 4.0 and later, the platform's expandGroup with its animate
        // flag is used, and no height animation runs.
        if(last && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return expandGroup(groupPosition, true);
        }

        int groupFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        int childIndex = groupFlatPosition - getFirstVisiblePosition();

        // group view at or below the list's bottom: expand without animation
        if (groupFlatPosition != -1 && childIndex >= 0 && childIndex < getChildCount()
                && getChildAt(childIndex).getBottom() >= getBottom()) {
            adapter.resetAnimationHeight(groupPosition);
        } else {
            // Every other case, including a group whose row is off screen, animates from child 0;
            // expandGroup then causes the layout in which getChildView starts it.
            adapter.startExpand(groupPosition, 0);
        }
        boolean expandGroup = expandGroup(groupPosition);
        return expandGroup;
    }


    /**
     * Collapses at once when the group's row is visible but outside the child range or reaching
     * the bottom edge. Otherwise it marks an animated collapse and returns isGroupExpanded, still
     * true, because the real collapse waits for the animation's end.
     */
    public boolean collapseGroupAnimated(int groupPosition) {
        int groupFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));

        if (groupFlatPosition != -1) {

            int childIndex = groupFlatPosition - getFirstVisiblePosition();
            if (childIndex < 0 || childIndex >= getChildCount()) {
                return collapseGroup(groupPosition);
            }
            if (getChildAt(childIndex).getBottom() >= getBottom()) {
                return collapseGroup(groupPosition);
            }
        }

        // animate from the first visible child of this group
        long firstVisiblePosition = getExpandableListPosition(getFirstVisiblePosition());
        int animatedFrom = getPackedPositionChild(firstVisiblePosition);
        int firstVisibleGroup = getPackedPositionGroup(firstVisiblePosition);

        // Children above the first visible one become zero-height rows. Example: if the top row is
        // child 4 of this group, animatedFrom is 4; if it belongs to another group, 0.
        if (animatedFrom == -1 || firstVisibleGroup != groupPosition) {
            animatedFrom = 0;
        }

        adapter.startCollapse(groupPosition, animatedFrom);
        // This starts the collapse: the changed child count and types make the list rebind the
        // group's rows.
        adapter.notifyDataSetChanged();

        return isGroupExpanded(groupPosition);
    }



    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // super.setAdapter runs before the type check, so a wrong adapter is already installed
        // when ClassCastException is thrown; a null adapter throws NullPointerException from
        // toString.
        super.setAdapter(adapter);
        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString()+" must implement AnimatedExpandableListAdapter");
        }
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        this.adapter.setListView(this);
    }
}
