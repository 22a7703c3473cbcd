// Stand-in for the Android Support Library's AppCompatActivity: a FragmentActivity whose support
// action bar is the framework action bar (set from a Toolbar with setSupportActionBar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        supportActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar framework = getActionBar();
        if (framework == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.framework != framework) {
            supportActionBar = new ActionBar(framework);
        }
        return supportActionBar;
    }
}
