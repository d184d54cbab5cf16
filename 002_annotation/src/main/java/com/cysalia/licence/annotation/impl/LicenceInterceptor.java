/*
 * Enforces licences on Spring MVC requests. For each handler an interceptor decides which product
 * and module to check. It looks up their status through a two-level cache, by product and then by
 * module, and rejects anything not NORMAL with a LicenceException. A resolver placed first in the
 * chain turns that exception into a JSON response. IgnoreLicence skips the check, VarifyLicence
 * names the module itself, and otherwise the path rules and the global values set by LicenceImport
 * decide.
 */
package com.cysalia.licence.annotation.impl;

import com.cysalia.licence.annotation.IgnoreLicence;
import com.cysalia.licence.annotation.VarifyLicence;
import com.cysalia.licence.annotation.exception.LicenceException;
import com.cysalia.licence.annotation.handler.LicenceResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

public class LicenceInterceptor implements WebMvcConfigurer {
    private static final Logger log = LoggerFactory.getLogger(LicenceInterceptor.class);
    /**
     * 控制台地址
     */
    @Value("${icenter.licence.status.addr:need}")
    private String licenceStatusAddr;
    /**
     * 缓存过期时间(单位:秒)
     */
    @Value("${icenter.licence.status.cache.expire:10}")
    private long statusCacheExpireTime;
    //需要验证是否有许可的产品名称
    private String globalProduct;
    //需要验证是否有许可的产品下的模块名称
    private String globalModule;
    //拦截路径
    private List<String> globalPathPatterns;
    //排除拦截路径
    private List<String> globalExcludePatterns;
    //非匹配路径
    private Set<String> globalPath;
    //非匹配排除拦截路径
    private Set<String> globalExcludePath;

    /**
     * Only NORMAL lets a request through. The decrypted reply from the service must equal one of
     * these names exactly, because ProductStatus.getStatus uses valueOf.
     */
    enum LicenceStatus {
        MISMATCH,
        NORMAL,
        EXPIRE,
        UNKNOWN_MODULE,
        ERROR
    }

    /**
     * 模块状态
     */
    class ModuleStatus {
        /**
         * 最后更新时间
         */
        private Date lastUpdate;
        /**
         * 状态{@link LicenceStatus}
         */
        private String status;

        public String getStatus() {
            return status;
        }

        /**
         * Stamping lastUpdate here starts the cache lifetime; valid reads lastUpdate, so setStatus
         * must have run first.
         */
        public void setStatus(String status) {
            this.status = status;
            this.lastUpdate = new Date();
        }

        /**
         * With an expiry of 10 s and a fetch at t=0, a check at 10000 ms is still valid and one at
         * 10001 ms forces a refetch. A clock earlier than lastUpdate also forces a refetch.
         */
        public boolean valid() {
            Date now = new Date();
            if (now.before(lastUpdate)) return false;
            if (now.getTime() - lastUpdate.getTime() > statusCacheExpireTime * 1000) return false;
            return true;
        }
    }

    /**
     * 产品状态
     */
    class ProductStatus {
        //产品名
        private String name;
        //模块map key为模块名
        private Map<String, ModuleStatus> status = new HashMap<>();

        public ProductStatus(String name) {
            this.name = name;
        }

        /**
         * An empty or null module returns ERROR without contacting the service. A missing or stale
         * entry is replaced by a fresh lookup, and a reply that is not an enum name makes valueOf
         * throw IllegalArgumentException.
         */
        public LicenceStatus getStatus(String moduleName) {
            if (moduleName == null || moduleName.isEmpty())
                return LicenceStatus.ERROR;
            ModuleStatus moduleStatus = status.get(moduleName);
            if (moduleStatus == null || !moduleStatus.valid()) {
                moduleStatus = new ModuleStatus();
                moduleStatus.setStatus(getStatusFromLicenceManager(moduleName));
                // The entry is stored only after the lookup returns, because failures throw. A
                // failure is therefore never cached and the next request tries again.
                status.put(moduleName, moduleStatus);
            }
            return LicenceStatus.valueOf(moduleStatus.getStatus());
        }

