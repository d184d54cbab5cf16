package com.cysalia.licence.annotation;

import com.cysalia.licence.annotation.impl.LicenceImport;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 产品切面注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(LicenceImport.class)
public @interface EnableLicence {
    //需要验证是否有许可的产品名称
    String product() default "";

    //需要验证是否有许可的产品下的模块名称
    String module() default "";

    //拦截路径
    String[] pathPatterns() default {"/**"};

    //排除拦截路径
    String[] excludePatterns() default {};
}
