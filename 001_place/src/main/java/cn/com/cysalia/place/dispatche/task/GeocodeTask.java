/*
 * Computes a numeric tile code for each point in a given list and writes it to that point's row,
 * issuing one update per point. Each point's text is parsed for longitude and latitude, which
 * TileUtil converts at the point's level into tile x, y and z. The offsets only appear in the
 * start and end log lines.
 */
package cn.com.cysalia.place.dispatche.task;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.dto.XYZ;
import cn.com.cysalia.place.utils.TileUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeocodeTask  implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(GeocodeTask.class);

    private PGHelper pgHelper;

    private ArrayList<Point> points;

    private Integer offset;

    private Integer targetOffset;

    private String tableName;

    public GeocodeTask(PGHelper pgHelper, ArrayList<Point> points, String tableName, Integer offset, Integer targetOffset) {
        this.pgHelper = pgHelper;
        this.points = points;
        this.offset = offset;
        this.targetOffset = targetOffset;
        this.tableName = tableName;
    }


    @Override
    public void run() {
        log.info(Thread.currentThread().getName()+ " 线程开始执行修改任务，当前offset " + offset);
        // The table name is double-quoted as an identifier; geocode is filled with a long, and fid
        // is inserted as text without quotes.
        String sql = "update \""+tableName+"\" set geocode = %d  WHERE fid = %s ";
        String updateStr = "";
        for(Point point: points) {
            int zoom = point.getLV();
            String wz = point.getWZ();
            // Takes the text between the first '(' and the first ')', so 'POINT(116.4 39.9)'
            // yields '116.4 39.9', read as longitude then latitude.
            String substring = wz.substring(wz.indexOf("(")+1, wz.indexOf(")"));
            String[] split = substring.split(" ");
            Double lon = Double.valueOf(split[0]);
            Double lat = Double.valueOf(split[1]);
            XYZ tileNumber = TileUtil.getTileNumber(lat, lon, zoom);
            // geocode = zoom, then tile y and tile x, each zero-padded to 7 digits
            String res = tileNumber.getZ().toString();
            String y = tileNumber.getY().toString();
            String x = tileNumber.getX().toString();
            for (int i = 0; i < 7 - y.length(); i++) {
                res = res + "0";
            }
            res = res + y;
            for (int i = 0; i < 7 - x.length(); i++) {
                res = res + "0";
            }
            res = res + x;
            // For z=12, y=1551 and x=3371 the string is 12 + 0001551 + 0003371, which gives the
            // code 1200015510003371.
            updateStr = String.format(sql, Long.valueOf(res), point.getDMBS());
            pgHelper.pgRun(updateStr);
        }
        log.info(Thread.currentThread().getName()+"线程执行结束。 当前位置" + offset + " 目标位置: " + targetOffset);
    }
}
