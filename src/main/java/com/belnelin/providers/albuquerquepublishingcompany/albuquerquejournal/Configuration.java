package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The app's own configuration, read once at start-up from the asset configuration.properties
 * (java.util.Properties format). A Java system property of the same name overrides a setting of
 * the file, e.g. capi.feed (where the content feed is read) or wdt.endpoint (the WDT weather
 * service).
 */
public class Configuration {
    public static final String FILE_NAME = "configuration.properties";

    /** Where the content SDK reads its feed: a file path or a URL. */
    public static final String CAPI_FEED = "capi.feed";
    /** Class names of the page-view handlers, comma separated. */
    public static final String PAGEVIEW_HANDLERS = "pageview.handlers";
    /** Class names of the video-play handlers, comma separated. */
    public static final String VIDEOPLAY_HANDLERS = "videoplay.handlers";
    /** The layout of the news lists until the admin chooses one (a SettingsManager.CategoryLayoutMode name). */
    public static final String CATEGORY_LAYOUT = "category.layout";

    private final Properties properties = new Properties();
    private Publisher publisher;

    /**
     * Reads the configuration file from the app's assets.
     *
     * @throws IOException when the file is missing or cannot be read
     */
    public void load() throws IOException {
        InputStream in = VerveApplication.getInstance().getAssets().open(FILE_NAME);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        publisher = new Publisher();
    }

    public Publisher getPublisher() {
        return publisher;
    }

    /**
     * The setting: the system property of that name if set, else the file's value, else def.
     * An empty value counts as not set.
     */
    public String getString(String key, String def) {
        String value = System.getProperty(key, properties.getProperty(key));
        return value == null || value.trim().isEmpty() ? def : value.trim();
    }

    /**
     * The setting as a comma-separated list; empty when not set.
     */
    public List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String value = getString(key, null);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
