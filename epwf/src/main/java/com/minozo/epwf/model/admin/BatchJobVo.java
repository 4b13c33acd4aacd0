/*
 * Holds one batch job's name, display name, class name and a map of its parameters, each described
 * by a BatchParamsVo. All fields start null, and the setters store values without checks. toString
 * renders the job with each parameter on its own line.
 */
package com.minozo.epwf.model.admin;

import java.io.Serializable;
import java.util.Map;

public class  BatchJobVo  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String batchJobName;
	private String displayName;
	private String className;
	
	/**
	 * Keyed by String; toString prints only the values, not the keys, in the map's own iteration
	 * order.
	 */
	private Map<String,BatchParamsVo> parameterMap;

	public String getBatchJobName() {
		return batchJobName;
	}

	public void setBatchJobName(String batchJobName) {
		this.batchJobName = batchJobName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Map<String, BatchParamsVo> getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(Map<String, BatchParamsVo> parameterMap) {
		this.parameterMap = parameterMap;
	}

	@Override
	public String toString() {
		if( parameterMap != null ) {
			String output = "";
			// An empty map yields "parameterMap []", while a null map takes the else branch
			// instead.
			for( String param : parameterMap.keySet() ) {
				output += "\n";
				output += parameterMap.get(param).toString();
			}
			return "BatchJobVo --- BatchJobName :[" + batchJobName + "], displayName:[" + displayName + "], className:[" + className 
			+ "], parameterMap [" + output + "]";
		} else {
			return "BatchJobVo --- BatchJobName :[" + batchJobName + "], displayName:[" + displayName + "], className:[" + className 
			+ "], parameterMap is null";
		}
	}

}
