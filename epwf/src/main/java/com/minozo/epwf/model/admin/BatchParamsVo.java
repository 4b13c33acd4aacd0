/*
 * Describes one batch job parameter: its name, a sorted list of allowed values, the chosen value
 * and how it is shown in HTML. Several choices passed to setSelectedParamValuesList are also
 * folded into the single comma-joined selectedParamValue.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class BatchParamsVo  implements Serializable {

	private static final long serialVersionUID = 1L;
	private String paramName;
	private List<String> possibleValues;
	private String selectedParamValue;
	
	/**
	 * HTML display type of the parameter, "DropDown" by default
	 */
	private String htmlDisplayType = "DropDown";
	private List<String> selectedParamValuesList;
	
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public List<String> getPossibleValues() {
		return possibleValues;
	}
	public void setPossibleValues(List<String> possibleValues) {
		// Sorts the caller's list in place by natural String order before keeping it, so the list
		// must be non-null and the caller sees the new order too.
		Collections.sort(possibleValues);
		this.possibleValues = possibleValues;
	}
	public String getSelectedParamValue() {
		return selectedParamValue;
	}
	public void setSelectedParamValue(String selectedParamValue) {
		this.selectedParamValue = selectedParamValue;
	}
	public String getHtmlDisplayType() {
		return htmlDisplayType;
	}
	public void setHtmlDisplayType(String htmlDisplayType) {
		this.htmlDisplayType = htmlDisplayType;
	}
	public List<String> getSelectedParamValuesList() {
		return selectedParamValuesList;
	}
	public void setSelectedParamValuesList(List<String> selectedParamValuesList) {
		this.selectedParamValuesList = selectedParamValuesList;
		String singleParam = "";
		// Puts commas only between items, e.g. ["B","A","C"] becomes "B,A,C" and an empty list
		// gives ""; the result overwrites any earlier selectedParamValue.
		for(int i=0; i< selectedParamValuesList.size(); i++){
			singleParam = singleParam + selectedParamValuesList.get(i);
			if(i+1 < selectedParamValuesList.size())
				singleParam = singleParam + ",";
		}//for
		this.selectedParamValue = singleParam;
	}
	
	@Override
	public String toString() {
		return "               BatchParamsVo --- paramName :[" + paramName + "]," +
				" selectedParamValue :[" + selectedParamValue + "]," +
				" htmlDisplayType :[" + htmlDisplayType + "], " +
				"possibleValues :" + possibleValues;
	}

	
}
