/*
 * Because its properties differ from PlaceTestBase, this class gets its own context, with cache
 * warming on and the dictionary path pointing at a file that is deleted first.
 */
package cn.com.cysalia.place;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.test.context.TestPropertySource;

/**
 * 启动时预热缓存；词典路径下没有文件，启动时由打包的词典创建。
 */
@TestPropertySource(properties = {"place.cache-on-restart=true", "place.jieba.dict-path=" + StartupRunnerTest.BUNDLED_DICT_PATH})
class StartupRunnerTest extends PlaceTestBase {

    static final String BUNDLED_DICT_PATH = "target/jieba-bundled.dict";

    @Autowired
    CacheManager cacheManager;

    @BeforeAll
    static void removeDict() throws Exception {
        // JUnit runs this after the base class's @BeforeAll and before this class's context is
        // created, so startup finds no file at the path.
        Files.deleteIfExists(Paths.get(BUNDLED_DICT_PATH));
    }

    @Test
    void startWarmsTheCaches() {
        // Each key joins a method name and its argument; get returns null for an entry that was
        // never filled.
        assertNotNull(cacheManager.getCache("place_district").get("getAreaGeomById100"));
        assertNotNull(cacheManager.getCache("place_point").get("getByFuzzyNameEnB"));
        assertNotNull(cacheManager.getCache("place_point").get("getByFuzzyNameCn北京"));
    }

    @Test
    void startCreatesTheDictFromTheBundledOne() throws Exception {
        // A working getPccPoint shows that a dictionary now exists at the new path.
        mvc.perform(get("/place/v1/identify/getPccPoint").param("address", "河北省石家庄市长安区").param("pccState", "1"))
                .andExpect(jsonPath("$[0].place.DMMC").value("河北省"));
    }
}
