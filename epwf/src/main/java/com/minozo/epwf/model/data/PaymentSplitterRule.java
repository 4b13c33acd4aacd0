/*
 * Parses text rules that steer payment splitting. Each rule has the form group-balance-allocation,
 * for example "REG-CC-OO", and is held as three enums. getRuleObjects takes a semicolon-separated
 * list of such rules and returns them in the order written.
 */
package com.minozo.epwf.model.data;

import java.util.ArrayList;

public class PaymentSplitterRule {
	
	private EntityGroupType entityGroupType;
	private BalanceType balanceType;
	private AllocationType allocationType;
	
	public enum EntityGroupType {
		REG, LD, UNREG, LD_UNREG, ALL;
	}
	
	public enum BalanceType {
		CC, PDB, ALL, PWO, OP;
	}
	
	public enum AllocationType {
		OO, PRA, ALL;
	}
	
	/**
	 * Needs at least three dash-separated parts; parts beyond the third are ignored. With fewer
	 * parts it throws ArrayIndexOutOfBoundsException. valueOf is case-sensitive and does not trim,
	 * so "reg" or " REG" throws IllegalArgumentException.
	 */
	public PaymentSplitterRule(String rule) {
		String[] ruleInfo = rule.split("-");
		setEntityGroupType(EntityGroupType.valueOf(ruleInfo[0]));
		setBalanceType(BalanceType.valueOf(ruleInfo[1]));
		// Accepts the digits "00" as an alias for the letters "OO", so "LD-PDB-00" parses to LD,
		// PDB, OO.
		if(ruleInfo[2].equals("00")){
			ruleInfo[2] = "OO";
		}
		setAllocationType(AllocationType.valueOf(ruleInfo[2]));
	}
	
	/**
	 * "REG-CC-OO;LD-PDB-PRA" yields two rules in that order. String.split drops trailing empty
	 * pieces, so a trailing ";" is harmless. An empty string still yields one empty piece, and
	 * that fails in valueOf.
	 */
	public static ArrayList<PaymentSplitterRule> getRuleObjects(String rules) {
		ArrayList<PaymentSplitterRule> rulesList = new ArrayList<PaymentSplitterRule>();
		String[] rulesArr = rules.split(";");
		for(String rule : rulesArr) {
			rulesList.add(new PaymentSplitterRule(rule));
		}
		return rulesList;
	}
	
	public EntityGroupType getEntityGroupType() {
		return entityGroupType;
	}
	public void setEntityGroupType(EntityGroupType entityGroupType) {
		this.entityGroupType = entityGroupType;
	}
	public BalanceType getBalanceType() {
		return balanceType;
	}
	public void setBalanceType(BalanceType balanceType) {
		this.balanceType = balanceType;
	}
	public AllocationType getAllocationType() {
		return allocationType;
	}
	public void setAllocationType(AllocationType allocationType) {
		this.allocationType = allocationType;
	}
	
	@Override
	public String toString() {
		StringBuilder strBldr = new StringBuilder();
		strBldr.append("Allocation Type: " ).append(this.getAllocationType()).append("; ")
		.append("Balance Type:" ).append(this.getBalanceType()).append("; ")
		.append("Entity Group Type:" ).append(this.getEntityGroupType());
		return strBldr.toString();
	}
	
	
}
