/*
 * Resolves place names in free-text addresses against PostGIS tables through PGHelper.
 * IdentifyPccUtils segments an address, and the tokens are filtered against a word set read at
 * startup from the segmenter dictionary. getPccPoint then matches the kept tokens in order as AGNP
 * name prefixes, limiting each token to children of the previous match, and returns either that
 * tree or the nodes of one level on its longest paths. Other methods find areas and points by
 * coordinates and rewrite the dictionary file from AGNP names.
 */
package cn.com.cysalia.place.service.impl;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.domain.District;
import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.dvo.IdentifyResult;
import cn.com.cysalia.place.utils.IdentifyPccUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * description   : 分词服务实现
 */
@Service
public class IdentifyServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(IdentifyServiceImpl.class);

    @Autowired
    PGHelper pgHelper;

    @Autowired
    private IdentifyPccUtils identifyPccUtils;

    @Value("${place.jieba.dict-path}")
    private String dictPath;

    /**
     * Holds the first space-separated word of each line of the dictionary at the configured path,
     * the same file the segmenter loads. It is filled once at startup; createJieBaDict rewrites
     * that file and does not refresh this set, so a new dictionary is used from the next start.
     */
    private Set pccDic = new HashSet();

    // 转义单引号，防止拼接 SQL 时被注入
    private static String escapeSql(String value) {
        // Doubles each single quote, e.g. a'b becomes a''b; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs once after injection. Each dictionary line has the form "word frequency tag", so
     * split(" ")[0] keeps the word, and a line without spaces is kept whole. An IOException is
     * logged and leaves the set with whatever was read, possibly nothing; with an empty set,
     * identify with state 1 returns an empty list.
     */
    @PostConstruct
    public void initPccDict() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(dictPath);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String str = br.readLine();
            while (str != null) {
                pccDic.add(str.split(" ")[0]);
                str = br.readLine();
            }
        } catch (IOException e) {
            log.error("读取字典文件出错");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error("关闭流出错");
            }
        }
    }

    /**
     * state selects the filter: 0 returns the segmenter's list unchanged, 1 keeps tokens that are
     * dictionary words, and any other value keeps the rest. Token order and duplicates are kept.
     * The comparisons unbox state, so it must not be null.
     */
    public List<String> identify(String address, Integer state) {
        List<String> tempIdentify = identifyPccUtils.identify(address);
        List<String> targetIdentify = new ArrayList<>();
        if (state == 0) {
            return tempIdentify;
        }
        if (state == 1) {
            for (String pcc : tempIdentify) {
                if (pccDic.contains(pcc)) {
                    targetIdentify.add(pcc);
                }
            }
        } else {
            for (String pcc : tempIdentify) {
                if (!pccDic.contains(pcc)) {
                    targetIdentify.add(pcc);
                }
            }
        }
        log.info("分词结果：" + targetIdentify);
        return targetIdentify;
    }

    /**
     * pccType 0 returns the whole match tree. Otherwise, for each longest path: 4 yields the top
     * node; 1 to 3 yield the first node on the path whose TYPE minus 2 equals pccType; 5 yields
     * the node where the walk stops; any other value adds nothing. Returned nodes are the tree's
     * own objects, and their children are cleared in place.
     */
    public List<IdentifyResult> getPccPoint(String address, Integer pccType) {
        ArrayList<IdentifyResult> res = new ArrayList<>();
        List<String> targetIdentify = identify(address, 1);
        if (targetIdentify.size() == 0) {
            return res;
        }
        List<IdentifyResult> allPossibly = getAllPossibly(targetIdentify, 0, -1);
        if (allPossibly.size() < 1) {
            return res;
        } else if (pccType == 0) {
            return allPossibly;
        }

        ArrayList<String> targetList = new ArrayList<>();

        // Each entry is a comma-separated index path from a top node to a leaf, e.g. "1,0,003" is
        // top node 1, its child 0, then that child's child 3.
        getAllLeaf(allPossibly, targetList, "-1");

        if (targetList.size() == 0) {
            return res;
        }
        int index = 0;
        HashSet<Integer> indexSet = new HashSet<>();
        indexSet.add(index);
        // Keeps every path with the most levels. The set is seeded with index 0, so a single path
        // is still selected, and ties are all kept.
        for (int i = 0; i < targetList.size(); i++) {
            if (targetList.get(index).split(",").length < targetList.get(i).split(",").length) {
                index = i;
                indexSet.clear();
                indexSet.add(i);
            } else if (targetList.get(index).split(",").length == targetList.get(i).split(",").length) {
                indexSet.add(i);
            }
        }
        for (Integer indexNum : indexSet) {
            // Part 0 indexes allPossibly, and each later part indexes the previous node's
            // children; parseInt reads the zero-padded last part, so "003" is 3.
            String[] targetIndexs = targetList.get(indexNum).split(",");
            IdentifyResult resIdentify = allPossibly.get(Integer.parseInt(targetIndexs[0]));
            // TYPE minus 2 maps TYPE 3, 4 and 5 to 1, 2 and 3, the same values getPlaceType gives,
            // so pccType 1 to 3 selects a level.
            Integer placeType = resIdentify.getPlace().getTYPE() - 2;
            boolean redied = false;
            if (pccType == 4) {
                resIdentify.setChildren(null);
                redied = true;
            } else if (pccType == placeType) {
                resIdentify.setChildren(null);
                redied = true;
            }
            if (redied) {
                res.add(resIdentify);
            } else {
                // Starts at 1 because part 0 already chose the top node. The walk stops at the
                // first level match, and that node's subtree is left out of the result.
                for (int i = 1; i < targetIndexs.length; i++) {
                    resIdentify = resIdentify.getChildren().get(Integer.parseInt(targetIndexs[i]));
                    placeType = resIdentify.getPlace().getTYPE() - 2;
                    if (pccType == placeType) {
                        resIdentify.setChildren(null);
                        res.add(resIdentify);
                        break;
                    }
                }
                if (pccType == 5) {
                    res.add(resIdentify);
                }
            }
        }

        return res;
    }

    /**
     * WKT puts longitude first, so the point is POINT(lon lat) in SRID 4326. Returns the first
     * BOUA row of the given type whose geometry contains the point, or null when none does.
     */
    public District getPccDistrict(Double lon, Double lat, Integer pccState) {
        String queryStr = " select st_astext(geom),* from \"BOUA\" " +
                "where type = " + pccState + " and st_contains(geom,st_geometryfromtext('POINT(" + lon + " " + lat + ")',4326))";
        List<District> resDistrict = pgHelper.pgQuery(queryStr, rs -> {
            return District.getDistrict(rs);
        });
        if (resDistrict.size() > 0) {
            return resDistrict.get(0);
        }
        return null;
    }

    public List<Point> getPointList(Double lon, Double lat) {

        String loc = lon + " " + lat;
        //AGNP 最多查询2条，其余由 POI 补足至10条
        String agnpStr = "SELECT st_distance(geom,st_geometryfromtext('POINT (" + loc + ")',4326)) AS distance ,st_astext(geom),* FROM \"AGNP\" where  ST_DWithin(geom, st_geometryfromtext(\n" +
                "'POINT (" + loc + ")',4326), 0.5) ORDER BY distance  LIMIT 2";

        List<Point> resPoint = pgHelper.pgQuery(agnpStr, rs -> {
            return Point.getPoints(rs);
        });
        // Radii are in SRID 4326 units: 0.5 for AGNP and 0.3 for POI. With 2 AGNP rows the POI
        // limit is 8, and with none it is 10. The result therefore holds at most 10 points, AGNP
        // rows first, each group nearest first.
        int poiCount = 10 - resPoint.size();
        String poiStr = "SELECT st_distance(geom,st_geometryfromtext('POINT (" + loc + ")',4326)) AS distance ,st_astext(geom),* FROM \"POI\" where  ST_DWithin(geom, st_geometryfromtext(\n" +
                "'POINT (" + loc + ")',4326), 0.3) ORDER BY distance  LIMIT " + poiCount;

        resPoint.addAll(pgHelper.pgQuery(poiStr, rs -> {
            return Point.getPoints(rs);
        }));
        return resPoint;
    }

    public Integer getPlaceType(Point point) {
        Integer type = point.getTYPE();
        if (type == 3) {
            return 1;
        } else if (type == 4) {
            return 2;
        } else if (type == 5) {
            return 3;
        }
        return 4;

    }

    /**
     * Builds one tree level per token. parentId -1 means any parent, and each matching AGNP row
     * becomes a node whose children are the next token's matches with parent_id equal to that
     * row's ID. E.g. tokens [A, B] give every A-prefixed row, each holding the B-prefixed rows
     * under it. Nodes for the last token get no children set. nameList must not be empty.
     */
    private List<IdentifyResult> getAllPossibly(List<String> nameList, int nameIndex, Integer parentId) {

        List<IdentifyResult> res = new ArrayList<>();
        String name = nameList.get(nameIndex);
        List<Point> points = getByEndFuzzyNameAndParentId(name, parentId);
        if (points.size() > 0) {
            for (Point point : points) {
                IdentifyResult identifyResult = new IdentifyResult();
                if (nameList.size() == nameIndex + 1) {
                    identifyResult.setPlaceType(getPlaceType(point));
                    identifyResult.setPlace(point);
                    res.add(identifyResult);
                } else {
                    identifyResult.setPlaceType(getPlaceType(point));
                    identifyResult.setPlace(point);
                    identifyResult.setChildren(getAllPossibly(nameList, nameIndex + 1, point.getID()));
                    res.add(identifyResult);
                }
            }
        }
        return res;
    }

    /**
     * Works like getAllLeaf, but a branch ends at the first node whose raw TYPE (not TYPE minus 2)
     * equals pccType. That node's path is recorded and its children are cleared in the shared
     * tree. A branch that has no such node and ends in null children adds nothing.
     */
    private void getAllLeafByPccType(List<IdentifyResult> allPossibly, ArrayList<String> targetList, String parentIndex, Integer pccType) {
        for (int i = 0; i < allPossibly.size(); i++) {
            IdentifyResult identifyResult = allPossibly.get(i);
            Integer placeType = identifyResult.getPlace().getTYPE();
            List<IdentifyResult> children = identifyResult.getChildren();

            if (parentIndex.equals("-1")) {
                if (placeType == pccType) {
                    targetList.add(String.format("%3d", i).replace(' ', '0'));
                    allPossibly.get(i).setChildren(null);

                } else if (children != null) {
                    getAllLeafByPccType(children, targetList, i + "", pccType);
                }
            } else {
                if (placeType == pccType) {
                    targetList.add(parentIndex + "," + String.format("%3d", i).replace(' ', '0'));
                    allPossibly.get(i).setChildren(null);

                } else if (children != null) {
                    getAllLeafByPccType(children, targetList, parentIndex + "," + i, pccType);
                }
            }
        }
    }

    /**
     * Walks the tree depth-first and records the index path of each node whose children are null.
     * Only the last part is padded to three digits, e.g. "0,2,007", or "004" for a childless top
     * node. A node with an empty child list recurses over nothing and adds no path, so such
     * branches drop out of getPccPoint.
     */
    private void getAllLeaf(List<IdentifyResult> allPossibly, ArrayList<String> targetList, String parentIndex) {
        for (int i = 0; i < allPossibly.size(); i++) {
            List<IdentifyResult> children = allPossibly.get(i).getChildren();

            if (parentIndex.equals("-1")) {
                if (children != null) {
                    getAllLeaf(children, targetList, i + "");
                } else {
                    targetList.add(String.format("%3d", i).replace(' ', '0'));
                }
            } else {
                if (children != null) {
                    getAllLeaf(children, targetList, parentIndex + "," + i);
                } else {
                    targetList.add(parentIndex + "," + String.format("%3d", i).replace(' ', '0'));
                }
            }
        }
    }


    /**
     * Returns up to two points: the AGNP row with the lowest lv whose name starts with name, then
     * one POI row whose name starts the same way. With parentId -1 any location qualifies;
     * otherwise the point must lie inside the geometry of the BOUA row with that id.
     */
    public List<Point> getByEndFuzzyNameAndParentGeom(String name, Integer parentId) {
        String selectTop = "";
        String selectNext = "";
        String likeName = escapeSql(name + "%");
        if (parentId == -1) {
            selectTop = "select ta.*,st_astext(ta.geom)  from \"AGNP\" ta where  ta.name_cn like '" + likeName + "' order by ta.lv  limit 1";
            selectNext = "select *,st_astext(geom)  from \"POI\"  where  name_cn like '" + likeName + "' limit 1";
        } else {
            selectTop = "select ta.*,st_astext(ta.geom)  from \"AGNP\" ta where  ta.name_cn like '" + likeName + "' and st_contains((select tb.geom from \"BOUA\" tb where tb.id = " + parentId + "),ta.geom) order by ta.lv  limit 1";
            selectNext = "select ta.*,st_astext(ta.geom)  from \"POI\" ta where  ta.name_cn like '" + likeName + "' and st_contains((select tb.geom from \"BOUA\" tb where tb.id = " + parentId + "),ta.geom) limit 1";
        }
        List<Point> top = pgHelper.pgQuery(selectTop, rs -> {
            return Point.getPoints(rs);
        });
        top.addAll(pgHelper.pgQuery(selectNext, rs -> {
            return Point.getPoints(rs);
        }));
        return top;
    }

    /**
     * Uses the same AGNP filter as createJieBaDict, so matches come from the rows whose names fill
     * the dictionary. parentId -1 drops the parent_id condition.
     */
    public List<Point> getByEndFuzzyNameAndParentId(String name, Integer parentId) {
        String selectTop = "";
        String likeName = escapeSql(name + "%");
        if (parentId == -1) {
            selectTop = "select *,st_astext(geom)  from \"AGNP\"  where  type between 3 and 5 and level < 6 and name_cn like '" + likeName + "' order by lv";
        } else {
            selectTop = "select *,st_astext(geom)  from \"AGNP\"  where  type between 3 and 5 and level < 6 and name_cn like '" + likeName + "' and parent_id = " + parentId + " order by lv";
        }
        return pgHelper.pgQuery(selectTop, rs -> {
            return Point.getPoints(rs);
        });
    }

    /**
     * Overwrites the file with two lines per name: the full name with frequency 999, and the name
     * minus its last character with frequency 3. A one-character name writes an empty word, and an
     * empty or NULL name is skipped. Returns false when writing fails.
     */
    public Boolean createJieBaDict() {
        String str = " SELECT name_cn FROM \"AGNP\"  where type between 3 and 5 and level < 6 order by id";
        List<Point> list = pgHelper.pgQuery(str, rs -> {
            return Point.getPoints(rs);
        });
        BufferedWriter out = null;
        boolean written = true;

        try {
            File writFile = new File(dictPath);
            // Opening the file truncates it, so a write error part way through leaves a partial
            // dictionary. Both lines written for a name become pccDic words at the next start,
            // e.g. the name ABC gives ABC and AB.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(writFile), StandardCharsets.UTF_8));
            for (Point point : list) {
                String name = point.getDMMC();
                if (name == null || name.isEmpty()) {
                    continue;
                }
                out.write(name+" 999 n\r\n");
                out.write(name.substring(0,name.length()-1)+" 3 n\r\n");
            }

        } catch (IOException e) {
            log.error("文件写入出错",e);
            written = false;
        }finally {
            // Flush and close run even after a write error, and a failure here also makes the
            // result false.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                log.error("关闭数据流出错",e);
                written = false;
            }
        }

        return written;
    }
}
