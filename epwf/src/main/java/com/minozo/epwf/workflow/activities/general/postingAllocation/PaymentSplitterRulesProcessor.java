/*
 * Splits one payment across a set of billing entities by applying an ordered list of rules parsed
 * from a string, then totals the result per billing application code. The constructor runs three
 * steps in order. initializePaymentSplitterData normalises the entities, builds zeroed allocation
 * records and sorts balance copies into REG, LD, UNREG, LD_UNREG and ALL groups. execute walks the
 * rules, moving money from the remaining amount into the allocation records while lowering the
 * balance copies, which the groups share. getPaymentSplitData rolls the allocations up into
 * posting totals. Every step appends to one log buffer, which is put into each exception message
 * and returned with the results.
 */
package com.minozo.epwf.workflow.activities.general.postingAllocation;

import com.minozo.epwf.common.utils.MiscUtils;
import com.minozo.epwf.model.data.PaymentSplitterEntity;
import com.minozo.epwf.model.data.PaymentSplitterRule;
import com.minozo.epwf.model.data.PostingAllocationEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds all working state in instance fields that are filled once and never cleared, so one
 * instance serves one payment; running the public steps again would append duplicates to the
 * lists.
 */
public class PaymentSplitterRulesProcessor {
	
	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(PaymentSplitterRulesProcessor.class);
	
	//inputs
	private String rules;
	/**
	 * The caller's list; its entities are changed in place, because amounts are normalised and
	 * blank types are set to UNREG.
	 */
	private ArrayList<PaymentSplitterEntity> retrievedEntities = new ArrayList<PaymentSplitterEntity>();
	
	/**
	 * The original payment, kept unchanged for the final comparisons while remAmt is drawn down.
	 */
	private BigDecimal paymentAmt;
	
	/**
	 * The group lists hold the same eaAll objects as entitiesAll. Paying a balance through one
	 * group therefore lowers it in every group that contains that entity. LD and UNREG entities
	 * also appear in entitiesLdUnreg.
	 */
	private ArrayList<PaymentSplitterEntity> entitiesReg = new ArrayList<PaymentSplitterEntity>();
	private ArrayList<PaymentSplitterEntity> entitiesLd = new ArrayList<PaymentSplitterEntity>();
	private ArrayList<PaymentSplitterEntity> entitiesUnreg = new ArrayList<PaymentSplitterEntity>();
	private ArrayList<PaymentSplitterEntity> entitiesLdUnreg = new ArrayList<PaymentSplitterEntity>();
	private ArrayList<PaymentSplitterEntity> entitiesAll = new ArrayList<PaymentSplitterEntity>();
	/**
	 * Rules in the order execute applies them; earlier rules get first claim on the payment.
	 */
	private ArrayList<PaymentSplitterRule> alPsr = new ArrayList<PaymentSplitterRule>();
	/**
	 * Amount still unallocated. It starts at paymentAmt and falls as rules allocate; execute
	 * throws if it is ever negative at the start of a rule.
	 */
	private BigDecimal remAmt;
	/**
	 * Set only by getPaymentSplitData; execute uses a local variable of the same name.
	 */
	private BigDecimal verificationAmt;
	/**
	 * Every logged message is kept here so that exceptions and the output array can carry the full
	 * trace.
	 */
	private StringBuffer logBuffer;

	// outputs
	private ArrayList<PaymentSplitterEntity> entitiesAllcs = new ArrayList<PaymentSplitterEntity>();
	/**
	 * One entry per distinct billing application code, filled by updateEntityToAllocations.
	 */
	private ArrayList<PostingAllocationEntity> postingAllcs = new ArrayList<PostingAllocationEntity>();
	
	/**
	 * The same array getPaymentSplitData returns; it stays null until that method runs.
	 */
	private Object[] outputData;
	
	/**
	 * Runs the whole split. Any validation or allocation failure surfaces as an exception from the
	 * constructor, and on success getOutputData, getPostingAllcs and getEntitiesAllcs hold the
	 * results.
	 */
	public PaymentSplitterRulesProcessor(String rules, ArrayList<PaymentSplitterEntity> retrievedEntities, BigDecimal paymentAmt, String defaultBillingAppCd) throws Exception { 
		initializePaymentSplitterData(rules, retrievedEntities, paymentAmt, defaultBillingAppCd);
		execute();
		getPaymentSplitData();
	}
	
