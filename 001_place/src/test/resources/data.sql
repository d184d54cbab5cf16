-- 测试数据：北京市/海淀区、河北省/石家庄市/长安区，以及西安的另一个长安区
TRUNCATE "AGNP", "POI", "BOUL", "BOUA";

INSERT INTO "AGNP" (fid, id, parent_id, name_cn, name_en, name_ss, address, jbm, geocode, length, lv, type, level, geom) VALUES
(1, 110000, 100, '北京市', 'beijingshi', 'bjs', '北京市', 110000, 500000120000026, 3, 5, 3, 1, 'SRID=4326;POINT(116.40 39.90)'),
(2, 110108, 110000, '海淀区', 'haidianqu', 'hdq', '北京市海淀区', 110108, 700000480000105, 3, 7, 5, 3, 'SRID=4326;POINT(116.30 39.96)'),
(3, 130000, 100, '河北省', 'hebeisheng', 'hbs', '河北省', 130000, 500000120000026, 3, 5, 3, 1, 'SRID=4326;POINT(114.52 38.05)'),
(4, 130100, 130000, '石家庄市', 'shijiazhuangshi', 'sjzs', '河北省石家庄市', 130100, 600000240000052, 4, 6, 4, 2, 'SRID=4326;POINT(114.51 38.04)'),
(5, 130102, 130100, '长安区', 'changanqu', 'caq', '河北省石家庄市长安区', 130102, 700000490000104, 3, 7, 5, 3, 'SRID=4326;POINT(114.54 38.05)'),
(6, 610116, 610100, '长安区', 'changanqu', 'caq', '陕西省西安市长安区', 610116, 700000510000102, 3, 7, 5, 3, 'SRID=4326;POINT(108.94 34.16)'),
(7, 200001, 110108, '中关村', 'zhongguancun', 'zgc', '北京市海淀区中关村', 110108001, 1200015500003371, 3, 12, 6, 6, 'SRID=4326;POINT(116.31 39.98)');

INSERT INTO "POI" (fid, id, parent_id, name_cn, name_en, name_ss, address, jbm, geocode, length, lv, type, level, geom) VALUES
(101, 300001, 110108, '中关村大街', 'zhongguancundajie', 'zgcdj', '北京市海淀区中关村大街', 0, NULL, 5, 14, 9, 7, 'SRID=4326;POINT(116.316 39.975)'),
(102, 300002, 0, '献县车站', 'xianxianchezhan', 'xxcz', '河北省沧州市献县', 0, NULL, 4, 10, 9, 7, 'SRID=4326;POINT(116.40 37.95)'),
(103, 300003, 0, '献县界碑', 'xianxianjiebei', 'xxjb', '河北省沧州市献县', 0, NULL, 4, 10, 7, 7, 'SRID=4326;POINT(116.41 37.96)');

INSERT INTO "BOUL" (id, parent_id, name_cn, type, geom) VALUES
(100, 0, '中国', 2, 'SRID=4326;MULTILINESTRING((73 18, 135 18, 135 54, 73 54, 73 18))'),
(110000, 100, '北京市', 3, 'SRID=4326;MULTILINESTRING((115.4 39.4, 117.5 39.4, 117.5 41.1, 115.4 41.1, 115.4 39.4))'),
(110108, 110000, '海淀区', 5, 'SRID=4326;MULTILINESTRING((116 39.85, 116.35 39.85, 116.35 40.15, 116 40.15, 116 39.85))'),
(130000, 100, '河北省', 3, 'SRID=4326;MULTILINESTRING((113.5 36, 115.3 36, 115.3 39, 113.5 39, 113.5 36))'),
(130100, 130000, '石家庄市', 4, 'SRID=4326;MULTILINESTRING((114 37.5, 115 37.5, 115 38.5, 114 38.5, 114 37.5))'),
(130102, 130100, '长安区', 5, 'SRID=4326;MULTILINESTRING((114.5 38, 114.6 38, 114.6 38.1, 114.5 38.1, 114.5 38))');

INSERT INTO "BOUA" (id, parent_id, name_cn, type, geom)
SELECT id, parent_id, name_cn, type, ST_Multi(ST_MakePolygon(ST_GeometryN(geom, 1))) FROM "BOUL";
