package cn.com.cysalia.place.service;

/**
 * 行政区划服务
 *
 */
public interface DistrictService {
    /**
     * 行政区划树；
     *
     * @return 行政区划树；
     */
    String getTreeList();

    /**
     * 根据行政区域Id获取区域边界数据
     *
     * @param id 区域id;
     * @return 压缩后的区域边界数据;
     */
    String getGeomById(Integer id);

    /**
     * 手工清楚行政区划缓存
     */
    void evictDistrict();

    /**
     * 根据行政区域Id获取区域多边形数据
     *
     * @param id 区域id;
     * @return 区划多边形数据的WKT字符串;
     */

    String getAreaGeomById(Integer id);
}