	/**
	 * Normalisation and grouping run before the validity check at the end. Entities are therefore
	 * already changed when it throws for a null or zero payment, an empty rule string or an empty
	 * entity list.
	 */
	public void initializePaymentSplitterData(String rules, ArrayList<PaymentSplitterEntity> retrievedEntities, BigDecimal paymentAmt, String defaultBillingAppCd) throws Exception {

		this.retrievedEntities = retrievedEntities;
		
		// Must be created before the first appendToLogAndPrint call, which appends to it.
		logBuffer = new StringBuffer("");
		
		this.paymentAmt = paymentAmt;
		
		// Both fields refer to the same BigDecimal. That value is immutable, so drawing remAmt
		// down later leaves paymentAmt intact.
		this.remAmt = paymentAmt;
		
		this.rules = rules;
		
		appendToLogAndPrint("Payment Amount: " + this.remAmt);
		
		appendToLogAndPrint("***Summary of Entities retrieved from XCASH and ENS***");
		
		// Separate EntityList into different sets per payment rules
		for (PaymentSplitterEntity ea : this.retrievedEntities) {
			
			// Error handling for starting data values
			if (ea.getCurrentDueAmount()==null || ea.getCurrentDueAmount().compareTo(new BigDecimal(0)) < 0) {
				
				// A null or negative balance counts as nothing owed; for example, -5.00 becomes
				// 0.00.
				ea.setCurrentDueAmount(new BigDecimal(0).setScale(2, RoundingMode.DOWN));
				
			}
			
			if (ea.getPastDueAmount()==null || ea.getPastDueAmount().compareTo(new BigDecimal(0)) < 0) {
				
				ea.setPastDueAmount(new BigDecimal(0).setScale(2, RoundingMode.DOWN));
				
			}
			
			if (ea.getPartialWriteOffAmount()==null || ea.getPartialWriteOffAmount().compareTo(new BigDecimal(0)) < 0) {
				
				ea.setPartialWriteOffAmount(new BigDecimal(0).setScale(2, RoundingMode.DOWN));
				
			}
			
			// Truncates rather than rounds, so 12.349 becomes 12.34; later sums rely on every
			// balance having two places.
			ea.setCurrentDueAmount(ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN));
			ea.setPastDueAmount(ea.getPastDueAmount().setScale(2, RoundingMode.DOWN));
			ea.setPartialWriteOffAmount(ea.getPartialWriteOffAmount().setScale(2, RoundingMode.DOWN));
			
			if (MiscUtils.isStringNullOrEmpty(ea.getEntityType())) {
					// A blank type becomes UNREG, so such entities join both the UNREG and
					// LD_UNREG groups below.
					ea.setEntityType("UNREG");
			}
			
			appendToLogAndPrint(ea);
			
			// Populate Payment Allocation data structure
			PaymentSplitterEntity eaAll = new PaymentSplitterEntity();
			
			// Working copy of the balances, which rules reduce as they pay them. Overpayment
			// starts at zero.
			eaAll.setEntityId(ea.getEntityId());
			eaAll.setEntityCode(ea.getEntityCode());
			eaAll.setEntityBillingAppCd(ea.getEntityBillingAppCd());
			eaAll.setEntityBillingAccountId(ea.getEntityBillingAccountId());
			eaAll.setEntityType(ea.getEntityType());
			eaAll.setPastDueAmount(ea.getPastDueAmount());
			eaAll.setCurrentDueAmount(ea.getCurrentDueAmount());
			eaAll.setPartialWriteOffAmount(ea.getPartialWriteOffAmount());
			eaAll.setOverPaymentAmount(monetaryZero());
			
			entitiesAll.add(eaAll);
			
			// Allocation record with the same identity fields and all amounts zero. Rules add into
			// it, and its four amounts summed across all entities are checked against the payment.
			PaymentSplitterEntity eaAllcs = new PaymentSplitterEntity();
			
			eaAllcs.setEntityId(ea.getEntityId());
			eaAllcs.setEntityCode(ea.getEntityCode());
			eaAllcs.setEntityBillingAppCd(ea.getEntityBillingAppCd());
			eaAllcs.setEntityBillingAccountId(ea.getEntityBillingAccountId());
			eaAllcs.setEntityType(ea.getEntityType());
			eaAllcs.setPastDueAmount(monetaryZero());
			eaAllcs.setCurrentDueAmount(monetaryZero());
			eaAllcs.setPartialWriteOffAmount(monetaryZero());
			eaAllcs.setOverPaymentAmount(monetaryZero());
			
			entitiesAllcs.add(eaAllcs);
			
			// Entities whose type is not REG, LD or UNREG land only in entitiesAll, so only rules
			// whose group is ALL reach them.
			if (PaymentSplitterRule.EntityGroupType.REG.toString().equals(ea.getEntityType())) {
				
				entitiesReg.add(eaAll);
				
			} else if (PaymentSplitterRule.EntityGroupType.LD.toString().equals(ea.getEntityType())) {
				
				entitiesLd.add(eaAll);
				
				entitiesLdUnreg.add(eaAll);
				
			} else if (MiscUtils.isStringNullOrEmpty(ea.getEntityType()) || PaymentSplitterRule.EntityGroupType.UNREG.toString().equals(ea.getEntityType())) {
				
				entitiesUnreg.add(eaAll);
				
				entitiesLdUnreg.add(eaAll);
				
			}
			
		}
		
