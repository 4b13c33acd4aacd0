// Stand-in for the SOAP client of the prepaid account service (PPP): the GetAccountDetailsRequest bean.
package account.prepay.ctl.com.XMLSchema;

public class GetAccountDetailsRequest implements java.io.Serializable {

	private String searchCriteria;
	private String valueValue;

	public String getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public String getValue() {
		return valueValue;
	}

	public void setValue(String valueValue) {
		this.valueValue = valueValue;
	}
}
