/*
 * Starts the Spring Boot service with caching on and, as a WebMvcConfigurer, hands JSON writing in
 * Spring MVC to fastjson.
 */
package cn.com.cysalia.place;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Collections;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@EnableCaching
@SpringBootApplication
public class PlaceApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(PlaceApplication.class, args);
    }

    /**
     * JSON 由 fastjson 输出，按 @JSONField 的名称写出字段；字符串结果仍由字符串转换器原样返回
     */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonHttpMessageConverter fastJsonConverter = new FastJsonHttpMessageConverter();
        // Limited to application/json, so this converter is only chosen for JSON bodies.
        fastJsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        // Replacing in place keeps the converter at its old position, so converters ahead of it
        // still claim their types first. If no Jackson converter is registered, the list stays as
        // it was and fastjson is never added.
        converters.replaceAll(converter -> converter instanceof MappingJackson2HttpMessageConverter ? fastJsonConverter : converter);
    }
}