		// Retrieve Payment Rules
		alPsr = PaymentSplitterRule.getRuleObjects(this.rules);

		
		appendToLogAndPrint("***Retrieved Rules***");
		
		for (PaymentSplitterRule psr : alPsr) {
			
			appendToLogAndPrint(psr);
			
		}
		
		appendToLogAndPrint("***REG Entities***");
		
		for (PaymentSplitterEntity ea : entitiesReg) {
			
			appendToLogAndPrint(ea);
			
		}
		
		appendToLogAndPrint("***LD Entities***");
		
		for (PaymentSplitterEntity ea : entitiesLd) {
			
			appendToLogAndPrint(ea);
			
		}
		
		appendToLogAndPrint("***UNREG Entities***");
		for (PaymentSplitterEntity ea : entitiesUnreg) {
			
			appendToLogAndPrint(ea);
			
		}
		
		appendToLogAndPrint("***LD_UNREG Entities***");
		for (PaymentSplitterEntity ea : entitiesLdUnreg) {
			appendToLogAndPrint(ea);
		}
		
		appendToLogAndPrint("***All Entities***");
		
		for (PaymentSplitterEntity ea : entitiesAll) {
			
			appendToLogAndPrint(ea);
			
		}
		
		appendToLogAndPrint("***Allcs Entities***");
		
		for (PaymentSplitterEntity ea : entitiesAllcs) {
			
			appendToLogAndPrint(ea);
			
		}
		
