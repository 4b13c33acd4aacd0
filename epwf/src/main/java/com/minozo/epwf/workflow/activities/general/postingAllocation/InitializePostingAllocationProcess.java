package com.minozo.epwf.workflow.activities.general.postingAllocation;

/**
 * The posting allocation process's start. Its steps log under this class's name (see
 * IsSalesTaxCalcReq); the code asks nothing else of it.
 */
public class InitializePostingAllocationProcess {
}
