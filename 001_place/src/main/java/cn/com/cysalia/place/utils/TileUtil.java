package cn.com.cysalia.place.utils;

import cn.com.cysalia.place.dto.XYZ;

public class TileUtil {

    /**
     * 计算经纬度在指定级别下所在的瓦片行列号（Web 墨卡托切片）
     */
    public static XYZ getTileNumber(double lat, double lon, int zoom) {
        int max = (1 << zoom) - 1;
        int x = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
        double latRad = Math.toRadians(lat);
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * (1 << zoom));
        XYZ xyz = new XYZ();
        xyz.setX(Math.min(Math.max(x, 0), max));
        xyz.setY(Math.min(Math.max(y, 0), max));
        xyz.setZ(zoom);
        return xyz;
    }
}