		// Checked after all logging so that the exception message carries the full summary of what
		// was received.
		if (this.paymentAmt == null || this.paymentAmt.compareTo(new BigDecimal(0)) == 0 || MiscUtils.isStringNullOrEmpty(this.rules) || this.retrievedEntities == null || this.retrievedEntities.size() == 0) {
			
			throw new Exception("Error: Invalid Data. Log: " + logBuffer);
			
		}
	
	}
	
	/**
	 * Applies each rule in turn to its entity group and balance type. When the group's balance
	 * fits in the remaining amount, every member is paid in full; otherwise an OO rule pays
	 * members in list order, and a PRA rule pays each member in proportion to its balance. OP
	 * rules place whatever remains as overpayment. Afterwards, any shortfall against the payment
	 * is added as overpayment to one entity, and any excess throws.
	 */
	public void execute() throws Exception {
		
		for (PaymentSplitterRule psr : this.alPsr) {
			
			// compareTo ignores scale, so both 0 and 0.00 stop the loop.
			if (remAmt.compareTo(new BigDecimal(0)) == 0) {
				
				break;
				
			} else if (remAmt.compareTo(new BigDecimal(0)) < 0) {
				
				throw new Exception("Error: fatal...amount overused.Log: " + logBuffer);
				
			}
			
			// Throws for an entity group type that has no list.
			ArrayList<PaymentSplitterEntity> impactedEntityGroup = this.getImpactedEntityGroup(psr.getEntityGroupType());
			
			// OP rules do not use balances; they place the remaining amount on entities as
			// overpayment.
			if (psr.getBalanceType().equals(PaymentSplitterRule.BalanceType.OP)) {
				
				// Sums everything already allocated to the group's members across all four
				// amounts, including earlier overpayment.
				BigDecimal impactedEntitiesAllcSum = this.getImpactedEntitiesAllcSum(impactedEntityGroup);
				// Overpayment is spread in proportion to the entities' allocations (PRA) or put on the first entity (ALL)
				switch (psr.getAllocationType()) {
					
					case PRA: if (impactedEntitiesAllcSum.compareTo(new BigDecimal(0)) != 0) { for (PaymentSplitterEntity ea : impactedEntityGroup) {
							// Example: prior allocations 10.00 and 30.00 with remAmt 2.00 give
							// 10*2/40 = 0.500 and 30*2/40 = 1.500. The 3-place share is cut to 2
							// places inside addAmtToEntityInList. A group with no prior allocation
							// has no proportions, so it falls through to ALL below.
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), ((((this.getEntityAllcSum(this.getAllcEntityFromSrc(ea))))).multiply(remAmt))
									.divide(impactedEntitiesAllcSum, 3, RoundingMode.DOWN).setScale(3, RoundingMode.DOWN) );
						} remAmt = this.monetaryZero(); break; }
						
					// Also reached by fall-through from PRA when the group has no prior
					// allocation. For an empty group, remAmt is left for later rules.
					case ALL: if (impactedEntityGroup.size() > 0) {
							this.addAmtToEntityInList(entitiesAllcs, impactedEntityGroup.get(0).getEntityId(), psr.getBalanceType(), remAmt );
							remAmt = this.monetaryZero();
						} break;
					
					// Any other allocation type leaves remAmt unchanged for later rules.
					default: break;
					
				}
				
				// no per-rule summary is logged for overpayment rules
				continue;
			} else {
			
				// For balance type ALL, this sums current and past due only; partial write-off is
				// not included.
				BigDecimal impactedEntitiesSum = this.getImpactedEntitiesSum(impactedEntityGroup, psr.getBalanceType());
				
				int compVal = impactedEntitiesSum.compareTo(remAmt);
				
				// The whole group fits. For example, PDB balances 30.00 and 20.00 with remAmt
				// 80.00 are paid in full, their balances drop to 0.00, and remAmt becomes 30.00.
				if (compVal <= 0) {				
					
					for (PaymentSplitterEntity ea: impactedEntityGroup) {	
					
						switch(psr.getBalanceType()) {
							case CC: this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
								ea.setCurrentDueAmount(this.monetaryZero()); break;
							case PDB: this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
								ea.setPastDueAmount(this.monetaryZero());
								break;
							// ALL records past due before current due, each in its own allocation
							// field.
							case ALL: this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.PDB, this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB) );
								ea.setPastDueAmount(this.monetaryZero());
								this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.CC, this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC) );
								ea.setCurrentDueAmount(this.monetaryZero());
								break;
							case PWO: this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
								ea.setPartialWriteOffAmount(this.monetaryZero());
								break;
							default: break;
				}	
					
				} // end of for
				
				// Subtracts the exact group total, which was truncated the same way as each
				// payment, so no cents are lost.
				remAmt = this.monetaryDiffAmt(remAmt , impactedEntitiesSum);
				
				
			} else if (PaymentSplitterRule.AllocationType.OO.equals(psr.getAllocationType())) {
				
				// OO pays members in list order. For example, remAmt 50.00 against PDB 30.00 and
				// 40.00 pays 30.00 in full, then 20.00 of the 40.00, which leaves 20.00 owed.
				switch (psr.getBalanceType()) {
				
				case PDB: for (PaymentSplitterEntity ea : impactedEntityGroup) {
						
						// equals also compares scale, so this matches only the unscaled zero
						// assigned in the branch below; that branch is the only one that exhausts
						// remAmt.
						if ( remAmt.equals( new BigDecimal(0) ) ) { break; }
						
						// The remaining amount fits within this member's balance: it pays part or
						// all of the balance and ends the walk.
						if (remAmt.compareTo(this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType())) <= 0) {
							
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), remAmt);
							// reduce entity balance
							this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), 
									this.monetaryDiffAmt(this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()), remAmt));
							
							remAmt = new BigDecimal(0);
							
						} else {
							
							// The balance is smaller than remAmt, so the member is paid in full
							// before moving on; the balance is read before being zeroed.
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
							remAmt = this.monetaryDiffAmt(remAmt, this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
							setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryZero());
							
						}
						
					} break;
				
				case CC: for (PaymentSplitterEntity ea : impactedEntityGroup) {
					
						if( remAmt.equals(new BigDecimal(0)) ) { break; }
					
						// for CC OO rule
						if ( remAmt.compareTo( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType() ) ) <= 0 ) {
							
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), remAmt);					
							this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), 
									this.monetaryDiffAmt( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()) , remAmt ) );
							remAmt = new BigDecimal(0);
							
						} else {
							
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()) );
							remAmt = this.monetaryDiffAmt(remAmt, this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()));
							setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryZero());
							
						}
						
					}	break;					

				case PWO: for (PaymentSplitterEntity ea : impactedEntityGroup) {
					
					if( remAmt.equals(new BigDecimal(0)) ) { break; }
					
					// PWO OO rule
					if (remAmt.compareTo( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType())) <= 0 ) {
						
						this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), remAmt);					
						this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), 
								this.monetaryDiffAmt( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()), remAmt ) );
						remAmt = new BigDecimal(0);
						
					} else {
						
						this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType() ));
						remAmt = this.monetaryDiffAmt( remAmt, this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()) );
						setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryZero());
						
					}
					
				} break;
				
				// ALL makes a full past-due pass over the group before the current-due pass, so
				// past due across all members is paid before any current due.
				case ALL: //Apply OO for PDB
						for (PaymentSplitterEntity ea : impactedEntityGroup) {
							
							if ( remAmt.equals(new BigDecimal(0)) ) { break; }
							
							if ( remAmt.compareTo(this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB)) <= 0 ) {
							
								this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.PDB, remAmt);						
								this.setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB, 
										this.monetaryDiffAmt(  this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB), remAmt ) );
								remAmt = new BigDecimal(0);
								
							} else {
								
								this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.PDB, 
										this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB));
								remAmt = this.monetaryDiffAmt( remAmt, this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB));
								setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB, this.monetaryZero());
								
							}
							
						} // Apply OO for CC
						// Runs only with what the past-due pass left over.
						for (PaymentSplitterEntity ea : impactedEntityGroup) {
							
							if( remAmt.equals(new BigDecimal(0)) ) { break; }
							
							if (remAmt.compareTo(this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC)) <= 0) {
								
								this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.CC, remAmt);
								// reduce entity balance
								this.setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC, 
										this.monetaryDiffAmt(this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC), remAmt));
								
								remAmt = new BigDecimal(0);
								
							} else {
								
								this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.CC, 
										this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC ));
								remAmt = this.monetaryDiffAmt( remAmt, this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC ));
								setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC, this.monetaryZero());
								
							}
							
						} break;
					
				default: break;
			
				}
				
			} else if (PaymentSplitterRule.AllocationType.PRA.equals(psr.getAllocationType())) {
				
				// PRA pays each member remAmt times its balance divided by the group sum,
				// truncated to cents. For example, remAmt 50.00 over balances 30.00 and 40.00
				// gives 21.42 and 28.57. remAmt is then set to zero, and the lost 0.01 is picked
				// up by the shortfall adjustment after the loop.
				for (PaymentSplitterEntity ea: impactedEntityGroup) {
					
					switch(psr.getBalanceType()) {
						case CC: 
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(), 
									( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) ) .setScale(2, RoundingMode.DOWN) );
							this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryAmt( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) .setScale(2, RoundingMode.DOWN)));
							break;
							
						case PDB:
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(),
									( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) ) .setScale(2, RoundingMode.DOWN) );
							this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryAmt( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) .setScale(2, RoundingMode.DOWN)));
							break;
							
						// Past due and current due each take the same remAmt over group sum ratio,
						// where the group sum is their combined total.
						case ALL: this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.PDB, 
									( ( this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) ) .setScale(2, RoundingMode.DOWN) );
						
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), PaymentSplitterRule.BalanceType.CC, 
									( ( this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC) .multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) ) .setScale(2, RoundingMode.DOWN) );							
							
							this.setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB, this.monetaryAmt( ( this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.PDB).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) .setScale(2, RoundingMode.DOWN)));
							
							this.setAmtToEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC, this.monetaryAmt( ( this.getAmtFromEntityByBalanceType(ea, PaymentSplitterRule.BalanceType.CC).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) .setScale(2, RoundingMode.DOWN)));														
							
							break;
							
						case PWO:
							this.addAmtToEntityInList(entitiesAllcs, ea.getEntityId(), psr.getBalanceType(),
									( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) ) .setScale(2, RoundingMode.DOWN) );
							this.setAmtToEntityByBalanceType(ea, psr.getBalanceType(), this.monetaryAmt( ( this.getAmtFromEntityByBalanceType(ea, psr.getBalanceType()).multiply(remAmt)).divide(impactedEntitiesSum, 2, RoundingMode.DOWN) .setScale(2, RoundingMode.DOWN)));
							break;
							
						default: break;
					}
					
				} remAmt = this.monetaryZero();
				
			}
				
			
			} // end of if else OP
