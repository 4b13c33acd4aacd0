// Stand-in for the SOAP client of the order system's product update service (OES): the ARTISRequestHeader bean.
package com.minozo.www.XMLSchema.BIM;

public class ARTISRequestHeader implements java.io.Serializable {

	private String artisCorrelationId;
	private boolean hierarchyCalloutFlag;

	public String getARTISCorrelationId() {
		return artisCorrelationId;
	}

	public void setARTISCorrelationId(String artisCorrelationId) {
		this.artisCorrelationId = artisCorrelationId;
	}

	public boolean getHierarchyCalloutFlag() {
		return hierarchyCalloutFlag;
	}

	public void setHierarchyCalloutFlag(boolean hierarchyCalloutFlag) {
		this.hierarchyCalloutFlag = hierarchyCalloutFlag;
	}
}
