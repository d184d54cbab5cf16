/*
 * Covers the point query endpoints: geocode and level-code lookups, name searches in Chinese,
 * pinyin and full-name form, the record count, the place for a coordinate and its validation
 * errors. The cache test inserts a row with PGHelper and shows it stays hidden until /clear is
 * called. It then deletes the row and clears again, so later tests see the original data.
 */
package cn.com.cysalia.place;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class PointControllerTest extends PlaceTestBase {

    @Test
    void geocodeFindsThePlace() throws Exception {
        mvc.perform(get("/place/v1/query/dlbm={code}", "700000480000105"))
                .andExpect(jsonPath("$[0].DMMC").value("海淀区"))
                .andExpect(jsonPath("$[0].dmmc").doesNotExist());
    }

    @Test
    void englishNamesSearchFullAndShortPinyin() throws Exception {
        mvc.perform(get("/place/v1/query/placeName={name}", "Beijing")).andExpect(jsonPath("$[0].DMMC").value("北京市"));
        // The three letters sjz are matched as short pinyin against 石家庄市.
        mvc.perform(get("/place/v1/query/placeName={name}", "sjz")).andExpect(jsonPath("$[0].DMMC").value("石家庄市"));
    }

    @Test
    void chineseNamesMatchPrefixUpToTwoCharactersAndContainsBeyond() throws Exception {
        mvc.perform(get("/place/v1/query/placeName={name}", "北京")).andExpect(jsonPath("$[0].DMMC").value("北京市"));
        // A two-character query that is not a prefix finds nothing, while the three-character 家庄市
        // matches inside the name.
        mvc.perform(get("/place/v1/query/placeName={name}", "家庄")).andExpect(jsonPath("$", hasSize(0)));
        mvc.perform(get("/place/v1/query/placeName={name}", "家庄市")).andExpect(jsonPath("$[0].DMMC").value("石家庄市"));
    }

    @Test
    void fullNameMatchesExactly() throws Exception {
        mvc.perform(get("/place/v1/query/fullPlaceName={name}", "海淀区")).andExpect(jsonPath("$[0].ID").value(110108));
        // A partial name finds nothing here, unlike placeName.
        mvc.perform(get("/place/v1/query/fullPlaceName={name}", "海淀")).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void levelCodeSearchesAgnp() throws Exception {
        // The level code 130102 finds exactly one AGNP row, whose location comes back as WKT.
        mvc.perform(get("/place/v1/query/cjbm={code}", "130102"))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].WZ").value("POINT(114.54 38.05)"));
    }

    @Test
    void countAddsUpBothTables() throws Exception {
        // Ten is the total row count of both tables in the loaded test data.
        mvc.perform(get("/place/v1/query/count")).andExpect(content().string("10"));
    }

    @Test
    void locationSkipsNearerPlacesOutsideTheGeocodeRange() throws Exception {
        mvc.perform(get("/place/v1/query/location").param("lon", "116.31").param("lat", "39.98"))
                .andExpect(jsonPath("$.DMMC").value("海淀区"));
    }

    @Test
    void badCoordinatesAnswerBadRequest() throws Exception {
        // Two validation failures give distinct messages: text that is not a number, and a
        // longitude past 180.
        mvc.perform(get("/place/v1/query/location").param("lon", "abc").param("lat", "39.98"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("格式不正确"));
        mvc.perform(get("/place/v1/query/location").param("lon", "181").param("lat", "39.98"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("经纬度超出范围"));
    }

    @Test
    void namesAreCachedUntilCleared() throws Exception {
        mvc.perform(get("/place/v1/query/placeName={name}", "海淀"));
        // The name starts with 海淀, so a search not served from the cache would find it.
        pgHelper.pgRun("insert into \"AGNP\" (fid, name_cn, lv, length) values (99, '海淀新区', 1, 4)");
        try {
            // Still one result: the cached answer from the first search.
            mvc.perform(get("/place/v1/query/placeName={name}", "海淀")).andExpect(jsonPath("$", hasSize(1)));
            mvc.perform(delete("/place/v1/query/clear")).andExpect(content().string("OK"));
            mvc.perform(get("/place/v1/query/placeName={name}", "海淀")).andExpect(jsonPath("$[0].DMMC").value("海淀新区"));
        } finally {
            pgHelper.pgRun("delete from \"AGNP\" where fid = 99");
            // Clearing again stops the cache from holding the removed row for later tests.
            mvc.perform(delete("/place/v1/query/clear"));
        }
    }
}
