package cn.com.cysalia.place;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = "place.cache-on-restart=true")
class StartupRunnerTest extends PlaceTestBase {

    @Autowired
    CacheManager cacheManager;

    @Test
    void startWarmsTheCaches() {
        assertNotNull(cacheManager.getCache("place_district").get("getAreaGeomById100"));
        assertNotNull(cacheManager.getCache("place_point").get("getByFuzzyNameEnB"));
        assertNotNull(cacheManager.getCache("place_point").get("getByFuzzyName北京"));
    }
}
