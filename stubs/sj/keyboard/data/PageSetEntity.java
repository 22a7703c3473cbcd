// Stand-in for XhsEmoticonsKeyboard's PageSetEntity: a named set of pages with a toolbar icon.
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PageSetEntity<T extends PageEntity> {
    protected final String uuid = UUID.randomUUID().toString();
    protected final List<T> mPageEntityList;
    protected final String mIconUri;
    protected final String mSetName;
    protected final boolean isShowIndicator;
    protected final int mIconTintColor;

    protected PageSetEntity(Builder<T> builder) {
        this.mPageEntityList = builder.pageEntityList;
        this.mIconUri = builder.iconUri;
        this.mSetName = builder.setName;
        this.isShowIndicator = builder.isShowIndicator;
        this.mIconTintColor = builder.iconTintColor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPageCount() {
        return mPageEntityList == null ? 0 : mPageEntityList.size();
    }

    public List<T> getPageEntityList() {
        return mPageEntityList;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public String getSetName() {
        return mSetName;
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    /** Colour resource id for the toolbar icon, 0 for none. */
    public int getIconTintColor() {
        return mIconTintColor;
    }

    public static class Builder<T extends PageEntity> {
        protected List<T> pageEntityList = new ArrayList<>();
        protected String iconUri;
        protected String setName;
        protected boolean isShowIndicator = true;
        protected int iconTintColor;

        public Builder<T> setShowIndicator(boolean showIndicator) {
            isShowIndicator = showIndicator;
            return this;
        }

        public Builder<T> setIconUri(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public Builder<T> setIconTintColor(int colorRes) {
            this.iconTintColor = colorRes;
            return this;
        }

        public Builder<T> setSetName(String setName) {
            this.setName = setName;
            return this;
        }

        public PageSetEntity<T> build() {
            return new PageSetEntity<>(this);
        }
    }
}
