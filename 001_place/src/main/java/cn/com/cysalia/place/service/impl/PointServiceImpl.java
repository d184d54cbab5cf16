/*
 * Looks up point records across the tables named in place.point-tables, running the same query on
 * each and concatenating the results in table order. initTables must run first: it keeps only the
 * tables whose one-row probe returns a row, and the multi-table methods iterate that list. Several
 * lookups are stored in the place_point Spring cache under the method name plus the argument, and
 * cacheEvict empties that cache.
 */
package cn.com.cysalia.place.service.impl;

import cn.com.cysalia.place.dao.PGHelper;
import cn.com.cysalia.place.domain.Point;
import cn.com.cysalia.place.service.PointService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class PointServiceImpl implements PointService {

    private static final Logger log = LoggerFactory.getLogger(PointServiceImpl.class);

    @Autowired
    private PGHelper pgHelper;

    //需要查询的表，以逗号分隔
    @Value("${place.point-tables}")
    private String pointTables;
    @Value("${place.indexes.use-rum}")
    private Boolean useRum;

    /**
     * Stays empty until initTables runs; a table that had no rows at startup stays excluded until
     * the next start.
     */
    private List<String> tables = new ArrayList<>();

    // 转义单引号，防止拼接 SQL 时被注入
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @PostConstruct
    public void initTables() {
        String selectStr = null;
        String[] tempTables = pointTables.split(",");
        int count = 0;
        for (String table : tempTables) {
            // limit 1 makes the count 0 or 1, and a read error returns -1, so a table is kept only
            // when its probe yields a row.
            selectStr = String.format("select * from \"" + table + "\" limit 1");
            count = pgHelper.pgQuery(selectStr, rs -> {
                try {
                    int value = 0;
                    while (rs.next()) {
                        value++;
                    }
                    return value;
                } catch (SQLException e) {
                    log.error(e.getMessage(), e);
                    return -1;
                }
            });
            if (count > 0) {
                tables.add(table);
            }
        }
    }

    /**
     * Matches geocode exactly. These lookups always return a list, never null, so the unless
     * condition does not stop empty results from being cached.
     */
    @Override
    @Cacheable(value = "place_point", key = "'getByGeocoding'+#geocoding", unless = "#result == null")
    public List<Point> getByGeocoding(String geocoding) {
        String selectStr = null;
        List<Point> list = new ArrayList<>();
        for (String table : tables) {
            selectStr = "select *,st_astext(geom) from \"" + table + "\" where geocode = '" + escapeSql(geocoding) + "'";
            list.addAll(pgHelper.pgQuery(selectStr, rs -> {
                return Point.getPoints(rs);
            }));
        }
        return list;
    }

    @Override
    @Cacheable(value = "place_point", key = "'getByFuzzyNameEn'+#name", unless = "#result == null")
    public List<Point> getByFuzzyNameEn(String name) {
        List<Point> list = new ArrayList<>();
        String selectStr = null;
        String likeName = escapeSql(name + "%");
        for (String table : tables) {
            // ilike makes the prefix match case-insensitive on either name column. The limit of 7
            // applies per table, so three tables can give 21 rows, each table's rows ordered by lv
            // and then length.
            selectStr = "select *,st_astext(geom)  from \"" + table + "\"  where name_en ilike '" + likeName + "' or name_ss ilike '" + likeName + "' order by lv,length limit 7";
            list.addAll(pgHelper.pgQuery(selectStr, rs -> {
                return Point.getPoints(rs);
            }));
        }
        return list;
    }

    @Override
    @Cacheable(value = "place_point", key = "'getByFuzzyNameCn'+#name", unless = "#result == null")
    public List<Point> getByFuzzyNameCn(String name) {
        long start = System.currentTimeMillis();  
        String selectStr = null;
        String querySql = null;
        List<Point> list = new ArrayList<>();
        String likeName = null;
        // With useRum, a name of two or more characters is used bare in a full-text match. Without
        // it, names of three or more characters become %name%. Every other case, including any
        // one-character name, uses the prefix pattern name%.
        if (name.length() > 1 && useRum) {
            likeName = name;
        } else if (name.length() > 2 && !useRum) {
            likeName = "%" + name + "%";
        } else {
            likeName = name + "%";
        }
        if (useRum && name.length() > 1) {
            selectStr = "select *,st_astext(geom) from \"%s\"  where string_to_tsvector(name_cn) @@  string_to_tsquery('%s') order by lv,length limit 7; ";
        } else {
            selectStr = "select *,st_astext(geom) from \"%s\"  where name_cn like '%s' order by lv,length limit 7; ";
        }
        for (String table : tables) {
            // The table name and pattern are format arguments, so a % inside them is not read as a
            // format token.
            querySql = String.format(selectStr, table, escapeSql(likeName));
            list.addAll(pgHelper.pgQuery(querySql, rs -> {
                return Point.getPoints(rs);
            }));
        }
        // Integer division logs whole seconds, e.g. 1999 ms logs 1.
        long resTime = (System.currentTimeMillis() - start)/1000;
        log.info("执行用时:"+resTime);
        return list;
    }

    @Override
    @Cacheable(value = "place_point", key = "'getByFullName'+#name", unless = "#result == null")
    public List<Point> getByFullName(String name) {
        String selectStr = null;
        List<Point> list = new ArrayList<>();
        for (String table : tables) {
            // No wildcard is added, so the match covers the whole name unless it contains % or _;
            // each table returns up to 10 rows.
            selectStr = "select *,st_astext(geom) from  \"" + table + "\"  where name_cn like '" + escapeSql(name) + "'  limit 10";
            list.addAll(pgHelper.pgQuery(selectStr, rs -> {
                return Point.getPoints(rs);
            }));
        }
        return list;
    }

    @Override
    public List<Point> getById(String dmbs) {
        String selectStr = null;
        List<Point> list = new ArrayList<>();
        for (String table : tables) {
            selectStr = "SELECT *,st_astext(geom) from \"" + table + "\"  where fid = '" + escapeSql(dmbs) + "'";
            list.addAll(pgHelper.pgQuery(selectStr, rs -> {
                return Point.getPoints(rs);
            }));
        }
        return list;
    }

    @Override
    public Long countAll() {
        long count = 0;
        String selectStr = null;
        for (String table : tables) {
            selectStr = String.format("select count(*) from \"" + table + "\"");
            // Reads column 1 of the count row as an int; a read error adds -1 to the sum.
            count += pgHelper.getBySql(selectStr, rs -> {
                try {
                    return rs.getInt(1);
                } catch (SQLException e) {
                    log.error(e.getMessage(), e);
                    return -1;
                }
            });
        }
        return count;
    }

    @Override
    @Cacheable(value = "place_point", key = "'queryDMCJBM'+#jbm", unless = "#result == null")
    public List<Point> queryDMCJBM(String jbm) {
        // Searches AGNP only, not the configured tables.
        String selectStr = "select *,st_astext(geom) from \"AGNP\" where jbm ='" + escapeSql(jbm) + "'";
        return pgHelper.pgQuery(selectStr, rs -> Point.getPoints(rs));
    }

    @Override
    public Point getByPosition(double lo, double la) {
        String loc = lo + " " + la;
        // Returns the single nearest AGNP row within 300000 SRID 4326 units whose geocode lies
        // strictly between the two bounds, or null when there is none.
        String selectStr = " SELECT st_distance(geom,ST_GeomFromText('POINT (" + loc + ")',4326)) AS distance , name_cn,st_astext(geom),* FROM \"AGNP\" where  ST_DWithin(geom, ST_GeomFromText('POINT (" + loc + ")',4326), 300000) AND geocode < 900000000000000 AND geocode > 400000000000000  ORDER BY distance LIMIT 1";
        List<Point> list = pgHelper.pgQuery(selectStr, rs -> {
            return Point.getPoints(rs);
        });
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The body only logs. The annotation clears every place_point entry, so the eviction happens
     * only when the method is called through the Spring proxy.
     */
    @Override
    @CacheEvict(value = "place_point", allEntries = true)
    public void cacheEvict() {
        log.info("点数据缓存已清除");
    }
}
