// Stand-in for XhsEmoticonsKeyboard's EmoticonsAdapter: the grid adapter of one emoticon page;
// each cell is bound by the EmoticonDisplayListener (the delete cell comes last when it shows).
package sj.keyboard.adpater;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonDisplayListener;

public class EmoticonsAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final EmoticonPageEntity<T> mEmoticonPageEntity;
    protected final List<T> mData = new ArrayList<>();
    protected final int mItemHeight;
    protected final int mDelbtnPosition;
    protected EmoticonDisplayListener<Object> mOnDisPlayListener;

    public EmoticonsAdapter(Context context, EmoticonPageEntity<T> emoticonPageEntity) {
        this.mContext = context;
        this.mEmoticonPageEntity = emoticonPageEntity;
        if (emoticonPageEntity.getEmoticonList() != null) {
            mData.addAll(emoticonPageEntity.getEmoticonList());
        }
        this.mItemHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        this.mDelbtnPosition = emoticonPageEntity.getDelBtnStatus().isShow() ? mData.size() : -1;
    }

    @SuppressWarnings("unchecked")
    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        this.mOnDisPlayListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size() + (mDelbtnPosition >= 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(mContext, mItemHeight);
            convertView = viewHolder.rootView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean isDelBtn = position == mDelbtnPosition;
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, viewHolder, getItem(position), isDelBtn);
        }
        return convertView;
    }

    /** One cell: the root, the frame whose background shows the press, and the emoticon text. */
    public static class ViewHolder {
        public final View rootView;
        public final LinearLayout ly_root;
        public final TextView tv_emoticon;

        ViewHolder(Context context, int height) {
            ly_root = new LinearLayout(context);
            ly_root.setGravity(Gravity.CENTER);
            ly_root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv_emoticon = new TextView(context);
            tv_emoticon.setGravity(Gravity.CENTER);
            tv_emoticon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            ly_root.addView(tv_emoticon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView = ly_root;
        }
    }
}