// Printed after each balance rule; OP rules skip it through the continue above.
appendToLogAndPrint("***Entity Allocations Summary for Rule: " + psr + " ***");
			
			for (PaymentSplitterEntity e : entitiesAllcs) {
				
				appendToLogAndPrint(e);
				
			}
appendToLogAndPrint("***Remaining Amount: " + remAmt + "***");
				
		} // end of loop
		
		// Final verification check of amounts to be cleared fully
		BigDecimal verificationAmt = new BigDecimal(0).setScale(2);
		
		// Sums every allocated amount, including overpayment, across all entities.
		for (PaymentSplitterEntity entity : entitiesAllcs) {
			
			verificationAmt = verificationAmt.add(entity.getPastDueAmount());
			
			verificationAmt = verificationAmt.add(entity.getCurrentDueAmount());
			
			verificationAmt = verificationAmt.add(entity.getPartialWriteOffAmount());
			
			verificationAmt = verificationAmt.add(entity.getOverPaymentAmount());
			
		}
appendToLogAndPrint("***Verification Amount after all rules applied (including OP if any): " + verificationAmt + "***");
		
		int compInt = 0;
		// Both sides are scaled by 100, so the comparison works in cents; the ordering is the same
		// as comparing the amounts directly.
		compInt = (verificationAmt.multiply(new BigDecimal(100).setScale(2))).compareTo(paymentAmt.multiply(new BigDecimal(100).setScale(2)));
		
		// Rounding left part of the payment unallocated: put the difference on one entity as overpayment
		if (compInt < 0) {
			// Any unallocated remainder lands here, not only truncation pennies. For example, a
			// 100.00 payment against 80.00 of total balances with no OP rule leaves 20.00 to
			// adjust.
			PaymentSplitterEntity oddPnAdjEntity = null;
			if (this.entitiesReg != null && this.entitiesReg.size() > 0) {
					
				// The first REG entity is preferred, then the first UNREG one; a payment reaching
				// only LD or other types gets no adjustment.
				oddPnAdjEntity = this.entitiesReg.get(0);
appendToLogAndPrint("needs adjustment to the first regulated entity from the list...");
			} else if (this.entitiesUnreg != null && this.entitiesUnreg.size() > 0) {
					
				oddPnAdjEntity = this.entitiesUnreg.get(0);
appendToLogAndPrint("needs adjustment to the first unregulated entity from the list...");
			}
			
			if (oddPnAdjEntity != null) {			
appendToLogAndPrint("found one entity for odd penny adjustment...");
				
				// The adjustment goes on the allocation record, not on the balance copy.
				PaymentSplitterEntity ea = this.getAllcEntityFromSrc(oddPnAdjEntity);
				
				// For example, payment 100.00 and verification 99.99 give (10000.0000 - 9999.0000)
				// / 100 = 0.01, which is added to the overpayment.
				ea.setOverPaymentAmount(
						ea.getOverPaymentAmount().add(( ((paymentAmt.multiply(new BigDecimal(100).setScale(2))).subtract((verificationAmt.multiply(new BigDecimal(100).setScale(2))))).divide(new BigDecimal(100))))
						.setScale(2));
				
appendToLogAndPrint(ea);
			} else {
appendToLogAndPrint("no entity found for odd penny adjustment... may result in allocation mismatch...");
			}
		} else if (compInt > 0) {

			// More was allocated than was paid.
			throw new Exception("Fatal: Amount Allocation exceeded. Log: " + logBuffer);
			
		}
		