        /**
         * 从licence控制台获取某产品下某模块的状态
         */
        private String getStatusFromLicenceManager(String moduleName) {
            // A new RestTemplate is built per lookup. Its error handler makes any non-200 reply
            // throw before the body is read.
            RestTemplate restTemplate = new RestTemplate();
            Map<String, String> params = new HashMap<>();
            params.put("productName", name);
            params.put("moduleName", moduleName);
            restTemplate.setErrorHandler(new LicenceResponseHandler());
            try {
                // The params map fills the {productName} and {moduleName} URI variables, which
                // RestTemplate encodes into the query string.
                ResponseEntity<StatusResponse> res = restTemplate.getForEntity(licenceStatusAddr +
                                "?productName={productName}&moduleName={moduleName}",
                        StatusResponse.class, params);
                StatusResponse statusRes = res.getBody();
                // Both fields arrive hex-encoded. The status is decrypted with the public key sent
                // in the same reply, and the plain bytes are read as UTF-8 to give a LicenceStatus
                // name.
                byte[] pubKeyBytes = Hex.decodeHex(statusRes.getPubKey());
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBytes);
                KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA");
                RSAPublicKey pubKey = (RSAPublicKey) rsaKeyFactory.generatePublic(keySpec);
                byte[] statusBytes = Hex.decodeHex(statusRes.getStatus());
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.DECRYPT_MODE, pubKey);
                byte[] result = cipher.doFinal(statusBytes);
                return new String(result, "utf-8");
            } catch (LicenceException e) {
                throw e;
            } catch (RestClientException e) {
                String message = "无法访问licence服务，请确认licence服务已启动或检查访问的licence服务地址是否正确";
                log.error(message);
                // Any other client failure, such as a refused connection, becomes a
                // LicenceException with the status given here.
                throw new LicenceException("10010002", message, HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS);
            } catch (GeneralSecurityException e) {
                String message = "解析产品模块状态出错";
                log.error(message);
                throw new LicenceException("40010001", message, HttpStatus.INTERNAL_SERVER_ERROR);
            } catch (DecoderException | UnsupportedEncodingException e) {
                String message = "模块状态编码装换失败";
                log.error(message);
                throw new LicenceException("40010002", message, HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
    }

    private AntPathMatcher pathMatcher = new AntPathMatcher();
    //key为产品
    private Map<String, ProductStatus> productStatusMap = new HashMap<>();

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptorAdapter() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
                // Handlers that are not controller methods, such as resource handlers, pass
                // without any check.
                if (!(handler instanceof HandlerMethod))
                    return super.preHandle(request, response, handler);
                HandlerMethod handlerMethod = (HandlerMethod) handler;
                // The method annotation is looked up before the class annotation. IgnoreLicence on
                // either skips the check, including the path rules.
                IgnoreLicence ignoreLicence = this.getAnnotation(handlerMethod, IgnoreLicence.class);
                if (ignoreLicence != null)
                    return super.preHandle(request, response, handler);
                String needVarifyModule = null;
                String needVarifyProduct = null;
                VarifyLicence varifyLicence = this.getAnnotation(handlerMethod, VarifyLicence.class);
                // VarifyLicence takes precedence over the path rules. An empty product falls back
                // to globalProduct, and the module is used exactly as written.
                if (varifyLicence != null) {
                    //获取需要校验的产品和模块
                    String product = varifyLicence.product();
                    String module = varifyLicence.module();
                    if (product != null && module != null) {
                        if (product.isEmpty()) needVarifyProduct = globalProduct;
                        else needVarifyProduct = product;
                        needVarifyModule = module;
                    }
                } else {
                    String requestUri = request.getRequestURI();
                    //校验路径
                    if (LicenceInterceptor.this.matches(requestUri)) {
                        needVarifyProduct = globalProduct;
                        needVarifyModule = globalModule;
                    }
                }
                // A null or empty module means there is nothing to verify. For example,
                // EnableLicence with module left as "" never checks path-matched requests.
                if (needVarifyModule != null && !needVarifyModule.isEmpty()) {
                    try {
                        LicenceStatus status = LicenceInterceptor.this.varify(needVarifyProduct, needVarifyModule);
                        // Every status other than NORMAL, including EXPIRE, MISMATCH,
                        // UNKNOWN_MODULE and ERROR, is rejected with 403.
                        if (!status.equals(LicenceStatus.NORMAL)) {
                            String messgae = String.format("该%s模块未经过授权", needVarifyModule);
                            throw new LicenceException("00010003", messgae, HttpStatus.FORBIDDEN);
                        }
                        return super.preHandle(request, response, handler);
                    } catch (LicenceException e) {
                        throw e;
                    }
                }
                return super.preHandle(request, response, handler);
            }

