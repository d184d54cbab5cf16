/*
 * Serves district data from DistrictService under the configured version prefix plus "/vectors".
 * It offers a name tree, line geometry as a compressed byte payload, area geometry as text, and a
 * cache-eviction hook. Each handler makes a single service call. An id that finds nothing becomes
 * a WriteException that carries the id in its message.
 */
package cn.com.cysalia.place.controller;

import cn.com.cysalia.place.dto.ByteObject;
import cn.com.cysalia.place.exception.WriteException;
import cn.com.cysalia.place.service.DistrictService;

import com.alibaba.fastjson.JSON;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "区域查询")
@RestController
@RequestMapping(value = "${place.version.url}/vectors")
public class DistrictController {
    private static final Logger log = LoggerFactory.getLogger(DistrictController.class);
    @Autowired
    DistrictService districtService;

    @ApiOperation("返回国家省市县名称的树状结构")
    @Produces("application/json")
    @GetMapping(value = "/district/treelist")
    public String getTreeList() {
        return districtService.getTreeList();
    }

    @ApiOperation("返回国家省市县范围-线数据")
    @Produces("application/json")
    @GetMapping(value = "/district")
    public ResponseEntity<byte[]> getNameOrGeom(Integer id) {
        // A missing id ends the request with no body instead of raising an error.
        if (id == null) {
            return null;
        }
        String geom = districtService.getGeomById(id);
        if (geom == null) {
            throw new WriteException(id + " 此ID未查询到任何数据");
        }
        // The service string is JSON for a ByteObject, and its bytes are sent unchanged. The
        // Content-Encoding header below therefore only holds if those bytes are already gzip data.
        ByteObject byteObject = JSON.parseObject(geom, ByteObject.class);
        byte[] bytes = byteObject.getBytes();
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_ENCODING, "gzip");
        // Content-Length is the byte count actually sent. The body is labelled text/html whatever
        // the @Produces annotation says.
        return ResponseEntity.ok().headers(headers).contentLength(bytes.length).contentType(MediaType.parseMediaType("text/html")).body(bytes);
    }

    @ApiOperation("返回国家省市县范围-面数据")
    @Produces("application/json")
    @GetMapping(value = "/districtArea")
    public ResponseEntity<String> getDistrictArea(Integer id) {
        if (id == null) {
            return null;
        }
        // Unlike the line variant, the area geometry goes out as a plain string with no JSON
        // unwrapping and no encoding header.
        String geom = districtService.getAreaGeomById(id);
        if (geom == null) {
            throw new WriteException(id + " 此ID未查询到任何数据");
        }
        return ResponseEntity.ok().body(geom);
    }

    @ApiOperation("清除区域查询缓存")
    @DeleteMapping("/cacheEvict")
    public String clear() {
        // Any failure during eviction is logged with its stack trace. It then surfaces as a
        // WriteException that points the caller to the cache-management clear interface.
        try {
            districtService.evictDistrict();
            return "OK";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new WriteException("数据量过大，请使用缓存管理中清除缓存的接口");
        }
    }
}
