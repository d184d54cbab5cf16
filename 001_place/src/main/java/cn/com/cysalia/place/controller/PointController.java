/*
 * Place lookups under "/query": by code, by fuzzy or full name, by nearest position, a total
 * count, and cache clearing. Each is a thin wrapper over PointService. Parameters are read from
 * path segments such as "placeName=...". Blank input makes most lookups return null. Position and
 * full-name lookups raise WriteException on bad input instead.
 */
package cn.com.cysalia.place.controller;

import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.exception.WriteException;
import cn.com.cysalia.place.service.PointService;
import cn.com.cysalia.place.utils.StrUtils;

import io.micrometer.core.instrument.util.StringUtils;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "位置查询")
@RestController
@RequestMapping(value = "${place.version.url}/query")
public class PointController {
    private static final Logger log = LoggerFactory.getLogger(PointController.class);
    @Autowired
    PointService pointService;

    @Produces("application/json")
    @GetMapping(value = "/dlbm={code}")
    public List<Point> queryDLBM(@PathVariable String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return pointService.getByGeocoding(code);
    }

    @ApiOperation("按地名模糊查询")
    @Produces("application/json")
    @GetMapping(value = "/placeName={name}")
    public List<Point> queryName(@PathVariable String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        // Names that StrUtils.isEnglish accepts go to the English fuzzy search. Everything else
        // uses the Chinese one.
        if (StrUtils.isEnglish(name)) {
            return pointService.getByFuzzyNameEn(name);
        } else {
            return pointService.getByFuzzyNameCn(name);
        }
    }

    @ApiOperation("根据全名查询")
    @Produces("application/json")
    @GetMapping(value = "/fullPlaceName={name}")
    public List<Point> quickQueryName(@PathVariable String name) {
        // Only null is rejected here. An empty or blank name still reaches the service, unlike the
        // other lookups.
        if (name == null) {
            throw new WriteException("name不能为空");
        }
        return pointService.getByFullName(name);
    }

    @ApiOperation("按军标码查询")
    @Produces("application/json")
    @GetMapping(value = "/cjbm={code}")
    public List<Point> queryDMCJBM(@PathVariable String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return pointService.queryDMCJBM(code);
    }

    @ApiOperation("获取数据总量")
    @Produces("application/json")
    @GetMapping(value = "/count")
    public Long count() {
        return pointService.countAll();
    }

    @Produces("application/json")
    @ApiOperation("查询距离某点一定范围内，最近的一个地名")
    @GetMapping(value = "/location")
    public Point queryPos(String lon, String lat) throws Exception {
        double lo;
        double la;
        try {
            // Coordinates arrive as strings so that parsing is done here. Unparsable text, and a
            // missing value (Double.valueOf throws on null), both become the same format
            // WriteException.
            lo = Double.valueOf(lon);
            la = Double.valueOf(lat);
        } catch (Exception e) {
            throw new WriteException("格式不正确");
        }
        // For example, lon 181 or lat -91 is rejected with a range error, while the edges ±180 and
        // ±90 are accepted.
        if (lo > 180 || lo < -180 || la > 90 || la < -90) {
            throw new WriteException("经纬度超出范围");
        }
        return pointService.getByPosition(lo, la);
    }

    @ApiOperation("清空位置查询缓存")
    @Produces("text/plain")
    @DeleteMapping("/clear")
    public String clear() {
        // Failures are handled the same way as district cache eviction: logged, then rethrown as a
        // WriteException pointing to the cache-management interface.
        try {
            pointService.cacheEvict();
            return "OK";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new WriteException("数据量过大，请使用缓存管理中清除缓存的接口");
        }
    }
}
