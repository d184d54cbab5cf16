/*
 * Collects the column labels of a result set so callers can test whether a column is present.
 */
package cn.com.cysalia.place.utils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;

public class SqlUtils {

    /**
     * 返回结果集中所有列的列名
     */
    public static HashSet<String> getColName(ResultSet rs) throws SQLException {
        HashSet<String> names = new HashSet<>();
        ResultSetMetaData metaData = rs.getMetaData();
        // Metadata columns are numbered from 1, and labels follow SQL aliases; duplicate labels
        // collapse into one entry.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            names.add(metaData.getColumnLabel(i));
        }
        return names;
    }
}
