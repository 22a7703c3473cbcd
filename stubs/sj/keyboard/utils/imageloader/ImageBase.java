// Stand-in for XhsEmoticonsKeyboard's ImageBase: only the members this project calls (the uri
// schemes of emoticon icons).
package sj.keyboard.utils.imageloader;

public interface ImageBase {
    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"),
        DRAWABLE("drawable"), UNKNOWN("");

        private final String scheme;
        private final String uriPrefix;

        Scheme(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = scheme + "://";
        }

        /** The path with this scheme's prefix, e.g. "drawable://emoji_recent". */
        public String toUri(String path) {
            return uriPrefix + path;
        }

        /** The path without this scheme's prefix. */
        public String crop(String uri) {
            if (!uri.startsWith(uriPrefix)) {
                throw new IllegalArgumentException(uri + " does not have scheme " + scheme);
            }
            return uri.substring(uriPrefix.length());
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && uri.startsWith(s.uriPrefix)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
