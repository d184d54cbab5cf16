/*
 * Builds the Druid connection pool bean from place-db.* properties. The connection settings and
 * pool sizes come from configuration, while the eviction timing is fixed in code.
 */
package cn.com.cysalia.place.dao;

import com.alibaba.druid.pool.DruidDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataSource {

    private static final Logger log = LoggerFactory.getLogger(DataSource.class);

    @Value("${place-db.url}")
    private String url;

    @Value("${place-db.driver}")
    private String driver;

    @Value("${place-db.user}")
    private String user;

    @Value("${place-db.password}")
    private String password;

    @Value("${place-db.pool.initial-size}")
    private Integer initialSize;

    @Value("${place-db.pool.min-idle}")
    private Integer  minIdle;

    @Value("${place-db.pool.max-active}")
    private Integer  maxActive;

    @Value("${place-db.pool.max-wait}")
    private Integer maxWait;


    @Bean
    public DruidDataSource getInstance(){
        log.info("加载DruidDataSource");
        DruidDataSource  instance = new DruidDataSource();
        instance.setDriverClassName(driver);
        instance.setUrl(url);
        instance.setPassword(password);
        instance.setUsername(user);
        instance.setInitialSize(initialSize);
        instance.setMinIdle(minIdle);
        instance.setMaxActive(maxActive);
        instance.setMaxWait(maxWait);
        // The evictor runs every 60 seconds, and connections idle for at least 30 seconds become
        // candidates for closing.
        instance.setTimeBetweenEvictionRunsMillis(60000);
        instance.setMinEvictableIdleTimeMillis(30000);
        return instance;
    }
}
