/*
 * Tests the background task endpoints. They answer at once and write their results later, so each
 * test polls with waitFor until the expected data appears before asserting. Geocodes are read back
 * through PGHelper and Point.getPoints, and the written text file is read from the target
 * directory.
 */
package cn.com.cysalia.place;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.com.cysalia.place.domain.Point;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TaskControllerTest extends PlaceTestBase {

    @Test
    void geocodesAreWrittenBackExceptForType7() throws Exception {
        mvc.perform(get("/place/v1/task/writeGeocoding").param("start", "0").param("end", "10").param("tableName", "POI"))
                .andExpect(content().string("10 -> Suss"));
        waitFor(() -> geocodes("POI").get(1).getDLBM() != 0);
        List<Point> points = geocodes("POI");
        assertEquals(1400062040013485L, points.get(0).getDLBM());
        // zoom 10, y 395, x 843
        assertEquals(1000003950000843L, points.get(1).getDLBM());
        // type 7 is skipped: its NULL geocode reads as 0
        assertEquals(0L, points.get(2).getDLBM());
    }

    @Test
    void geocodingStopsAtTheEndOfTheRange() throws Exception {
        // Clearing every geocode first makes any row written outside the range show up as a
        // non-zero value.
        pgHelper.pgRun("update \"AGNP\" set geocode = NULL");
        mvc.perform(get("/place/v1/task/writeGeocoding").param("start", "0").param("end", "1").param("tableName", "AGNP"));
        waitFor(() -> geocodes("AGNP").get(0).getDLBM() != 0);
        // A further pause gives a run that did not stop at the end of the range time to write more
        // rows, which the list below would catch.
        Thread.sleep(500);
        // With start 0 and end 1, only the first of the seven rows gets a geocode.
        assertEquals(List.of(500000120000026L, 0L, 0L, 0L, 0L, 0L, 0L), geocodes("AGNP").stream().map(Point::getDLBM).collect(Collectors.toList()));
    }

    @Test
    void placeNamesAreWrittenToTheFile() throws Exception {
        Path file = Paths.get("target/place-names.txt");
        Files.deleteIfExists(file);
        // Blanking the name of fid 7 drives the random-letter case for the last line.
        pgHelper.pgRun("update \"AGNP\" set name_cn = NULL where fid = 7");
        mvc.perform(get("/place/v1/task/writePlaceName").param("filePath", file.toString()).param("tableName", "AGNP")
                .param("limit", "3").param("start", "0").param("end", "7"));
        waitFor(() -> Files.exists(file) && lines(file).size() == 7);
        List<String> names = lines(file);
        // The first six lines keep table order, including both 长安区 rows.
        assertEquals(List.of("北京市", "海淀区", "河北省", "石家庄市", "长安区", "长安区"), names.subList(0, 6));
        // a NULL name is written as three random letters
        assertTrue(names.get(6).matches("[a-z]{3}"), names.get(6));
    }

    @Test
    void writeLvListsTheIdsOfTheFile() throws Exception {
        // Every id from the resource file is followed by a comma, including the last.
        mvc.perform(get("/place/v1/task/writeLv")).andExpect(content().string("110108,130102,"));
    }

    @Test
    void apiDocsListTheControllersWithoutCreateDict() throws Exception {
        String docs = mvc.perform(get("/v2/api-docs")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        for (String tag : new String[]{"区域查询", "位置查询", "空间查询", "任务接口", "/place/v1/identify/getPccPoint"}) {
            assertTrue(docs.contains(tag), tag);
        }
        // createDict must be left out of the generated docs even though the endpoint works.
        assertFalse(docs.contains("createDict"));
    }

    private List<Point> geocodes(String table) {
        return pgHelper.pgQuery("select fid, geocode from \"" + table + "\" order by fid", Point::getPoints);
    }

    private static List<String> lines(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (Exception e) {
            // The checked IOException is wrapped so the method can be called inside the Supplier
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then returns without failing and
        // leaves the assertions that follow to report the timeout.
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(100);
        }
    }
}
