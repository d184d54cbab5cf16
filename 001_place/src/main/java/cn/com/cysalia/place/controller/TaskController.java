/*
 * Batch endpoints that split a row range into pages and queue one background task per page.
 * Geocode rewriting uses one executor and place-name file writing another. Both pools are static,
 * so every request shares them. Handlers return as soon as the tasks are queued, so the "-> Suss"
 * reply only means submission finished, not the work. writeLv instead reads ids from a resource
 * file and returns them joined.
 */
package cn.com.cysalia.place.controller;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.dispatche.task.GeocodeTask;
import cn.com.cysalia.place.dispatche.task.WirtePlaceNameInFile;
import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.exception.CommonException;
import cn.com.cysalia.place.exception.RestError;
import cn.com.cysalia.place.utils.IoUtils;
import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSONArray;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "任务接口", value = "任务接口")
@RestController
@RequestMapping(value = "${place.version.url}/task")
public class TaskController {
    private static ExecutorService writeGeocodePool = ThreadUtil.newExecutor(6);
    private static ExecutorService writeNamePool = ThreadUtil.newExecutor(1);
    @Autowired
    private PGHelper pgHelper;

    @ApiOperation("修改地理编码")
    @GetMapping(value = "/writeGeocoding")
    public String writeGeocoding(Integer start, Integer end, String tableName) {
        // Page size 10000. For example, start 0 and end 25000 query (limit 10000, offset 0),
        // (10000, 10000) and (5000, 20000). Math.min trims the last page so it never reads past
        // end.
        int count = 10000;
        String selectStr = "";
        // 表名作为带引号的标识符拼入 SQL，内部双引号需转义
        String quotedTableName = String.valueOf(tableName).replace("\"", "\"\"");
        for (int i = start; i < end; i += count) {
            // Offsets count rows, not fids. Ordering by fid keeps the pages consistent across the
            // separate queries, and rows of type 7 are left out.
            selectStr = String.format("select fid,lv,st_astext(geom) from \"" + quotedTableName + "\" where type  !=  7  order by fid limit %s offset %s", Math.min(count, end - i), i);
            // The query runs on the request thread. Only the task built from its result is handed
            // to the pool.
            ArrayList<Point> points = pgHelper.pgQuery(selectStr, rs -> Point.getPoints(rs));
            GeocodeTask task = new GeocodeTask(pgHelper, points, tableName, i, end);
            writeGeocodePool.execute(task);
        }
        return end + " -> Suss";
    }

    @ApiOperation("创建地名查询测试用例")
    @GetMapping(value = "/writePlaceName")
    public String writePlaceName(String filePath, String tableName, Integer limit, Integer start, Integer end) {
        // Here limit is the step and the last batch is not trimmed. For example, start 0, limit
        // 500 and end 1200 give tasks at 0, 500 and 1000, and each task also receives end.
        for (int i = start; i < end; i += limit) {
            WirtePlaceNameInFile task = new WirtePlaceNameInFile(filePath, pgHelper, tableName, limit, i, end);
            writeNamePool.execute(task);
        }
        return end + " -> Suss";
    }

    @ApiOperation("修改层级")
    @GetMapping(value = "/writeLv")
    public String writeLvByFile() {
        JSONArray targetId = null;
        String selectStr = "";
        try {
            targetId = IoUtils.readResourcesFile();
            for (int i = 0; i < targetId.size(); i++) {
                // Every id gets a trailing comma. For example, [3, 7] yields "3,7,", and an empty
                // file yields "".
                selectStr = selectStr + targetId.getLong(i) + ",";
            }
        } catch (Exception e) {
            // Any failure while reading or converting the ids is printed, then reported as a
            // CommonException carrying the IO_ERROR text.
            e.printStackTrace();
            throw new CommonException(RestError.IO_ERROR.toString());
        }
        return selectStr;
    }
}