            @Nullable
            private <A extends Annotation> A getAnnotation(HandlerMethod method, Class<A> annotationType) {
                A annotation = method.getMethodAnnotation(annotationType);
                if (annotation == null) annotation = method.getBeanType().getAnnotation(annotationType);
                return annotation;
            }
        });
    }

    @Override
    public void extendHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
        WebMvcConfigurer.super.extendHandlerExceptionResolvers(resolvers);
        // Inserted at index 0 so it runs before the other resolvers. It answers only
        // LicenceException, with a JSON body of code and message plus the exception's status, and
        // returns null so other exceptions reach the next resolver.
        resolvers.add(0, new HandlerExceptionResolver() {
            @Override
            public ModelAndView resolveException(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) {
                if (e instanceof LicenceException) {
                    LicenceException licenceException = (LicenceException) e;
                    ModelAndView modelAndView = new ModelAndView(new MappingJackson2JsonView());
                    modelAndView.addObject("code", licenceException.getCode());
                    modelAndView.addObject("message", licenceException.getMessage());
                    modelAndView.setStatus(licenceException.getHttpStatus());
                    return modelAndView;
                }
                return null;
            }
        });
    }

    private boolean matches(String path) {
        //先判断排除路径
        if (globalExcludePath.contains(path)) return false;
        for (String pattern : globalExcludePatterns) {
            if (pathMatcher.match(pattern, path)) return false;
        }
        if (globalPath.isEmpty() && globalPathPatterns.isEmpty()) return true;
        //非匹配路径
        if (globalPath.contains(path)) return true;
        for (String pattern : globalPathPatterns) {
            if (pathMatcher.match(pattern, path)) return true;
        }
        return false;
    }

    /**
     * 校验授权
     *
     * @param product 产品名称
     * @param module  模块名称
     */
    private LicenceStatus varify(String product, String module) {
        // A null or empty product gives ERROR, which preHandle turns into a 403.
        if (product == null || product.isEmpty())
            return LicenceStatus.ERROR;
        ProductStatus status = productStatusMap.get(product);
        if (status == null) {
            status = new ProductStatus(product);
            productStatusMap.put(product, status);
        }
        return status.getStatus(module);
    }

    /**
     * These setters receive the property values that LicenceImport registered on the bean
     * definition.
     */
    public void setGlobalProduct(String globalProduct) {
        this.globalProduct = globalProduct;
    }

    public void setGlobalModule(String globalModule) {
        this.globalModule = globalModule;
    }

    public void setGlobalPathPatterns(List<String> globalPathPatterns) {
        this.globalPathPatterns = globalPathPatterns;
    }

    public void setGlobalExcludePatterns(List<String> globalExcludePatterns) {
        this.globalExcludePatterns = globalExcludePatterns;
    }

    /**
     * Copied into a HashSet for constant-time lookup in matches; duplicate paths collapse into one
     * entry.
     */
    public void setGlobalPath(List<String> globalPath) {
        this.globalPath = new HashSet<>();
        this.globalPath.addAll(globalPath);
    }

    public void setGlobalExcludePath(List<String> globalExcludePath) {
        this.globalExcludePath = new HashSet<>();
        this.globalExcludePath.addAll(globalExcludePath);
    }

    public void setLicenceStatusAddr(String licenceStatusAddr) {
        this.licenceStatusAddr = licenceStatusAddr;
    }
}
