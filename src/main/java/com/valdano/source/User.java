/*
 * Holds one member's profile as strings plus a selection flag, with package-private accessors. No
 * String getter returns null. Count and flag fields read as "0" when null or empty, and text
 * fields read as "" when null, so callers can test length() or parse numbers without null checks.
 * getName joins the first and last names.
 */
package com.valdano.source;

final class User {
	private String _id;
	private String _fname;
	private String _lname;
	private String _email;
	private String _userProfilePic;
	private String _memberJoinDate;
	private String _enableCount;
	/**
	 * These count and flag fields are stored as strings, and their getters default them to "0".
	 */
	private String _enableNotification;
	private String _enableCountNotification;
	private String _simranCount;
	private String _mobile;
	private String _showProfilePic;
	private String _facebookAccountKitId;
	private String _groupCount;
	/**
	 * Plain boolean with Java's default of false, set apart from the string fields.
	 */
	private boolean _isSelected;

	String getGroupCount() {
		// SplashScreen passes this to Integer.parseInt, and the "0" default keeps a missing value
		// parseable.
		return (_groupCount == null || _groupCount.length() == 0) ? "0" : _groupCount;
	}

	void setGroupCount(String _groupCount) {
		this._groupCount = _groupCount;
	}

	String getFacebookAccountKitId() {
		// Text getters replace only null with ""; an empty stored string is returned as is, unlike
		// the "0"-defaulting fields, which also replace empty.
		return _facebookAccountKitId == null ? "" : _facebookAccountKitId;
	}

	void setFacebookAccountKitId(String _facebookAccountKitId) {
		this._facebookAccountKitId = _facebookAccountKitId;
	}

	String getShowProfilePic() {
		return (_showProfilePic == null || _showProfilePic.length() == 0) ? "0" : _showProfilePic;
	}

	void setShowProfilePic(String _showProfilePic) {
		this._showProfilePic = _showProfilePic;
	}

	String getEnableCountNotification() {
		return (_enableCountNotification == null || _enableCountNotification.length() == 0) ? "0"
				: _enableCountNotification;
	}

	void setEnableCountNotification(String _enableCountNotification) {
		this._enableCountNotification = _enableCountNotification;
	}

	String getEnableNotification() {
		return (_enableNotification == null || _enableNotification.length() == 0) ? "0" : _enableNotification;
	}

	void setEnableNotification(String _enableNotification) {
		this._enableNotification = _enableNotification;
	}

	String getEnableCount() {
		return (_enableCount == null || _enableCount.length() == 0) ? "0" : _enableCount;
	}

	void setEnableCount(String _enableCount) {
		this._enableCount = _enableCount;
	}

	boolean isSelected() {
		return _isSelected;
	}

	void setSelected(boolean _isSelected) {
		this._isSelected = _isSelected;
	}

	String getMemberJoinDate() {
		return _memberJoinDate == null ? "" : _memberJoinDate;
	}

	void setMemberJoinDate(String _memberJoinDate) {
		this._memberJoinDate = _memberJoinDate;
	}

	String getSimranCount() {
		return (_simranCount == null || _simranCount.length() == 0) ? "0" : _simranCount;
	}

	void setSimranCount(String _simranCount) {
		this._simranCount = _simranCount;
	}

	String getMobileNumber() {
		// Backed by the field _mobile, although the getter and setter use the MobileNumber name.
		return _mobile == null ? "" : _mobile;
	}

	void setMobileNumber(String _mobileNumber) {
		this._mobile = _mobileNumber;
	}

	String getUserProfilePic() {
		// SliderMenuManager.setInfo relies on this never being null to choose between the remote
		// picture and the avatar.
		return _userProfilePic == null ? "" : _userProfilePic;
	}

	void setUserProfilePic(String _profilePic) {
		this._userProfilePic = _profilePic;
	}

	void setId(String _id) {
		this._id = _id;
	}

	/**
	 * A null id reads as ""; SplashScreen passes this value to Utilties.updateNoticationToken.
	 */
	String getId() {
		return _id == null ? "" : _id;
	}

	void setEmail(String _email) {
		this._email = _email;
	}

	String getEmail() {
		return _email == null ? "" : _email;
	}

	void setLastName(String _lname) {
		this._lname = _lname;
	}

	String getLastName() {
		return _lname == null ? "" : _lname;
	}

	void setFirstName(String _fname) {
		this._fname = _fname;
	}

	String getFirstName() {
		return _fname == null ? "" : _fname;
	}

	String getName() {
		// The last name is appended with a space only when non-empty. First "X" and last null give
		// "X"; first null and last "Y" give " Y", with a leading space.
		String name = _fname == null ? "" : _fname;
		if (_lname != null && _lname.length() > 0) {
			name += " " + _lname;
		}
		return name;
	}
}
