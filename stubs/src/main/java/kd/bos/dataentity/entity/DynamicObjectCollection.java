package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 平台数据包集合替身。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
