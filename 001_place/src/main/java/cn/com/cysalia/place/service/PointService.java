package cn.com.cysalia.place.service;

import cn.com.cysalia.place.domain.Point;

import java.util.List;

/**
 * 兴趣点服务
 *
 */
public interface PointService {
    /**
     * 地址关系推算;
     *
     * @param address 地址;
     * @return Point结果列表;
     */
    List<Point> getByGeocoding(String address);

    /**
     * 按代码层级编码查询；
     *
     * @param code 代码层级编码;
     * @return Point结果列表;
     */
    List<Point> queryDMCJBM(String code);

    /**
     * 英文模糊查询服务
     *
     * @param fullName 模糊查询;
     * @return Point结果列表;
     */
    List<Point> getByFuzzyNameEn(String fullName);

    /**
     * 中文模糊查询服务
     *
     * @param fullName 中文模糊查询;
     * @return Point结果列表;
     */
    List<Point> getByFuzzyNameCn(String fullName);

    /**
     * 地名全拼查询
     *
     * @param fullName 地名全拼;
     * @return Point结果列表;
     */
    List<Point> getByFullName(String fullName);

    /**
     * 地名按Id查询
     *
     * @param Id 地名Id;
     * @return Point的结果列表;
     */
    List<Point> getById(String Id);

    /**
     * count 总数接口
     *
     * @return 总数
     */
    Long countAll();

    /**
     * 刷新所有缓存
     */
    void cacheEvict();

    /**
     * 根据经纬度获取兴趣点
     *
     * @param x: 经度
     * @param y: 纬度
     * @return: Point
     */
    Point getByPosition(double x, double y);
}
