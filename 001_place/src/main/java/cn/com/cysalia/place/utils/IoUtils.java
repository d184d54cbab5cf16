/*
 * Loads a JSON array from a classpath resource.
 */
package cn.com.cysalia.place.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

public class IoUtils {

    /**
     * 读取资源文件 lv-ids.json 中待修改层级的地名Id
     */
    public static JSONArray readResourcesFile() throws IOException {
        // The file is looked up on the classpath, so it must be packaged with the application; a
        // missing file raises IOException here.
        try (InputStream is = new ClassPathResource("lv-ids.json").getInputStream()) {
            return JSON.parseArray(StreamUtils.copyToString(is, StandardCharsets.UTF_8));
        }
    }
}
