/*
 * Lombok generates the getter and setter that wrap a raw byte array as a bean.
 */
package cn.com.cysalia.place.dto;

import lombok.Data;

@Data
public class ByteObject {
    private byte[] bytes;
}
