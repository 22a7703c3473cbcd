// Stand-in for XhsEmoticonsKeyboard's EmoticonsToolBarView: only the members this project calls.
// A row of buttons, one per page set (its drawable icon when the icon uri names one, else the
// set's first emoticon); the selected set's button is highlighted.
package sj.keyboard.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.imageloader.ImageBase;

public class EmoticonsToolBarView extends HorizontalScrollView {
    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    private final LinearLayout ly_tool;
    private OnToolBarItemClickListener mItemClickListeners;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        ly_tool = new LinearLayout(context);
        ly_tool.setOrientation(LinearLayout.HORIZONTAL);
        addView(ly_tool);
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        Context context = getContext();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        View item = iconView(context, pageSetEntity);
        item.setTag(pageSetEntity.getUuid());
        item.setOnClickListener(v -> {
            if (mItemClickListeners != null) {
                mItemClickListeners.onToolBarItemClick(pageSetEntity);
            }
        });
        ly_tool.addView(item, new LinearLayout.LayoutParams(size, size));
        if (ly_tool.getChildCount() == 1) {
            setToolBtnSelect(pageSetEntity.getUuid());
        }
    }

    private View iconView(Context context, PageSetEntity pageSetEntity) {
        String uri = pageSetEntity.getIconUri();
        if (ImageBase.Scheme.ofUri(uri) == ImageBase.Scheme.DRAWABLE) {
            int id = getResources().getIdentifier(ImageBase.Scheme.DRAWABLE.crop(uri), "drawable", context.getPackageName());
            if (id != 0) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(id);
                if (pageSetEntity.getIconTintColor() != 0) {
                    image.setImageTintList(ColorStateList.valueOf(context.getColor(pageSetEntity.getIconTintColor())));
                }
                return image;
            }
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        if (pageSetEntity instanceof EmoticonPageSetEntity) {
            List<?> list = ((EmoticonPageSetEntity<?>) pageSetEntity).getEmoticonList();
            if (list != null && !list.isEmpty()) {
                text.setText(String.valueOf(list.get(0)));
            }
        }
        return text;
    }

    public void setToolBtnSelect(String uuid) {
        for (int i = 0; i < ly_tool.getChildCount(); i++) {
            View child = ly_tool.getChildAt(i);
            boolean selected = uuid != null && uuid.equals(child.getTag());
            child.setBackgroundColor(selected ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
            if (selected) {
                smoothScrollTo(Math.max(0, child.getLeft() - getWidth() / 2 + child.getWidth() / 2), 0);
            }
        }
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.mItemClickListeners = listener;
    }
}
