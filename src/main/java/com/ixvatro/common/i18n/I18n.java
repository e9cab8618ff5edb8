package com.ixvatro.common.i18n;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's texts by key, read from texts.properties beside this class.
 */
public class I18n {

    private static Properties texts;

    /**
     * The text for the key, or the key itself when there is none.
     */
    public static synchronized String get(String key) {
        if (texts == null) {
            texts = new Properties();
            try (Reader reader = new InputStreamReader(I18n.class.getResourceAsStream("texts.properties"), StandardCharsets.UTF_8)) {
                texts.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return texts.getProperty(key, key);
    }
}
