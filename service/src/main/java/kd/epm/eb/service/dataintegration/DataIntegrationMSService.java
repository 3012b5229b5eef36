/*
 * Declares inbound and outbound task execution, each taking and returning a String.
 */
package kd.epm.eb.service.dataintegration;

public interface DataIntegrationMSService {

    public String executeInTask(String params);

    public String executeOutTask(String params);
}
