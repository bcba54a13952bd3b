/*
 * Holds a UserData reference and a nullable Boolean isDriverModel flag, which has a getter and
 * setter.
 */
package com.dalvebex.object;

import com.dalvebex.data.UserData;

public class UserObject {

	private UserData data;
	private Boolean isDriverModel;

	public Boolean getIsDriverModel() {
		return isDriverModel;
	}

	public void setIsDriverModel(Boolean isDriverModel) {
		this.isDriverModel = isDriverModel;
	}

}
