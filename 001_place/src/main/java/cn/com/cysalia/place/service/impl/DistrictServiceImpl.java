/*
 * Builds administrative-division data from PostgreSQL through PGHelper and caches it. getTreeList
 * takes the BOUL rows of type 2 as roots and descends through parent_id with getChilds, returning
 * the nested tree as a JSON string. getGeomById reads a BOUL geometry and getAreaGeomById a BOUA
 * geometry, both as WKT and keyed by method name plus id. All three share the place_district
 * cache, which evictDistrict empties.
 */
package cn.com.cysalia.place.service.impl;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.domain.District;
import cn.com.cysalia.place.dto.ByteObject;
import cn.com.cysalia.place.service.DistrictService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class DistrictServiceImpl implements DistrictService {

    private static final Logger log = LoggerFactory.getLogger(DistrictServiceImpl.class);

    public static final String TREE_LIST_RESULT_NULL = "'treeList'+#result == null";

    @Autowired
    PGHelper pgHelper;

    /**
     * 递归获取子级区域
     *
     * @param districts 父级区划;
     * @return 所有子级区域的递归集合;
     */
    private JSONArray getChilds(List<District> districts) {
        // Recurses depth-first with one child query per district, so a tree of N nodes costs N
        // queries after the root query; the children key is added only when a district has at
        // least one child, so leaves hold just nameCn and id.
        JSONArray arr = new JSONArray();
        for (District district : districts) {
            JSONObject object = new JSONObject();
            object.put("nameCn", district.getNameCn());
            object.put("id", district.getId());
            String childStr = "select id, name_cn from \"BOUL\" where parent_id =" + district.getId();
            List<District> childDis = pgHelper.pgQuery(childStr, x -> District.getDistrict(x));
            if (childDis.size() > 0) {
                object.put("children", getChilds(childDis));
            }
            arr.add(object);
        }
        return arr;
    }

    /**
     * 行政区划树；
     *
     * @return 行政区划树；
     */
    @Override
    @Cacheable(value = "place_district", unless = TREE_LIST_RESULT_NULL)
    public String getTreeList() {
        // Roots are ordered by id, so the top level of the tree keeps a stable order.
        String worldStr = "select id, name_cn from \"BOUL\" where type = 2 order by id";
        ArrayList<District> worlds = pgHelper.pgQuery(worldStr,
                x -> District.getDistrict(x));
        JSONArray treeList = getChilds(worlds);
        return treeList.toJSONString();
    }

    /**
     * 根据行政区域Id获取区域多边形数据
     *
     * @param id 区域id;
     * @return 区划多边形数据的WKT字符串;
     */
    @Override
    @Cacheable(value = "place_district", key = "'getAreaGeomById'+#id", unless = "#result == null")
    public String getAreaGeomById(Integer id) {
        String selectStr = "select st_astext(geom) from \"BOUA\"  where id =" + id;
        ArrayList<District> res = pgHelper.pgQuery(selectStr, x -> District.getDistrict(x));
        // If several rows share the id, only the first row's geometry is returned.
        if (res.size() > 0) {
            return res.get(0).getGeom();
        } else {
            // Null for an id with no row; the unless condition keeps it out of the cache, so the
            // id is queried again on the next call.
            return null;
        }
    }

    /**
     * 根据行政区域Id获取区域边界数据
     *
     * @param id 区域id;
     * @return 经GZIP压缩的区域边界WKT数据, 以JSON字符串返回;
     */
    @Override
    @Cacheable(value = "place_district", key = "'getGeomById'+#id", unless = "#result == null")
    public String getGeomById(Integer id) {
        String selectStr = "select st_astext(geom) from \"BOUL\"  where id =" + id;
        ArrayList<District> res = pgHelper.pgQuery(selectStr,
                x -> District.getDistrict(x));
        if (res.size() > 0) {
            // Compresses the WKT text with GZIP, wraps the compressed bytes in a ByteObject and
            // returns it as JSON serialized by fastjson.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gout = null;
            try {
                gout = new GZIPOutputStream(bos);
                // Text is encoded with the platform default charset.
                gout.write(res.get(0).getGeom().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the GZIP stream flushes the remaining data and writes the trailer,
                    // so toByteArray must run after this close or the compressed bytes would be
                    // incomplete.
                    gout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            byte[] bytes = bos.toByteArray();
            ByteObject byteObject = new ByteObject();
            byteObject.setBytes(bytes);
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return JSON.toJSONString(byteObject);
        } else {
            // Null for a missing id, kept out of the cache the same way as in getAreaGeomById.
            return null;
        }
    }

    /**
     * 手工清楚区域缓存
     */
    @Override
    @CacheEvict(value = "place_district", allEntries = true)
    public void evictDistrict() {
        // The eviction comes from the annotation, which drops every place_district entry, the tree
        // and all geometries alike; the body only logs.
        log.info("区域缓存已清除");
    }
}
