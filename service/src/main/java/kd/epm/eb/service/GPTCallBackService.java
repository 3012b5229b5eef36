/*
 * Declares one callback, versionConstrast, which takes an untyped params object and returns
 * nothing.
 */
package kd.epm.eb.service;

public interface GPTCallBackService {

    public void versionConstrast(Object params);
}
