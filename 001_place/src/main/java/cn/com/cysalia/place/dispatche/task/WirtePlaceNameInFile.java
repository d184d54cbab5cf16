/*
 * Reads one page of place names from a table, ordered by fid, and appends each one as a line to a
 * file. Tasks with different offsets can therefore fill the same file. The offsets otherwise
 * appear only in the start and end log lines.
 */
package cn.com.cysalia.place.dispatche.task;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.domain.Point;

import io.micrometer.core.instrument.util.StringUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WirtePlaceNameInFile implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(WirtePlaceNameInFile.class);

    private PGHelper pgHelper;

    private Integer limit;

    private Integer offset;

    private Integer targetOffset;

    private String tableName;

    private String filePath;

    public WirtePlaceNameInFile(String filePath, PGHelper pgHelper, String tableName, Integer limit, Integer offset, Integer targetOffset) {
        this.pgHelper = pgHelper;
        this.limit = limit;
        this.offset = offset;
        this.targetOffset = targetOffset;
        this.tableName = tableName;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        log.info(Thread.currentThread().getName()+ " 线程开始执行任务，当前offset " + offset);

        Random random = new Random();
        // Because rows are ordered by fid, the pages stay stable across tasks; for example, limit
        // 1000 with offset 2000 writes rows 2001 to 3000 in fid order.
        String selectStr = String.format("select name_cn from \""+tableName+"\" order by fid limit %s offset %s", limit, offset);
        ArrayList<Point> points = pgHelper.pgQuery(selectStr, rs -> Point.getPoints(rs));

        // Append mode adds to an existing file instead of truncating it, and the writer uses the
        // platform default charset because none is given. Try-with-resources closes the file,
        // which flushes the buffer.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true)));){
            for (Point point : points) {
                // A NULL name reads as empty. Ordinary and full-width spaces are stripped before the
                // empty check.
                String name = Objects.toString(point.getDMMC(), "").replace(" ", "").replace("　", "").replace(" ", "'");
                if (StringUtils.isEmpty(name)) {
                    // empty names are replaced by three random lowercase letters
                    name = String.valueOf((char) (random.nextInt(26)+97)) + String.valueOf((char) (random.nextInt(26)+97))+String.valueOf((char) (random.nextInt(26)+97));
                }
                out.write(name);
                out.newLine();
            }
        } catch (Exception e) {
            log.error("写入文件出错",e);
        }
        log.info(Thread.currentThread().getName()+"线程执行结束。 当前位置" + offset + " 目标位置: " + targetOffset);
    }
}
