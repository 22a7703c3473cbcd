/*
 * Routes application and SDK log calls through the orhanobut Logger library to Android's system
 * log. The static methods and the public logger field forward to one LogDelegate. install adds the
 * adapter that filters each entry by the configured level and prints it through AndroidLogPrinter,
 * which prefixes the tag. InjectionLogger feeds the SDK's Injection.Logger hook into the same
 * path.
 */
package com.syvonix.finochat.util;

import android.util.Log;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.util.Injection;

public final class AppLogger {
    public static final AppLogger.LogDelegate logger = new AppLogger.LogDelegate();

    public static final void install() {
        logger.install();
    }

    public static final void logError(@NotNull String tag, @NotNull String msg) {
        logger.logError(tag, msg);
    }

    public static final void logErrorWithThrowable(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr) {
        logger.logErrorWithThrowable(tag, msg, tr);
    }

    public static final void logInfo(@NotNull String tag, @NotNull String msg) {
        logger.logInfo(tag, msg);
    }

    public static final void logDebug(@NotNull String tag, @NotNull String msg) {
        logger.logDebug(tag, msg);
    }

    public static final void logVerbose(@NotNull String tag, @NotNull String msg) {
        logger.logVerbose(tag, msg);
    }

    public static final class InjectionLogger implements Injection.Logger {
        @Override
        public void log(int level, @Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
            // Keeps the SDK's level and throwable, and passes a tag and message that may be null
            // straight to Logger.log.
            AppLogger.logger.println(level, tag, message, tr);
        }
    }

    public static final class LogDelegate {
        private LogDelegate() {
        }

        public final void install() {
            // Logger formats each entry and hands it to this strategy, so every line printed
            // through the adapter below gets its tag prefixed.
            FormatStrategy printer = (FormatStrategy)AppLogger.LogDelegate.AndroidLogPrinter.INSTANCE;
            Logger.addLogAdapter((new AndroidLogAdapter(printer) {
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    // Options are fetched on every call, so a level change takes effect without
                    // reinstalling; getLogLevel must not return null, since it is unboxed below.
                    ServiceLocator factory = ServiceLocator.getInstance();
                    FinoChatOption options = factory.getOptions();
                    Integer logLevel = options.getLogLevel();
                    // Passes when the priority is at least the configured level: with level 4
                    // (Log.INFO), DEBUG at 3 is dropped and WARN at 5 is kept.
                    return Integer.compare(priority, logLevel.intValue()) >= 0;
                }
            }));
        }

        public final void println(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable tr) {
            Logger.log(priority, tag, message, tr);
        }

        public final void logError(@NotNull String tag, @NotNull String msg) {
            // Logger.t sets the tag for the next log call only, so each method sets it right
            // before logging.
            Logger.t(tag).e(msg);
        }

        public final void logErrorWithThrowable(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr) {
            Logger.t(tag).e(tr, msg);
        }

        public final void logFormatted(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
            // The varargs are copied into a new array and used as format arguments for message.
            Logger.t(tag).i(message, Arrays.copyOf(args, args.length));
        }

        public final void logFormattedWithThrowable(@NotNull String tag, @Nullable Throwable throwable, @NotNull String message, @NotNull Object... args) {
            Logger.t(tag).e(throwable, message, Arrays.copyOf(args, args.length));
        }

        public final void logInfo(@NotNull String tag, @NotNull String msg) {
            // The explicit empty array means the message is formatted with no arguments.
            Logger.t(tag).i(msg, new Object[0]);
        }

        public final void logInfoFormatted(@NotNull String tag, @NotNull String message, @NotNull Object... args) {
            Logger.t(tag).e((Throwable)null, message, Arrays.copyOf(args, args.length));
        }

        public final void logWarning(@NotNull String tag, @NotNull String msg) {
            Logger.t(tag).w(msg);
        }

        public final void logDebug(@NotNull String tag, @NotNull String msg) {
            Logger.t(tag).d(msg);
        }

        public final void logVerbose(@NotNull String tag, @NotNull String msg) {
            Logger.t(tag).v(msg);
        }

        static final class AndroidLogPrinter implements FormatStrategy {
            public static final AppLogger.LogDelegate.AndroidLogPrinter INSTANCE = new AppLogger.LogDelegate.AndroidLogPrinter();

            @Override
            public final void log(int priority, @Nullable String tag, @NotNull String message) {
                ServiceLocator factory = ServiceLocator.getInstance();
                FinoChatOption options = factory.getOptions();
                // The configured prefix is joined in front of the tag, so prefix "FC-" and tag
                // "Room" print under tag "FC-Room".
                Log.println(priority, options.getLogTagPrefix()+tag, message);
            }
        }
    }
}
