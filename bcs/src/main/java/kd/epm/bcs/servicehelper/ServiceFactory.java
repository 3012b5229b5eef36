/*
 * Maps short service names to implementation class names, filled once in a static block, and
 * resolves a name to an object through TypesContainer.
 */
package kd.epm.bcs.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 *@desc:服务工厂类，通过服务工厂不需要执行反射获取当前模块的实现类
 */
public class ServiceFactory {

    /**
     * The key is the short name callers pass to getService, and the value is the class name handed
     * to TypesContainer.
     */
    private final static Map<String, String> serviceMap = new HashMap<>(32);

    static {
        serviceMap.put("PredictService", "kd.epm.bcs.forecast.PredictService");

        serviceMap.put("RuleExecutionService", "kd.epm.eb.business.bizrule.RuleExecutionService");
        serviceMap.put("RuleExecCaseService", "kd.epm.eb.formplugin.ruleexec.service.RuleExecCaseService");
        serviceMap.put("ExamineMSService", "kd.epm.eb.service.examine.ExamineMSServiceImpl");

        //报表导出相关
        serviceMap.put("ReportExportService", "kd.epm.eb.formplugin.report.excel.distask.ReportExportService");

    }


    public static Object getService(String serviceName){
        String className = serviceMap.get(serviceName);
        // A name that has no entry, null included, fails at once with a localized message naming
        // the requested service.
        if(className==null){
            throw new RuntimeException(ResManager.loadResFormat("%s对应的服务实现未找到。", "ServiceFactory_0",
                "epm-eb-bcs", serviceName));
        }
        // TypesContainer receives the mapped class name, not the short name.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
