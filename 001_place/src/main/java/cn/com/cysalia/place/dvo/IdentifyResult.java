/*
 * Recursive bean whose children list nests further results, forming the tree that getPccPoint
 * answers with.
 */
package cn.com.cysalia.place.dvo;

import cn.com.cysalia.place.domain.Point;

import java.util.List;

import lombok.Data;

/**
 * 地址识别结果：地名、政区类型及其下级识别结果
 */
@Data
public class IdentifyResult {
    private Point place;
    private Integer placeType;
    private List<IdentifyResult> children;
}
