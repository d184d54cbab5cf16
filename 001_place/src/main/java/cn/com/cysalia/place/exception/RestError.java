/*
 * Lists error kinds, each pairing a numeric code string with a Chinese message; getters expose
 * both, and toString renders them together as one JSON object.
 */
package cn.com.cysalia.place.exception;

import com.alibaba.fastjson.JSONObject;

public enum RestError {
    UNKNOW_ERROR("10022", "未知异常"),
    USER_TOKEN_ERROR("20022", "用户token异常"),
    USERID_ERROR("20023", "获得用户ID异常"),
    INPUT_ERROR("20122", "输入参数异常"),
    IO_ERROR("30022", "IO异常"),
    DATABASE_ERROR("40022", "数据库操作异常"),
    FILE_NOEXIST_ERROR("50022", "文件不符合规范"),
    DOWNFIEL_ERROR("50122", "预览文件失败"),
    DOC_PARSE_ERROR("50222", "文件解析失败"),
    DATA_PARSE_NONSUPPORT("50322", "数据解析该格式暂不支持"),
    DATA_PARSE_EXCEPTION("50422", "数据解析该格式暂不支持"),
    LAYER_DATA_ERROR("50522", "获取文件数据异常"),
    LAYER_NAME_REPEAT("60022", "图层名重复"),
    NO_SUPPORT("90022", "不再支持");

    private String code;
    private String message;

    RestError(String code, String message) {
        // Every code gets the prefix 025, so UNKNOW_ERROR's 10022 is stored as 02510022.
        this.code = String.format("025%s", code);
        this.message = message;
    }

    @Override
    public String toString() {
        // Replaces the enum's default name output, so string concatenation or logging of a
        // constant yields a JSON object with code and message keys rather than the constant name.
        JSONObject object = new JSONObject();
        object.put("code", code);
        object.put("message", message);
        return object.toString();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
