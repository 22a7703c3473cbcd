// Stand-in for the Android Support Library's ActionBar: the activity's framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar framework;

    ActionBar(android.app.ActionBar framework) {
        this.framework = framework;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        framework.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        framework.setTitle(title);
    }

    public void setTitle(int resId) {
        framework.setTitle(resId);
    }

    public CharSequence getTitle() {
        return framework.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        framework.setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        framework.setSubtitle(resId);
    }

    public CharSequence getSubtitle() {
        return framework.getSubtitle();
    }
}
