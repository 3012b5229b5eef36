/*
 * Checks that dispatching to a service name with no implementation throws a RuntimeException whose
 * message starts with that name.
 */
package kd.epm.bcs.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kd.bos.servicehelper.DispatchServiceHelper;

import org.junit.Test;

public class ServiceFactoryTest {

    @Test
    public void unknownServiceFailsWithItsName() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> DispatchServiceHelper.invokeBizService("epm", "bcs", "NoSuchService", "run"));
        // The message is compared in full, so any change to its wording fails this test.
        assertEquals("NoSuchService对应的服务实现未找到。", e.getMessage());
    }
}
