/*
 * Holds the same public fields as InsertToponym plus an id naming the record to change; Level
 * again starts at 7, so an object built without setting it carries 7 rather than null.
 */
package cn.com.cysalia.place.dvo;

public class UpdateToponym {
    /**
     * 地名Id
     */
    public Long id;
    /**
     * 地名名称
     */
    public String Name;
    /**
     * 代码层级编码
     */
    public Long DMCJBM;
    /**
     * 地名等级
     */
    public Integer Level = 7;
    /**
     * 经度
     */
    public Double Lon;
    /**
     * 纬度
     */
    public Double Lat;
    /**
     * 地名名称拼音简拼
     */
    public String JP;
    /**
     * 地名名称全拼
     */
    public String QP;
    /**
     * 地名描述
     */
    public String Desc;
    /**
     * 地址
     */
    public String Address;
}
