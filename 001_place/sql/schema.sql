-- 地名服务数据库结构：地名点 AGNP、兴趣点 POI、政区界线 BOUL、政区面 BOUA
-- type: 2 国家, 3 省, 4 市, 5 县；政区的 id 在 AGNP、BOUL、BOUA 中相同，parent_id 为上级政区的 id
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS "AGNP" (
    fid       bigint PRIMARY KEY,
    id        integer,
    parent_id integer,
    name_cn   varchar(255),
    name_en   varchar(255),
    name_ss   varchar(255),
    address   varchar(255),
    jbm       bigint,
    geocode   bigint,
    length    integer,
    lv        integer,
    type      integer,
    level     integer,
    geom      geometry(Point, 4326)
);

CREATE TABLE IF NOT EXISTS "POI" (LIKE "AGNP" INCLUDING ALL);

CREATE TABLE IF NOT EXISTS "BOUL" (
    id        integer PRIMARY KEY,
    parent_id integer,
    name_cn   varchar(255),
    type      integer,
    geom      geometry(MultiLineString, 4326)
);

CREATE TABLE IF NOT EXISTS "BOUA" (
    id        integer PRIMARY KEY,
    parent_id integer,
    name_cn   varchar(255),
    type      integer,
    geom      geometry(MultiPolygon, 4326)
);
