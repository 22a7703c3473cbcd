/*
 * Resolves which theme and font style apply and stamps them onto Context themes. getThemeMap
 * builds the selectable name-to-style map from the license feature flag and the SDK options.
 * getCurrentTheme checks the saved choice against that map. apply layers base, font and theme
 * styles onto a context once per context. Styled contexts are remembered through weak references
 * in a static list, so they can still be garbage collected and are pruned on the next apply call.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 *  Manage all theme settings
 */
public final class ThemeKit {

    public static final ThemeKit INSTANCE = new ThemeKit();

    /**
     * Weak references keep remembered contexts, such as finished activities, collectable; stale
     * entries are removed at the start of apply.
     */
    private static final List<WeakReference<Context>> contexts = new ArrayList<>();

    /**
     * Used when themes are unlicensed or the options supply no map; its "红色" entry is also the
     * last-resort style in apply, so that key must stay here.
     */
    private static final Map<String, Integer> defaultThemeMap =
            MapsKt.mapOf(
                    TuplesKt.to("蓝色", Integer.valueOf(R.style.Theme_White)),
                    TuplesKt.to("红色", Integer.valueOf(R.style.Theme_Red)),
                    TuplesKt.to("深蓝", Integer.valueOf(R.style.Theme_Blue))
            );

    /**
     * Indexed by the saved font-style setting, so a valid setting is 0 to 5.
     */
    @NotNull
    private static final List<Integer> fontStyles = CollectionsKt.listOf(
            R.style.FontSize_1,
            R.style.FontSize_2,
            R.style.FontSize_3,
            R.style.FontSize_4,
            R.style.FontSize_5,
            R.style.FontSize_6);


    private ThemeKit() {
    }

    /**
     * Apply theme to a specific context if not already applied.
     *
     * @param context The target context.
     */
    public final void apply(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // remove all cleared contexts
        CollectionsKt.removeAll((List) contexts, StaleContextPredicate.INSTANCE);

        List<Context> activeContexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(contexts, 10));
        for (WeakReference<Context> reference : contexts) {
            activeContexts.add(reference.get());
        }
        // contains uses Context equality, so a context styled earlier is skipped and keeps its
        // first styles even if the settings have changed since.
        if (!activeContexts.contains(context)) {
            // With force false, the base style fills in only attributes the theme lacks, while the
            // two forced styles that follow override, so font and colour take precedence over the
            // base.
            context.getTheme().applyStyle(R.style.InternalDefault, false);
            // An index outside 0 to 5 throws IndexOutOfBoundsException before the context is
            // recorded.
            context.getTheme().applyStyle(fontStyles.get(AppSettings.INSTANCE.getFontStyle()), true);
            Integer themeStyle = ThemeKit.INSTANCE.getThemeMap().get(ThemeKit.INSTANCE.getCurrentTheme());
            // This happens when an options map lacks "红色": getCurrentTheme can still return "红色"
            // as its default, the lookup in the built map then misses, and the built-in entry is
            // used, so themeStyle is non-null below.
            if (themeStyle == null) {
                themeStyle = defaultThemeMap.get("红色");
            }
            context.getTheme().applyStyle(themeStyle, true);
            // Recorded only after every style has applied, so a call that throws midway is retried
            // on the next apply.
            contexts.add(new WeakReference(context));
        }
    }

    /**
     * Get the current theme of the app.
     *
     * @return Theme name.
     */
    @NotNull
    public final String getCurrentTheme() {
        Map<String, Integer> map = getThemeMap();
        String currentTheme = AppSettings.INSTANCE.getCurrentThemeKey();
        // An empty saved key and an unset one both end up as "红色".
        if (currentTheme.length() == 0) {
            currentTheme = null;
        }
        if (currentTheme == null) {
            currentTheme = "红色";
        }
        IFinoLicenseService finoLicenseService =
                FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        // Example: a saved "深蓝" with the theme feature off gives "红色"; with the feature on but an
        // options map lacking "深蓝", the result is also "红色".
        if (!feature.isTheme() || !map.containsKey(currentTheme)) {
            currentTheme = "红色";
        }
        return currentTheme;
    }

    /**
     * Get a list of font styles.
     */
    @NotNull
    public final List<Integer> getFontStyles() {
        return fontStyles;
    }

    /**
     * Get a map of theme names and their corresponding theme resource ids.
     */
    @NotNull
    public final Map<String, Integer> getThemeMap() {

        // Built afresh on each call, so license or option changes show at once; LinkedHashMap
        // keeps insertion order, putting the custom entry first.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        IFinoLicenseService finoLicenseService =
                FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        if (feature.isTheme()) {
            // A zero theme ID adds no custom entry.
            if (ServiceLocator.getInstance().getOptions().getThemeId() != 0) {
                map.put("自定义", ServiceLocator.getInstance().getOptions().getThemeId());
            }
        }

        IFinoLicenseService finoLicenseService2 =
                FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService2, "FinoChatSDKCoreClient.ge…ce().finoLicenseService()");
        FinoFeature feature2 = finoLicenseService2.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature2, "FinoChatSDKCoreClient.ge…oLicenseService().feature");
        // The feature flag is read a second time. An options map replaces the three built-in
        // entries rather than adding to them, and a "自定义" key inside it would overwrite the custom
        // entry added above.
        map.putAll(feature2.isTheme()
                ? (ServiceLocator.getInstance().getOptions().getThemeMap() == null
                ? defaultThemeMap
                : ServiceLocator.getInstance().getOptions().getThemeMap())
                : defaultThemeMap);

        return map;
    }
}
