/*
 * Holds a label, a rank and an enabled flag behind plain accessors, starting as an empty label,
 * rank 0 and disabled until setters change them.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

public class Option extends BaseDataInfo {

	private String label;
	private Integer rank;
	private boolean enabled;
	
	public Option() {
		label = "";
		rank = 0;
		enabled = false;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Integer getRank() {
		return rank;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
