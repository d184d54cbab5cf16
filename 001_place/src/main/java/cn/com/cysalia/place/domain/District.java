/*
 * Holds a district row: fid, Chinese name, id, parent id and geometry text. Lombok @Data generates
 * accessors, equals, hashCode and toString for the public fields.
 */
package cn.com.cysalia.place.domain;

import cn.com.cysalia.place.exception.CommonException;
import cn.com.cysalia.place.exception.RestError;
import cn.com.cysalia.place.utils.SqlUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import lombok.Data;

@Data
public class District {

    public Integer fid;
    public String nameCn;
    public Integer id;
    public Integer parentId;
    public String geom;

    /**
     * Maps every row. Fields whose column is absent from the result stay null, so one mapper
     * serves several selects. An SQLException is thrown as CommonException.
     */
    public static ArrayList<District> getDistrict(ResultSet rs) {
        try {
            ArrayList<District> list = new ArrayList<>();
            // Column names are read once from the result metadata before iterating, so each
            // per-row check is a set lookup.
            HashSet<String> colName = SqlUtils.getColName(rs);
            while (rs.next()){
                District obj = new  District();
                if(colName.contains("fid")){
                    // For a column that is present, getInt returns 0 on SQL NULL, so fid, id and
                    // parentId become 0 rather than staying null.
                    obj.fid = rs.getInt("fid");
                }
                if(colName.contains("name_cn")){
                    obj.nameCn = rs.getString("name_cn");
                }
                if(colName.contains("id")){
                    obj.id = rs.getInt("id");
                }
                if(colName.contains("parent_id")){
                    obj.parentId = rs.getInt("parent_id");
                }
                // Geometry is read from the label st_astext, which is the name PostgreSQL gives an
                // unaliased ST_AsText(...) call.
                if(colName.contains("st_astext")){
                    obj.geom = rs.getString("st_astext");
                }
                list.add(obj);
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This line is reached only after an SQLException, because the try block otherwise
        // returns; the stack trace is printed first.
        throw new CommonException(RestError.DATABASE_ERROR.toString());
    }


}
