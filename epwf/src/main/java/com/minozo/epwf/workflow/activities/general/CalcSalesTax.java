package com.minozo.epwf.workflow.activities.general;

import com.minozo.epwf.common.utils.invoiceSalesTaxAllocation.SalesTaxCalculator;
import com.minozo.mdw.workflow.activity.ControlledActivityException;
import com.minozo.mdw.workflow.activity.impl.ControlledActivityImpl;

/**
 * This activity calls the static sales tax calculation method for the
 * master request.
 * 
 */
public class CalcSalesTax extends ControlledActivityImpl {

    /**
     * The master request id is parsed with Long.valueOf, so a non-numeric id throws before the
     * sales tax calculation runs.
     */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void execute() throws ControlledActivityException {

        /* Recalculate invoice sales tax allocations */
        SalesTaxCalculator.calculate(Long.valueOf(getMasterRequestId()));
    }
}
