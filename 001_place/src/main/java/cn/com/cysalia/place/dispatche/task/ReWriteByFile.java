/*
 * Loads a JSON array of ids through IoUtils and reads each element as a long; any exception is
 * printed rather than thrown.
 */
package cn.com.cysalia.place.dispatche.task;

import cn.com.cysalia.place.utils.IoUtils;

import com.alibaba.fastjson.JSONArray;

public class ReWriteByFile {

    public static void updatelv () {
        try {
            //获取待处理Id
            JSONArray targetId = IoUtils.readResourcesFile();
            for (int i=0;i<targetId.size(); i++) {
                targetId.getLong(i);
            }

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

}
