/*
 * Hosts a web page fragment in a toolbar activity whose window and toolbar look are driven by
 * global web view options and an intent theme extra. createFragment builds the fragment from the
 * given arguments and keeps it in a field for subclasses. It also sends each page title back to
 * the activity title. onCreate applies full-screen mode before the base setup, then styles or
 * hides the toolbar after it.
 */
package com.syvonix.finochat.modules.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.utility.utils.ResourceKt;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

abstract public class WebViewActivity2 extends FragmentContainerActivity {
    public static final Companion companion = new Companion(null);
    /**
     * Set in createFragment and null until the container asks for the fragment.
     */
    protected WebFragment webViewFragment;

    public WebViewActivity2() {
        super();

    }

    @Override
    public Fragment createFragment(Bundle savedInstanceState, Bundle fragmentArgs) {
        WebFragment webViewFragment = new WebFragment();
        this.webViewFragment = webViewFragment;
        webViewFragment.setArguments(fragmentArgs);
        // Function reference to this activity's setTitle, used as the fragment's title callback
        final class SetTitleReference extends FunctionReference implements Function1 {
            /**
             * Declares a one-argument function whose receiver is the given activity.
             */
            SetTitleReference(WebViewActivity2 activity) {
                super(1, activity);
            }

            public final void setTitle(CharSequence p1) {
                ((WebViewActivity2) this.receiver).setTitle(p1);
            }

            @Override
            public final String getName() {
                return "setTitle";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(WebViewActivity2.class);
            }

            @Override
            public final String getSignature() {
                return "setTitle(Ljava/lang/CharSequence;)V";
            }

            @Override
            public Object invoke(Object object) {
                // Casts the single argument to CharSequence, forwards it to the activity's
                // setTitle and returns Unit, as Kotlin function types expect.
                setTitle((CharSequence) object);
                return Unit.INSTANCE;
            }
        }
        // Each page title the fragment reports becomes the activity title.
        this.webViewFragment.setTitleCallback(new SetTitleReference(this));
        return this.webViewFragment;
    }

    protected final WebFragment getWebViewFragment() {
        WebFragment webFragment = this.webViewFragment;

        return webFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        FinoChatOption opt = ServiceLocator.getInstance().getOptions();
        // Full-screen setup runs before super.onCreate because window features must be requested
        // before content is added. The window background drawable is cleared as well.
        if (opt.finoWebView.isWebFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(null);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstance);
        // A missing EXTRA_THEME reads as 0, which gives the light toolbar. A value of 1 gives a
        // dark toolbar with a title colour taken from a theme attribute. Any other value leaves
        // the toolbar as it is.
        switch (getIntent().getIntExtra("EXTRA_THEME", 0)) {
            case 0:
                ((Toolbar) _$_findCachedViewById(R.id.toolbar)).setBackgroundResource(R.drawable.toolbar_bg);
                break;
            case 1:
                ((Toolbar) _$_findCachedViewById(R.id.toolbar)).setBackgroundResource(R.drawable.toolbar_bg_dark);
                ((Toolbar) _$_findCachedViewById(R.id.toolbar))
                        .setTitleTextColor(ResourceKt.attrColor(this, R.attr.NAV_TP_color_normal));
                // setStatusBarColor exists only from Lollipop on, so older devices keep the
                // default status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(0xFF000000);
                }
                break;
            default:break;
        }

        FinoChatOption opt2 = ServiceLocator.getInstance().getOptions();
        // Checked after theming, so hiding the toolbar takes precedence over any theme applied
        // above.
        if (opt2.finoWebView.isHideWebTitle) {
            Toolbar toolbar = (Toolbar) _$_findCachedViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
