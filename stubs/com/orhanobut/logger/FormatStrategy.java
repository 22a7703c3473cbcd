// Stand-in for Orhanobut Logger's FormatStrategy: writes one formatted line.
package com.orhanobut.logger;

public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
