// Stand-in for the host platform's text in several locales; the default locale is "zh_CN".
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT = "zh_CN";

    public LocaleString(String text) {
        put(DEFAULT, text);
    }

    public void setItem(String locale, String text) {
        put(locale, text);
    }

    @Override
    public String toString() {
        return get(DEFAULT);
    }
}
