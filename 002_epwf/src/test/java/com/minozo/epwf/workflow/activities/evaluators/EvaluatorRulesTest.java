package com.minozo.epwf.workflow.activities.evaluators;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.minozo.mdw.host.ActivityRun;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * The evaluators' branch rules, each run as the host runs one activity: variables in, return code
 * and variables out.
 */
public class EvaluatorRulesTest {

    static ControlledActivityImpl run(Class<?> activity, String... args) throws Exception {
        return new ActivityRun(activity.getName()).arguments(args, 0).run();
    }

    static Object variable(ControlledActivityImpl activity, String name) {
        Map<String, Object> variables = activity.getVariables();
        return variables.get(name);
    }

    @Test
    public void accountStatusContainingSnpBecomesSnpOthersGoToOther() throws Exception {
        ControlledActivityImpl snp = run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus= xsnp1 ");
        assertEquals("SNP", snp.getReturnCode());
        assertEquals("SNP", variable(snp, "VCSRAccountStatus"));
        assertEquals("scd", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=scd").getReturnCode());
        assertEquals("OTHER", run(CustomerAccountStatusEvaluator.class, "VCSRAccountStatus=ACTIVE").getReturnCode());
    }
}
