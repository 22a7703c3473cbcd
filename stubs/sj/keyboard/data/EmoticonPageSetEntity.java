// Stand-in for XhsEmoticonsKeyboard's EmoticonPageSetEntity: a page set cut from one emoticon list
// into pages of line x row cells (one cell kept for delete when it shows).
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity<T>> {
    private final int mLine;
    private final int mRow;
    private final EmoticonPageEntity.DelBtnStatus mDelBtnStatus;
    private final List<T> mEmoticonList;

    private EmoticonPageSetEntity(Builder<T> builder) {
        super(builder);
        this.mLine = builder.line;
        this.mRow = builder.row;
        this.mDelBtnStatus = builder.delBtnStatus;
        this.mEmoticonList = builder.emoticonList;
    }

    public int getLine() {
        return mLine;
    }

    public int getRow() {
        return mRow;
    }

    public EmoticonPageEntity.DelBtnStatus getDelBtnStatus() {
        return mDelBtnStatus;
    }

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    public static class Builder<T> extends PageSetEntity.Builder<EmoticonPageEntity<T>> {
        protected int line;
        protected int row;
        protected EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        protected List<T> emoticonList;
        protected PageViewInstantiateListener<EmoticonPageEntity<T>> pageViewInstantiateListener;

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        public Builder<T> setEmoticonList(List<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener<EmoticonPageEntity<T>> listener) {
            this.pageViewInstantiateListener = listener;
            return this;
        }

        @Override
        public Builder<T> setShowIndicator(boolean showIndicator) {
            super.setShowIndicator(showIndicator);
            return this;
        }

        @Override
        public Builder<T> setIconUri(String iconUri) {
            super.setIconUri(iconUri);
            return this;
        }

        @Override
        public Builder<T> setIconTintColor(int colorRes) {
            super.setIconTintColor(colorRes);
            return this;
        }

        @Override
        public EmoticonPageSetEntity<T> build() {
            pageEntityList = new ArrayList<>();
            int perPage = line * row - (delBtnStatus.isShow() ? 1 : 0);
            List<T> all = emoticonList == null ? new ArrayList<>() : emoticonList;
            if (perPage > 0) {
                for (int start = 0; start < all.size(); start += perPage) {
                    EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
                    page.setLine(line);
                    page.setRow(row);
                    page.setDelBtnStatus(delBtnStatus);
                    page.setEmoticonList(new ArrayList<>(all.subList(start, Math.min(all.size(), start + perPage))));
                    page.setIPageViewInstantiateItem(pageViewInstantiateListener);
                    pageEntityList.add(page);
                }
            }
            return new EmoticonPageSetEntity<>(this);
        }
    }
}
