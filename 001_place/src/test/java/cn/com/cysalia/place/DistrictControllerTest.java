/*
 * Exercises the district endpoints over MockMvc against the shared test data: the nested tree
 * list, the gzipped boundary line, the polygon area and the error for an unknown id. The caching
 * test changes the BOUL table directly through PGHelper and relies on the eviction endpoint to
 * make the change visible. It always removes its row and evicts again in finally, so the next test
 * sees the original data and an empty cache.
 */
package cn.com.cysalia.place;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class DistrictControllerTest extends PlaceTestBase {

    @Test
    void treeListNestsDistrictsUnderTheirParents() throws Exception {
        // The path children[1].children[0].children[0] puts three levels between the country and
        // the district 130102.
        mvc.perform(get("/place/v1/vectors/district/treelist"))
                .andExpect(jsonPath("$[0].nameCn").value("中国"))
                .andExpect(jsonPath("$[0].children[1].nameCn").value("河北省"))
                .andExpect(jsonPath("$[0].children[1].children[0].children[0].id").value(130102));
    }

    @Test
    void boundaryLineComesGzipped() throws Exception {
        byte[] body = mvc.perform(get("/place/v1/vectors/district").param("id", "130102"))
                .andExpect(header().string("Content-Encoding", "gzip"))
                .andReturn().getResponse().getContentAsByteArray();
        // MockMvc returns the raw bytes and does not undo Content-Encoding, so the body is
        // decompressed here by hand.
        String wkt = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("MULTILINESTRING((114.5 38,114.6 38,114.6 38.1,114.5 38.1,114.5 38))", wkt);
    }

    @Test
    void unknownIdAnswersBadRequest() throws Exception {
        mvc.perform(get("/place/v1/vectors/district").param("id", "999"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("025666666"))
                .andExpect(jsonPath("$.message").value("999 此ID未查询到任何数据"));
        // The area endpoint also answers the unknown id with 400, but only the status is checked.
        mvc.perform(get("/place/v1/vectors/districtArea").param("id", "999"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void areaIsThePolygonWkt() throws Exception {
        mvc.perform(get("/place/v1/vectors/districtArea").param("id", "130102"))
                .andExpect(content().string("MULTIPOLYGON(((114.5 38,114.6 38,114.6 38.1,114.5 38.1,114.5 38)))"));
    }

    @Test
    void treeListIsCachedUntilEvicted() throws Exception {
        // This first request fills the cache before the row is inserted.
        mvc.perform(get("/place/v1/vectors/district/treelist"));
        pgHelper.pgRun("insert into \"BOUL\" (id, parent_id, name_cn, type) values (130199, 130100, '新区', 5)");
        try {
            // Still served from the cache, so the new district must be absent.
            mvc.perform(get("/place/v1/vectors/district/treelist")).andExpect(content().string(not(containsString("新区"))));
            mvc.perform(delete("/place/v1/vectors/cacheEvict")).andExpect(content().string("OK"));
            mvc.perform(get("/place/v1/vectors/district/treelist")).andExpect(content().string(containsString("新区")));
        } finally {
            pgHelper.pgRun("delete from \"BOUL\" where id = 130199");
            mvc.perform(delete("/place/v1/vectors/cacheEvict"));
        }
    }
}
