/*
 * Runs raw SQL strings against the pooled data source. Both query methods share one private helper
 * and differ only in whether the cursor is moved before the mapper sees the result set. Every
 * SQLException goes through the same error path.
 */
package cn.com.cysalia.place.dao;

import cn.com.cysalia.place.exception.CommonException;
import cn.com.cysalia.place.exception.RestError;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于连接池执行 SQL；每次调用后关闭连接、语句和结果集，SQL 异常记录日志后以非受检异常抛出。
 */
@Component
public class PGHelper {

    private static final Logger log = LoggerFactory.getLogger(PGHelper.class);

    @Autowired
    private DruidDataSource dataSource;

    /**
     * 执行查询，返回 mapper 对结果集的处理结果
     */
    public <T> T pgQuery(String sql, Function<ResultSet, T> mapper) {
        return query(sql, mapper, false);
    }

    /**
     * 执行查询，结果集已移到第一行后交给 mapper
     */
    public <T> T getBySql(String sql, Function<ResultSet, T> mapper) {
        return query(sql, mapper, true);
    }

    /**
     * 执行不返回结果的语句
     */
    public void pgRun(String sql) {
        try (Connection conn = dataSource.getConnection(); Statement statement = conn.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw sqlError(sql, e);
        }
    }

    private <T> T query(String sql, Function<ResultSet, T> mapper, boolean firstRow) {
        try (Connection conn = dataSource.getConnection(); Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            if (firstRow) {
                // The boolean from next() is not checked, so with no rows the mapper gets a result
                // set positioned past the end.
                rs.next();
            }
            // A Function cannot throw SQLException, so column reads inside the mapper must catch
            // it themselves; such errors bypass sqlError and its logging.
            return mapper.apply(rs);
        } catch (SQLException e) {
            throw sqlError(sql, e);
        }
    }

    private CommonException sqlError(String sql, SQLException e) {
        log.error("SQL执行出错：" + sql, e);
        return new CommonException(RestError.DATABASE_ERROR.toString());
    }
}
