/*
 * Turns rows of a JDBC result set into place records whose JSON keys are the uppercase field
 * names. getPoints reads the set of column names once, then walks the cursor and copies only the
 * columns the query returned, so fields for missing columns stay null. Geometry text is normalised
 * from MULTIPOINT to POINT, and SQL errors become a CommonException.
 */
package cn.com.cysalia.place.domain;

import cn.com.cysalia.place.exception.CommonException;
import cn.com.cysalia.place.exception.RestError;
import cn.com.cysalia.place.utils.SqlUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import lombok.Data;

import org.springframework.cache.annotation.CacheConfig;

@Data
@CacheConfig
public class Point {
    @JSONField(name = "DMBS")
    public Long DMBS;//地名标识fid

    @JSONField(name = "DMMC")
    public String DMMC;//地名名称name_cn

    @JSONField(name = "YWMC")
    public String YWMC;//地名英文名称name_en

    @JSONField(name = "WZ")
    public String WZ;//位置st_astext，MULTIPOINT转为POINT

    @JSONField(name = "DMDZ")
    public String DMDZ;//地名地址address

    @JSONField(name = "DMCJBM")
    public Long DMCJBM;//地名层级编码jbm

    @JSONField(name = "DLBM")
    public Long DLBM;//地理编码geocode

    @JSONField(name = "DMMCCD")
    public Integer DMMCCD;//地名名称长度length

    @JSONField(name = "LV")
    public Integer LV;//地名级别lv

    @JSONField(name = "TYPE")
    public Integer TYPE;//地名 类型type

    @JSONField(name = "LVTYPE")
    public Integer LVTYPE;//分级展示level

    @JSONField(name = "ID")
    public Integer ID;//编号

    @JSONField(name = "PARENTID")
    public Integer PARENTID;//父id

    @JSONField(name = "DMJP")
    public String DMJP;//地名简拼name_ss

    @JSONField(name = "DMQP")
    public String DMQP;//地名全拼name_en

    @JSONField(name = "BDY")
    public String BDY;//别地名

    @JSONField(name = "DMGC")
    public Long DMGC;//地名高程

    @JSONField(name = "DMBM")
    public String DMBM;//地名别名

    @JSONField(name = "JC")
    public String JC;//简称

    @JSONField(name = "MS")
    public String MS;//地名描述

    /**
     * Moves rs forward to its end and leaves it open, so the caller owns closing it; an empty
     * result gives an empty list.
     */
    public static ArrayList<Point> getPoints(ResultSet rs) {
        try {
            ArrayList<Point> list = new ArrayList<>();
            // Column names are looked up once, before the loop, so each row only needs a set
            // lookup to pick its fields.
            HashSet<String> colName = SqlUtils.getColName(rs);
            while (rs.next()) {
                Point obj = new Point();
                // A column that is present but holds SQL NULL gives 0 from getLong or getInt
                // rather than null, so only an absent column leaves a numeric field null.
                if (colName.contains("fid")) {
                    obj.DMBS = rs.getLong("fid");
                }
                if (colName.contains("name_cn")) {
                    obj.DMMC = rs.getString("name_cn");
                }
                if (colName.contains("name_en")) {
                    obj.YWMC = rs.getString("name_en");
                }

                if (colName.contains("st_astext")) {
                    String tmpPoint = rs.getString("st_astext");
                    // Keeps the text from the first parenthesis, so MULTIPOINT(116.3 39.9) becomes
                    // POINT(116.3 39.9); null and plain POINT text pass through unchanged.
                    if (tmpPoint != null && tmpPoint.contains("MULTIPOINT")) {
                        tmpPoint = "POINT" + tmpPoint.substring(tmpPoint.indexOf("("));
                    }
                    obj.WZ = tmpPoint;
                }
                if (colName.contains("address")) {
                    obj.DMDZ = rs.getString("address");
                }
                if (colName.contains("jbm")) {
                    obj.DMCJBM = rs.getLong("jbm");
                }
                if (colName.contains("geocode")) {
                    obj.DLBM = rs.getLong("geocode");
                }
                if (colName.contains("length")) {
                    obj.DMMCCD = rs.getInt("length");
                }
                if (colName.contains("lv")) {
                    obj.LV = rs.getInt("lv");
                }
                if (colName.contains("type")) {
                    obj.TYPE = rs.getInt("type");
                }
                if (colName.contains("level")) {
                    obj.LVTYPE = rs.getInt("level");
                }
                if (colName.contains("id")) {
                    obj.ID = rs.getInt("id");
                }
                if (colName.contains("parent_id")) {
                    obj.PARENTID = rs.getInt("parent_id");
                }
                // name_en is read a second time here, so YWMC and DMQP always hold the same value.
                if (colName.contains("name_en")) {
                    obj.DMQP = rs.getString("name_en");
                }
                if (colName.contains("name_ss")) {
                    obj.DMJP = rs.getString("name_ss");
                }
                list.add(obj);
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new CommonException(RestError.DATABASE_ERROR.toString());
        }
    }
}
