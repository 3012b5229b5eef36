package kd.bos.entity.api;

/**
 * 平台开放接口返回结果替身（这里的文件不调用它的任何成员）。
 */
public class ApiResult {
}
