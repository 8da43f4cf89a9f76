// Stand-in for the host's LocaleString: a text per language (zh_CN, zh_TW, en_US); prints the current language's text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> {

    public LocaleString() {
    }

    /**
     * The text in the current language.
     */
    public LocaleString(String value) {
        put(Lang.get().name(), value);
    }

    public static LocaleString fromMap(Map<String, String> texts) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(texts);
        return localeString;
    }

    @Override
    public String toString() {
        String text = get(Lang.get().name());
        if (text == null) {
            text = get(Lang.zh_CN.name());
        }
        return text != null || isEmpty() ? text : values().iterator().next();
    }
}
