/*
 * Runs when a configuration class carrying EnableLicence is processed. It reads that annotation's
 * attributes and sorts the include and exclude paths into Ant patterns and literal paths. It then
 * registers a LicenceInterceptor bean named "licenceInterceptor" with the product, module and the
 * four path lists set as bean properties. Sorting the paths here lets the interceptor check
 * literal paths by set lookup and run the pattern matcher only on real patterns.
 */
package com.cysalia.licence.annotation.impl;

import com.cysalia.licence.annotation.EnableLicence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.MultiValueMap;

public class LicenceImport implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // Each attribute comes back as a list holding one value per matching annotation, which is
        // why a first element is picked for product and module.
        MultiValueMap<String, Object> attrs = importingClassMetadata.getAllAnnotationAttributes(EnableLicence.class.getName());
        List<Object> product = attrs.get("product");
        List<Object> module = attrs.get("module");
        List<Object> path1 = attrs.get("pathPatterns");
        List<Object> path2 = attrs.get("excludePatterns");
        String globalProduct = getValue(product);
        String globalModule = getValue(module);
        List<String> globalPathPatterns = new ArrayList<>();
        List<String> globalExcludePatterns = new ArrayList<>();
        List<String> globalPath = new ArrayList<>();
        List<String> globalExcludePath = new ArrayList<>();
        AntPathMatcher pathMatcher = new AntPathMatcher();
        for (Object o : path1) for (String v : (String[]) o) {
            if (v != null && !v.isEmpty()) {
                if (pathMatcher.isPattern(v))
                    globalPathPatterns.add(v);
                else globalPath.add(v);
            }
        }
        // Exclusions are sorted the same way, into the pattern and literal exclude lists.
        for (Object o : path2) for (String v : (String[]) o) {
            if (v != null && !v.isEmpty()) {
                if (pathMatcher.isPattern(v))
                    globalExcludePatterns.add(v);
                else globalExcludePath.add(v);
            }
        }
        //构造BeanDefinition
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(LicenceInterceptor.class);
        // These property names must match the LicenceInterceptor setters, which Spring calls when
        // it creates the bean.
        builder.addPropertyValue("globalProduct", globalProduct);
        builder.addPropertyValue("globalModule", globalModule);
        builder.addPropertyValue("globalPathPatterns", globalPathPatterns);
        builder.addPropertyValue("globalExcludePatterns", globalExcludePatterns);
        builder.addPropertyValue("globalPath", globalPath);
        builder.addPropertyValue("globalExcludePath", globalExcludePath);
        //注册BeanDefinition
        registry.registerBeanDefinition("licenceInterceptor", builder.getBeanDefinition());
    }

    /**
     * Returns the first value, or null when the list is empty, null or holds a non-String. A null
     * product later makes varify return ERROR for path-matched requests.
     */
    private String getValue(List<Object> values) {
        try {
            return (String) values.get(0);
        } catch (Exception ignored) {
            return null;
        }
    }
}
