/*
 * Warms caches at application start. Spring Boot calls run once after the context is ready; when
 * the place.cache-on-restart property is true, run calls district and point lookups with fixed
 * arguments and discards the results.
 */
package cn.com.cysalia.place.schedule;

import cn.com.cysalia.place.controller.DistrictController;
import cn.com.cysalia.place.controller.PointController;
import cn.com.cysalia.place.service.DistrictService;
import cn.com.cysalia.place.service.PointService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class StartupRunner implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(StartupRunner.class);

    @Autowired
    private DistrictService districtService;

    @Autowired
    private PointService pointService;

    @Autowired
    private DistrictController districtController;
    @Autowired
    private PointController pointController;

    /**
     * The placeholder has no default, so startup fails if the property is absent.
     */
    @Value("${place.cache-on-restart}")
    private boolean cacheOnRestart;

    @Override
    public void run(String... args) throws Exception {
        if (cacheOnRestart) {
            log.info("开始将热数据加入缓存");
            districtService.getTreeList();
            // Id 100 is warmed for both the boundary and the area geometry; those cache keys
            // include the id, so only later requests for 100 are served from these entries.
            districtService.getGeomById(100);
            districtService.getAreaGeomById(100);

            // Each of the 26 letters is queried in lower and upper case, 52 English fuzzy lookups
            // in all.
            for (char c = 'a'; c <= 'z'; c++) {
                pointService.getByFuzzyNameEn(String.valueOf(c));
                pointService.getByFuzzyNameEn(String.valueOf(c).toUpperCase());
            }
            String[] hotWords = new String[]{"三", "上", "上海", "东", "中", "中国", "公", "公厕",
                    "北", "北京", "华", "南", "大", "天", "小", "广", "彩", "彩票", "新", "海",
                    "美", "老", "西", "金", "龙"};
            // One Chinese fuzzy lookup per hot word, 25 in total.
            for (int i = 0; i < hotWords.length; i++) {
                pointService.getByFuzzyNameCn(hotWords[i]);
            }
            log.info("将热数据加入缓存结束");
        }
    }
}
