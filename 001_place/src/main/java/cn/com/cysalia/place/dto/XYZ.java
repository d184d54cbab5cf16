/*
 * Lombok bean holding a tile position, as filled in by TileUtil.getTileNumber.
 */
package cn.com.cysalia.place.dto;

import lombok.Data;

/**
 * 瓦片行列号及级别
 */
@Data
public class XYZ {
    private Integer x;
    private Integer y;
    private Integer z;
}
