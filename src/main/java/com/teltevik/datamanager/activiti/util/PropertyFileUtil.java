/*
 * Loads the application properties file from the classpath into a static Properties object and
 * answers key lookups with defaults.
 */
package com.teltevik.datamanager.activiti.util;

import com.teltevik.datamanager.conf.AppConfig;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 读取与APP_PROPERTIES相同的配置文件（create.demo.users等开关）。
 */
public class PropertyFileUtil {

    private static Properties properties = new Properties();

    /**
     * Call this before relying on get: until then the properties are empty and every lookup
     * returns its default. Spring merges all classpath resources with this name.
     */
    public static void init() throws IOException {
        properties = PropertiesLoaderUtils.loadAllProperties(AppConfig.APP_PROPERTIES_FILE);
    }

    public static String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
