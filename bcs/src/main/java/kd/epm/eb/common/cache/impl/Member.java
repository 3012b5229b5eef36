/*
 * Member with code, name and view id, all fixed at construction; ModelCache fills the view id from
 * the view column.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 维度成员
 */
public class Member extends BaseCache {

    /**
     * 所属视图id，不属于视图时为null
     */
    private final Long viewId;

    public Member(String number, String name, Long viewId) {
        super(number, name);
        this.viewId = viewId;
    }

    public Long getViewId() {
        return viewId;
    }
}