appendToLogAndPrint("***Summary of Entity Allocations***");	
			for (PaymentSplitterEntity e :  entitiesAllcs) {
			
				appendToLogAndPrint(e);
				
			}
			
	
	}
	
	/**
	 * Returns the log buffer, the posting totals per billing application code and the allocation
	 * records, in that order. Totals are added into postingAllcs on each call, so the
	 * constructor's single call is what yields correct per-code totals.
	 */
	public  Object[] getPaymentSplitData() throws Exception {
		
		Object[] objArr = new Object[3];
		
		// Final verification check of amounts to be cleared fully
		verificationAmt = new BigDecimal(0.0).setScale(2);
		
		for (PaymentSplitterEntity entity : entitiesAllcs) {
			
			// Folds this entity's allocation into the posting entry for its billing application
			// code.
			this.updateEntityToAllocations(entity);
			
			verificationAmt = verificationAmt.add(entity.getPastDueAmount());
			
			verificationAmt = verificationAmt.add(entity.getCurrentDueAmount());
			
			verificationAmt = verificationAmt.add(entity.getPartialWriteOffAmount());
			
			verificationAmt = verificationAmt.add(entity.getOverPaymentAmount());
			
		}

appendToLogAndPrint("***Verification Amount after all rules processing: " + verificationAmt + "***");
		
		int compInt = 0;
		compInt = (verificationAmt.multiply(new BigDecimal(100).setScale(2))).compareTo(paymentAmt.multiply(new BigDecimal(100).setScale(2)));
		
		// Only over-allocation throws here; a shortfall was already adjusted or logged in execute.
		if (compInt > 0) {
			
			throw new Exception("Fatal: Amount Allocation exceeded. Log: " + logBuffer);
			
		}

appendToLogAndPrint("***Posting Allocations Summary***");	
		for (PostingAllocationEntity pa : postingAllcs) {
			
			// setScale with no rounding mode throws ArithmeticException if digits would be lost;
			// the amounts summed here were kept at two places upstream.
			pa.setTotalAmt(pa.getTotalAmt().setScale(2));
			
appendToLogAndPrint(pa);
			
		}
		
		// Callers read the results by these positions: log, posting totals, then allocation
		// records.
		objArr[0] = logBuffer; objArr[1] = this.postingAllcs; objArr[2] = this.entitiesAllcs; this.outputData = objArr;
		
		
		return objArr;
		
	}
	

	
	/**
	 * Groups by billing application code alone. For example, two entities with code X and totals
	 * 30.00 and 20.00 give one entry of 50.00, which keeps the billing account id of the first
	 * entity seen.
	 */
	public void updateEntityToAllocations(PaymentSplitterEntity entity) {
		
		boolean allcFnd = false;
		
		for (PostingAllocationEntity pa: postingAllcs) {
			
			if (entity.getEntityBillingAppCd().toString().equals(pa.getBillingAppCd())) {
				
				allcFnd = true;
				
				// Entries created below always start with a total, so this branch covers only
				// entries supplied through setPostingAllcs.
				if (pa.getTotalAmt() == null) {
					
					pa.setTotalAmt(entity.getPastDueAmount().add(entity.getCurrentDueAmount().add(entity.getPartialWriteOffAmount()).add(entity.getOverPaymentAmount())).setScale(2));
					
				} else {
					
					pa.setTotalAmt(pa.getTotalAmt().setScale(2).add(entity.getPastDueAmount().add(entity.getCurrentDueAmount().add(entity.getPartialWriteOffAmount()).add(entity.getOverPaymentAmount())).setScale(2)));
					
				}
				
			}
			
		}
		
		// Creates the first entry for this code, totalling all four allocated amounts.
		if (!allcFnd) {
			
			PostingAllocationEntity pa = new PostingAllocationEntity();
			
			pa.setBillingAppAcctId(entity.getEntityBillingAccountId());
			pa.setBillingAppCd(entity.getEntityBillingAppCd().toString());
			pa.setTotalAmt(entity.
					getPastDueAmount().add(entity.getCurrentDueAmount().add(entity.getPartialWriteOffAmount()).add(entity.getOverPaymentAmount())).setScale(2));
			
			this.postingAllcs.add(pa);
			
		}
		
	}
	
	
	/**
	 * Balance type ALL returns null, so callers split ALL into PDB and CC before asking.
	 */
	public BigDecimal getAmtFromEntityByBalanceType(PaymentSplitterEntity ea, PaymentSplitterRule.BalanceType bt) {
		
		switch (bt) {
		
		case CC: return ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN);
		case PDB: return ea.getPastDueAmount().setScale(2, RoundingMode.DOWN);
		case PWO: return ea.getPartialWriteOffAmount().setScale(2, RoundingMode.DOWN);
		case OP: return ea.getOverPaymentAmount().setScale(2, RoundingMode.DOWN);
		default: return null;
		
		}
		
	}
	
	/**
	 * Balance type ALL is ignored, so callers set PDB and CC separately.
	 */
	public void setAmtToEntityByBalanceType(PaymentSplitterEntity ea, PaymentSplitterRule.BalanceType bt, BigDecimal amount) {
		
		switch (bt) {
		
		case CC: ea.setCurrentDueAmount(amount); break;
		case PDB: ea.setPastDueAmount(amount); break;
		case PWO: ea.setPartialWriteOffAmount(amount); break;
		case OP: ea.setOverPaymentAmount(amount); break;
		default: break;
		
		}
		
	}
	
	/**
	 * Adds to the first entity whose id matches, truncating both sides to two places; a 3-place OP
	 * share such as 0.505 adds 0.50. An id that is not found, or balance type ALL, changes
	 * nothing.
	 */
	public void addAmtToEntityInList(ArrayList<PaymentSplitterEntity> entitiesList, long targetEntityId, PaymentSplitterRule.BalanceType bt, BigDecimal amount) {
		
		for (PaymentSplitterEntity ea : entitiesList) {
			
			if (new Long(ea.getEntityId()).equals(targetEntityId)) {
				
				switch (bt) {
				
				case CC: ea.setCurrentDueAmount(this.monetarySumAmt(ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN), amount.setScale(2, RoundingMode.DOWN))); break;
				case PDB: ea.setPastDueAmount(this.monetarySumAmt(ea.getPastDueAmount().setScale(2, RoundingMode.DOWN), amount.setScale(2, RoundingMode.DOWN))); break;
				case PWO: ea.setPartialWriteOffAmount(this.monetarySumAmt(ea.getPartialWriteOffAmount().setScale(2, RoundingMode.DOWN), amount.setScale(2, RoundingMode.DOWN))); break;
				case OP: ea.setOverPaymentAmount(this.monetarySumAmt(ea.getOverPaymentAmount().setScale(2, RoundingMode.DOWN), amount.setScale(2, RoundingMode.DOWN))); break;
				default: break;
				
				}
				
				break;
				
			}
			
		}
		
	}

	/**
	 * RoundingMode.DOWN truncates toward zero, so 1.239 becomes 1.23 and -1.239 becomes -1.23; the
	 * other helpers below truncate the same way.
	 */
	public BigDecimal monetaryAmt(BigDecimal money) {
		
		return money.setScale(2, RoundingMode.DOWN);
		
	}
	
	/**
	 * The sum is truncated after adding, so adding two-place amounts loses nothing.
	 */
	public BigDecimal monetarySumAmt(BigDecimal money1, BigDecimal money2) {
		
		return money1.add(money2).setScale(2, RoundingMode.DOWN); 
		
	}
	
	/**
	 * Used to draw down remAmt and balances; a negative result is kept, not clamped.
	 */
	public BigDecimal monetaryDiffAmt(BigDecimal money1, BigDecimal money2) {
		
		return money1.subtract(money2).setScale(2, RoundingMode.DOWN); 
		
	}
	
	/**
	 * A two-place zero, so amounts built from it print as 0.00.
	 */
	public BigDecimal monetaryZero() {
		
		return new BigDecimal(0).setScale(2, RoundingMode.DOWN);
		
	}
	
	/**
	 * Returns the live lists, not copies; rules reduce balances through them.
	 */
	public ArrayList<PaymentSplitterEntity> getImpactedEntityGroup(PaymentSplitterRule.EntityGroupType egt) throws Exception {
		
		switch(egt) {
		
		case REG: return this.entitiesReg;
		case LD: return this.entitiesLd;
		case UNREG: return this.entitiesUnreg;
		case LD_UNREG: return this.entitiesLdUnreg;
		case ALL: return this.entitiesAll;
		default: throw new Exception("Invalid Entity Type in rule. Log: " + logBuffer);
			
		}
		
	}

	
	/**
	 * The group total that decides between full payment and OO or PRA splitting. For ALL it is
	 * current due plus past due, which matches the two balances the ALL branches pay.
	 */
	public BigDecimal getImpactedEntitiesSum(ArrayList<PaymentSplitterEntity> impactedEntitiesGroup, PaymentSplitterRule.BalanceType bt) {
		
		BigDecimal sum = new BigDecimal(0);
		sum.setScale(2, RoundingMode.DOWN);
		
		for (PaymentSplitterEntity ea : impactedEntitiesGroup) {
			
			switch (bt) {
				
			case CC: if (ea.getCurrentDueAmount()!=null && ea.getCurrentDueAmount()!=null) { sum = sum.add(ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN)); } break;
			case PDB: if (ea.getPastDueAmount()!=null && ea.getPastDueAmount()!=null) { sum = sum.add(ea.getPastDueAmount().setScale(2, RoundingMode.DOWN)); } break;
			case PWO: if (ea.getPartialWriteOffAmount()!=null && ea.getPartialWriteOffAmount()!=null) { sum = sum.add(ea.getPartialWriteOffAmount().setScale(2, RoundingMode.DOWN)); } break;
			case ALL: if (ea.getCurrentDueAmount()!=null && ea.getCurrentDueAmount()!=null) { sum = sum.add(ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN)); }

					  if (ea.getPastDueAmount()!=null && ea.getPastDueAmount()!=null) { sum = sum.add(ea.getPastDueAmount().setScale(2, RoundingMode.DOWN)); } break;
			default: break;
				
			}
			
		}
		
		return sum;
		
	}
	
	/**
	 * Looks up each member's allocation record by id. Every member came from the input list, so
	 * each has a record.
	 */
	public BigDecimal getImpactedEntitiesAllcSum(ArrayList<PaymentSplitterEntity> impactedEntitiesGroup) {
		
		BigDecimal sum = new BigDecimal(0);
		sum.setScale(2, RoundingMode.DOWN);
		
		for (PaymentSplitterEntity ea : impactedEntitiesGroup) {
			
			sum = sum.add(this.getEntityAllcSum(this.getAllcEntityFromSrc(ea)));
			
		}
		
		return sum;
	
	}
	
	/**
	 * Sums all four amounts; null amounts are skipped.
	 */
	public BigDecimal getEntityAllcSum(PaymentSplitterEntity ea) {

		BigDecimal sum = new BigDecimal(0);
		
		if (ea.getCurrentDueAmount()!=null && ea.getCurrentDueAmount()!=null) { sum = sum.add(ea.getCurrentDueAmount().setScale(2, RoundingMode.DOWN)); }
		if (ea.getPastDueAmount()!=null && ea.getPastDueAmount()!=null) { sum = sum.add(ea.getPastDueAmount().setScale(2, RoundingMode.DOWN)); }
		if (ea.getPartialWriteOffAmount()!=null && ea.getPartialWriteOffAmount()!=null) { sum = sum.add(ea.getPartialWriteOffAmount().setScale(2, RoundingMode.DOWN)); }
		if (ea.getOverPaymentAmount()!=null && ea.getOverPaymentAmount()!=null) { sum = sum.add(ea.getOverPaymentAmount().setScale(2, RoundingMode.DOWN)); }
		
		return sum;

	}
	
	/**
	 * Matches by id with ==, returning the first match or null when absent.
	 */
	public PaymentSplitterEntity getAllcEntityFromSrc(PaymentSplitterEntity sourceEa) {
		
		for (PaymentSplitterEntity entity : this.entitiesAllcs) {
			
			if (entity.getEntityId() == sourceEa.getEntityId()) {
				
				return entity;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Each message goes on its own line in the buffer and is also logged at info level.
	 */
	public void appendToLogAndPrint(Object logText) {
		
		logBuffer.append("\n");
		logBuffer.append(logText.toString());
		logger.info(logText);
		
	}

	public ArrayList<PostingAllocationEntity> getPostingAllcs() {
		return postingAllcs;
	}

	/**
	 * updateEntityToAllocations adds into whatever list is set here.
	 */
	public void setPostingAllcs(ArrayList<PostingAllocationEntity> postingAllcs) {
		this.postingAllcs = postingAllcs;
	}

	public ArrayList<PaymentSplitterEntity> getEntitiesAllcs() {
		return entitiesAllcs;
	}

	public void setEntitiesAllcs(ArrayList<PaymentSplitterEntity> entitiesAllcs) {
		this.entitiesAllcs = entitiesAllcs;
	}

	/**
	 * Set by getPaymentSplitData, which the constructor has already run.
	 */
	public Object[] getOutputData() {
		return outputData;
	}

	public void setOutputData(Object[] outputData) {
		this.outputData = outputData;
	}
		
}
