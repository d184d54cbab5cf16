/*
 * Tests the address identification endpoints: nearest points for a coordinate, one place for an
 * address, the district chain at a coordinate, the place tree for an address filtered by pccState,
 * and writing the dictionary file. Tests that add AGNP rows give them fids of 1000 and up and
 * delete them in finally, so the shared data is unchanged for later tests. The dictionary test
 * compares the file at DICT_PATH, which PlaceTestBase sets as the application's dictionary path,
 * with the expected one.
 */
package cn.com.cysalia.place;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

class IdentifyControllerTest extends PlaceTestBase {

    /**
     * Names a province, a city and a district, so every level of the chain can be checked.
     */
    private static final String ADDRESS = "河北省石家庄市长安区";

    @Test
    void pointListTakesTwoPlacesThenPois() throws Exception {
        mvc.perform(get("/place/v1/identify/getPointList").param("lon", "116.31").param("lat", "39.98"))
                .andExpect(jsonPath("$[*].DMMC").value(contains("中关村", "海淀区", "中关村大街")));
    }

    @Test
    void getPointSearchesBelowTheDistrictOrEverywhere() throws Exception {
        point("北京市海淀区中关村大街27号").andExpect(jsonPath("$.DMMC").value("中关村"));
        point("中关村").andExpect(jsonPath("$.ID").value(200001));
        // The full chain resolves to the district id 130102, while a bare district name resolves
        // by name alone.
        point(ADDRESS).andExpect(jsonPath("$.ID").value(130102));
        point("长安区").andExpect(jsonPath("$.DMMC").value("长安区"));
    }

    @Test
    void pccDistrictReturnsTheRequestedLevel() throws Exception {
        pccDistrict("1").andExpect(jsonPath("$.nameCn").value("河北省"));
        pccDistrict("2").andExpect(jsonPath("$.nameCn").value("石家庄市"));
        // Without pccState the district 130102, whose polygon holds the point, is returned.
        pccDistrict(null).andExpect(jsonPath("$.id").value(130102));
        // Level 4 finds nothing and yields an empty body rather than an error.
        pccDistrict("4").andExpect(content().string(""));
    }

    @Test
    void pccPointPicksFromTheNameChain() throws Exception {
        // With pccState 0 the whole tree comes back: the province at the root and the district two
        // levels below.
        pccPoint(ADDRESS, 0)
                .andExpect(jsonPath("$[0].place.DMMC").value("河北省"))
                .andExpect(jsonPath("$[0].children[0].children[0].place.ID").value(130102));
        pccPoint(ADDRESS, 1).andExpect(jsonPath("$[0].place.DMMC").value("河北省")).andExpect(jsonPath("$[0].children").doesNotExist());
        pccPoint(ADDRESS, 2).andExpect(jsonPath("$[0].place.DMMC").value("石家庄市")).andExpect(jsonPath("$[0].children").doesNotExist());
        pccPoint(ADDRESS, 3).andExpect(jsonPath("$[0].placeType").value(3));
        // From 4 up the answer is a flat list: 4 gives 河北省 alone, 5 the district 130102 alone and
        // 6 an empty list.
        pccPoint(ADDRESS, 4).andExpect(jsonPath("$[*].place.DMMC").value(contains("河北省")));
        pccPoint(ADDRESS, 5).andExpect(jsonPath("$[*].place.ID").value(contains(130102)));
        pccPoint(ADDRESS, 6).andExpect(jsonPath("$", hasSize(0)));
        // A bare 长安区 matches two districts, since the test data holds a second one under another
        // city.
        pccPoint("长安区", 5).andExpect(jsonPath("$", hasSize(2)));
    }

    @Test
    void pccPointKeepsEveryChainWhenAWordMatchesTenPlacesOrMore() throws Exception {
        // ten more 石家庄市 ahead of the real one, each above the other 长安区 (parent 610100)
        pgHelper.pgRun("insert into \"AGNP\" (fid, id, parent_id, name_cn, type, level, lv) "
                + "select 1000 + g, 610100, 0, '石家庄市', 4, 2, 5 from generate_series(0, 9) g");
        try {
            // Eleven chains come back, one per 石家庄市 row, and only one of them reaches 130102.
            pccPoint("石家庄市长安区", 5).andExpect(jsonPath("$", hasSize(11)))
                    .andExpect(jsonPath("$[?(@.place.ID == 130102)]", hasSize(1)));
        } finally {
            pgHelper.pgRun("delete from \"AGNP\" where fid >= 1000");
        }
    }

    @Test
    void createDictWritesTheDistrictsOfAgnp() throws Exception {
        pgHelper.pgRun("insert into \"AGNP\" (fid, id, parent_id, type, level) values (1000, 130103, 130100, 5, 3)");
        try {
            // the district without a name is left out
            mvc.perform(get("/place/v1/identify/createDict")).andExpect(content().string("true"));
        } finally {
            pgHelper.pgRun("delete from \"AGNP\" where fid = 1000");
        }
        List<String> lines = Files.readAllLines(Paths.get(DICT_PATH));
        assertEquals(Files.readAllLines(Paths.get("src/test/resources/jieba-test.dict")), lines);
    }

    private ResultActions point(String address) throws Exception {
        return mvc.perform(get("/place/v1/identify/getPoint").param("address", address));
    }

    private ResultActions pccDistrict(String pccState) throws Exception {
        // The query string is built by hand so that pccState can be left out entirely when null.
        return mvc.perform(get("/place/v1/identify/getPccDistrict?lon=114.55&lat=38.05" + (pccState == null ? "" : "&pccState=" + pccState)));
    }

    private ResultActions pccPoint(String address, int pccState) throws Exception {
        return mvc.perform(get("/place/v1/identify/getPccPoint").param("address", address).param("pccState", String.valueOf(pccState)));
    }
}
