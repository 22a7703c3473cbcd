// Stand-in for the keyboard library's emoji data: Unicode emoji by category, taken from the
// Unicode code point blocks (smileys, gestures, animals and nature, food, travel).
package sj.keyboard.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EmojiSource {
    private static Map<String, List<String>> emojiMap;

    private EmojiSource() {
    }

    /** Category name to emoji, in a fixed order. */
    public static synchronized Map<String, List<String>> getEmojiMap() {
        if (emojiMap == null) {
            Map<String, List<String>> map = new LinkedHashMap<>();
            map.put("emoji_smileys", range(0x1F600, 0x1F64F));
            map.put("emoji_gestures", range(0x1F446, 0x1F450));
            map.put("emoji_nature", range(0x1F400, 0x1F43C));
            map.put("emoji_food", range(0x1F345, 0x1F37B));
            map.put("emoji_travel", range(0x1F680, 0x1F6C5));
            emojiMap = Collections.unmodifiableMap(map);
        }
        return emojiMap;
    }

    private static List<String> range(int first, int last) {
        List<String> list = new ArrayList<>();
        for (int cp = first; cp <= last; cp++) {
            list.add(new String(Character.toChars(cp)));
        }
        return Collections.unmodifiableList(list);
    }
}
