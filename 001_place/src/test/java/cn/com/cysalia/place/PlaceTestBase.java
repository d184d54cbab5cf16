/*
 * Shared base for the MockMvc tests: subclasses inherit mvc and pgHelper and all run against one
 * database that the static setup reloads.
 */
package cn.com.cysalia.place;

import cn.com.cysalia.place.dao.PGHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 在测试库 place_test 上启动服务；上下文启动前载入表结构和测试数据（启动时只保留有数据的表），并准备列出测试政区的词典。
 */
@SpringBootTest(properties = {
        "place-db.url=" + PlaceTestBase.DB_URL,
        "place.jieba.dict-path=" + PlaceTestBase.DICT_PATH})
@AutoConfigureMockMvc
public abstract class PlaceTestBase {

    static final String DB_URL = "jdbc:postgresql://localhost:5432/place_test";
    static final String DICT_PATH = "target/jieba-test.dict";

    @Autowired
    MockMvc mvc;

    @Autowired
    PGHelper pgHelper;

    // Static and run before the test instance is built, so it connects with plain JDBC instead of
    // pgHelper.
    @BeforeAll
    static void loadData() throws Exception {
        // Replaced on every run, so the dictionary the application reads starts from the same
        // content even after createDict has rewritten it.
        Files.copy(Paths.get("src/test/resources/jieba-test.dict"), Paths.get(DICT_PATH), StandardCopyOption.REPLACE_EXISTING);
        try (Connection conn = DriverManager.getConnection(DB_URL, "place", "place");
             Statement statement = conn.createStatement()) {
            // The schema runs before the data so the tables exist before rows are inserted.
            statement.execute(Files.readString(Paths.get("sql/schema.sql")));
            statement.execute(Files.readString(Paths.get("src/test/resources/data.sql")));
        }
    }
}
