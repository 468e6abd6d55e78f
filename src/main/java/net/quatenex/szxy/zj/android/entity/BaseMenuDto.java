/*
 * Stateless base type with no members, which ActivityMenuDto extends.
 */
package net.quatenex.szxy.zj.android.entity;

public class BaseMenuDto {
    public BaseMenuDto() {

    }
}
