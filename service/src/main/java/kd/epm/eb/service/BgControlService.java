/*
 * Declares the budget control contract for bills within a model. It covers requesting, returning,
 * closing, reopening, releasing and rolling back budget, confirming successful requests, querying
 * balances, and reading per-bill display and control flags. Many operations identify the bill by
 * model id, bill number and bill id, while others take the bill's DynamicObject directly. Results
 * come back as untyped Object, String, JSONObject or map lists, so callers must know the shape
 * each implementation returns.
 */
package kd.epm.eb.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface BgControlService {

    Object requestBudget(String modelId, String billNo, String billId);

    Object requestBudget(DynamicObject billObj, String period);

    /**
     * Unlike the overload above, it also takes a bill number alongside the bill object and period.
     */
    Object requestBudget1(DynamicObject billObj, String period, String billno);

    Object requestBudget(String modelId, String billNo, String billId, boolean isSpecial);

    Object specialBudget(DynamicObject dyobj, String key);

    Object negativeBudget(String modelId, String billNo, String billId);


    Object negativeBudget(DynamicObject billObj, String period);

    void returnBudget(String modelId, String billNo, String billId);

    Object queryBalanceWithMaps(List<Map<String, Object>> paramObjs);


    String queryBalance(String modelId, String billNo);

    String queryBalance(DynamicObject billObj);

    String queryMemBalance(Long modelId, List<Map<String,String>> queryParams);

    String queryMemBalance(Long modelId, List<Map<String,String>> queryParams, Long changeTime);


    String queryMemberBalance(Long modelId, List<Map<String, String>> queryParams,Boolean isCentralized);


    void closeBudget(String modelId, String billNo, String billId);

    void reopenBudget(String modelId, String billNo, String billId);

    boolean isControl(String billNo, Long modelId);


    boolean isShowBalance(String billNo, Long modelId);

    boolean isShowCheckMemPermission(String billNo, Long modelId);


    boolean isShowBeyondMessage(String billNo, Long modelId);

    /**
     * Takes the same billNo and modelId as the single-flag checks above but returns an array; its
     * length and order are fixed by the implementation.
     */
    boolean[] getControlParam(String billNo, Long modelId);


    /**
     * Both clearCentralizedCache overloads are deprecated, so calls to them draw compiler
     * warnings.
     */
    @Deprecated
    void clearCentralizedCache(Long modelId);

    @Deprecated
    void clearCentralizedCache(Long modelId, Long entityNumber);

    JSONObject isBeyond(DynamicObject[] billObjs, String billno);

    String checkOperation(String expandno);

    void releaseBudget(String modelNumber, String billNo, String billNumber);

    void budgetRollBack(String modelNum, Set<String> bsed);

    /**
     * The overloads of budgetRollBack and requestSuccess add an operation name to the model number
     * and string set.
     */
    void budgetRollBack(String modelNum, Set<String> bsed, String operation);

    void requestSuccess(String modelNum, Set<String> bsed);

    void requestSuccess(String modelNum, Set<String> bsed, String operation);

    Set<String> getQueryField(String modelNum);

    boolean isSimpleField(String field);




    String queryBalanceWithoutCentralized(Long modelId, List<Map<String,String>> queryParams, Collection<String> fields, Boolean isFuturePeriod);

    String queryBalance(Long modelId, List<Map<String,String>> queryParams, Collection<String> fields, boolean isFuturePeriod,Long cenvertNumber);


    /**
     * Takes the same arguments as queryBalance above plus an isControlRule flag.
     */
    String queryBalanceWithControlRule(Long modelId, List<Map<String,String>> queryParams, Collection<String> fields , boolean isFuturePeriod, boolean isControlRule,Long cenvertNumber);


    List<Map<String, Object>> preDeductBudget(DynamicObject billObj, String operation);

    Map<String, Object> pluginOccupation(DynamicObject billObj);

    Map<String, Object> pluginExecute(DynamicObject billObj);

    void pluginReturn(String modelNum, String billId);

    void pluginClose(String modelNum, String billId);

}
