/*
 * Looks up a key in the port config properties asset, reloading the file on every call;
 * ContextUtil must already be set.
 */
package ui.util;

import api.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets中的服务器地址配置
 */
public class GetUrlsConfigUtils {

    public static String getApkPorts(String key) {
        Properties properties = new Properties();
        try (InputStream is = ContextUtil.getInstance().getAssets().open(StringNamesUtil.PORT_CONFIG_PROPERTIES)) {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset cannot be opened, the properties stay empty and the result is null; a
        // missing key also gives null.
        return properties.getProperty(key);
    }
}
