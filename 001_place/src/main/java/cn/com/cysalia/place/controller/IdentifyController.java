/*
 * Geocoding endpoints backed by IdentifyServiceImpl. They turn coordinates into nearby places or
 * their enclosing district, and address text into a place or its districts. getPoint is the
 * involved path. It first asks for district matches, then splits the address into words and
 * searches those words from last to first. When exactly one district matched, the search is
 * narrowed to that district. The coordinate endpoints return null for missing or out-of-range
 * input rather than raising an error.
 */
package cn.com.cysalia.place.controller;

import cn.com.cysalia.place.domain.District;
import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.dvo.IdentifyResult;
import cn.com.cysalia.place.service.impl.IdentifyServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "空间查询")
@RequestMapping(value = "${place.version.url}/identify")
@RestController
public class IdentifyController {

    private static final Logger log = LoggerFactory.getLogger(IdentifyController.class);
    @Autowired
    private IdentifyServiceImpl service;

    @ApiOperation( value = "逆向地理编码", notes = "给定某个位置经纬度，返回距离该位置最近的10个地点")
    @GetMapping(value = "getPointList")
    public List<Point> getPointList(Double lon, Double lat) {
        // The null checks must come first: comparing a null Double with a number unboxes it and
        // throws a NullPointerException, and short-circuiting stops that.
        if (lon == null || lat == null || lon > 180 || lon < -180 || lat > 90 || lat < -90) {
            return null;
        }
        return service.getPointList(lon, lat);
    }

    @ApiOperation(value = "正向地理编码", notes = "给定一段地址描述，返回该描述地点信息")
    @GetMapping(value = "getPoint")
    public Point getPoint(String address) {
        // Level 5 asks for the smallest district, following the notes on the getPccPoint endpoint
        // below.
        List<IdentifyResult> pccPointList = service.getPccPoint(address,5);
        //如果分词的结果直接匹配到省、市、县、县级市、区 任意一种，直接返回
        List<String> identify=null;
        Integer parentId=null;
        // With two or more district matches, the first is returned without any word search.
        if(pccPointList.size()>1){
            return pccPointList.get(0).getPlace();
        }
        //如果返回的结果为空，需要对数据库所有数据进行查询
        if(pccPointList.size()==0){
            // An empty word list means there is nothing to search, so the lookup fails with null.
            identify = service.identify(address,0);
            if(identify.size()==0)
            {
                return null;
            }
            //反转分词结果
            Collections.reverse(identify);
            // With no district matched, -1 is passed as the parent, so nothing narrows the search.
            parentId=-1;
        }
        //命中短路规则，找出县及以下数据
        if(pccPointList.size()==1){
            identify = service.identify(address,2);
            //没有更多分词时直接返回该行政区
            if(identify.size()==0){
                return pccPointList.get(0).getPlace();
            }
            //反转分词结果
            Collections.reverse(identify);
            // The matched district's ID becomes the parent, so only places under it are searched.
            parentId=pccPointList.get(0).getPlace().getID();
        }
        // The first word with any hit wins. For example, words [A, B, C] are reversed to [C, B,
        // A], so the address's final word is tried first.
        for (String word : identify) {
            //跳过单字的词
            if(word.length()>1){
                List<Point>  resList = service.getByEndFuzzyNameAndParentGeom(word,parentId);
                if(resList.size()>0)
                {
                    return resList.get(0);
                }
            }
        }
        // No word hit anything. A single district match is returned as a fallback; with no match
        // the result is null.
        if(pccPointList.size()>0){
            return pccPointList.get(0).getPlace();
        }
        return null;
    }
    @ApiOperation(value = "逆向行政区查询", notes = "返回经纬度所在的政区,可根据类型返回 1:省、2:市、3:县、默认为：3")
    @GetMapping(value = "getPccDistrict")
    public District getPccDistrict(Double lon, Double lat, Integer pccState) {
        if (lon == null || lat == null || lon > 180 || lon < -180 || lat > 90 || lat < -90) {
            return null;
        }
        // Out-of-range levels return null instead of a district.
        if(pccState!=null &&(pccState>3||pccState<1)){
            return null;
        }
        if(pccState!=null){
            // Public levels 1–3 map onto the service's levels 3–5. For example, 1 (province)
            // becomes 3, and a missing value becomes 5, the county default.
            pccState=pccState+2;
        }else{
            pccState=5;
        }
        return service.getPccDistrict(lon, lat,pccState);
    }
    @ApiOperation(value = "正向行政区查询", notes = "返回地址中指定类型的行政区,可根据类型返回 0:返回所有结果、1:省、2:市、3:县、4:最大行政区、5:最小行政区、默认为：0")
    @GetMapping(value = "getPccPoint")
    public List<IdentifyResult> getPccPoint(@RequestParam(required=true)String address,@RequestParam(defaultValue = "0")Integer pccState) {
        // An out-of-range level gives an empty list, not null. Because of the default, null only
        // gets here if it is bound explicitly.
        if(pccState==null ||pccState>5||pccState<0){
            return new ArrayList<>();
        }
        return service.getPccPoint(address,pccState);
    }
    @ApiIgnore
    @GetMapping(value = "createDict")
    public Boolean createDict(){
        // Builds the JieBa dictionary through the service. The endpoint is hidden from the Swagger
        // docs.
        return service.createJieBaDict();
    }
}
