/*
 * Converts a coordinate to tile indices at a zoom level.
 */
package cn.com.cysalia.place.utils;

import cn.com.cysalia.place.dto.XYZ;

public class TileUtil {

    /**
     * 计算经纬度在指定级别下所在的瓦片行列号（Web 墨卡托切片）
     */
    public static XYZ getTileNumber(double lat, double lon, int zoom) {
        int n = 1 << zoom;
        int x = (int) Math.floor((lon + 180) / 360 * n);
        double latRad = Math.toRadians(lat);
        // Example at zoom 10 (n = 1024) and lat 0: tan 0 + 1/cos 0 = 1 and log 1 = 0, so y =
        // floor(0.5 × 1024) = 512.
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * n);
        XYZ xyz = new XYZ();
        // Clamping keeps both indices within 0..n-1; lon 180 alone would otherwise give x = n.
        xyz.setX(Math.min(Math.max(x, 0), n - 1));
        xyz.setY(Math.min(Math.max(y, 0), n - 1));
        xyz.setZ(zoom);
        return xyz;
    }
}
