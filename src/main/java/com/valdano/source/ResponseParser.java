/*
 * Turns JSON response strings from the server into model objects (WebMenu, Group, GroupRequest,
 * User) and offers two string-replacement helpers. Most parsers build a new Vector, read a "data"
 * array or nested object, and fill one model per element. Required keys are read with getString,
 * so a missing key throws; the outer catch logs it, and the caller gets only the elements parsed
 * before the failure. Two methods append into a caller-supplied list instead, and one fills a
 * caller-supplied Group. Each parser resets the shared static nPreviousIndex, which parseTag sets.
 */
package com.valdano.source;

import android.content.Context;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

final class ResponseParser {
	/**
	 * Position of the last end tag found by parseTag when it was given a non-zero start; it is
	 * static, so every call in the process shares it.
	 */
	private static int nPreviousIndex = 0;
	
	/**
	 * Expects the response to be a bare JSON array of objects with title and link; wrapping it as
	 * {"data": ...} lets it be read with getJSONArray. Menus get ids "1", "2", ... in array order.
	 * A malformed element stops the loop, leaving earlier menus in the returned vector.
	 */
	final static Vector<WebMenu> parseWebMenuList(String responseStr) {
		nPreviousIndex = 0;
		Vector<WebMenu> listStore = new Vector<WebMenu>();
		try {
			int index = 0;
			responseStr = "{\"data\":" + responseStr + "}";
			JSONObject jsonObj = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    WebMenu menu= new WebMenu();
			    //set params to menu object
			    menu.set_id("" + (++index));
			    menu.set_title(object.getString("title"));
			    menu.set_link(object.getString("link"));
			    
			    //add menu object into vector object
			    listStore.addElement(menu);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseWebMenuList");
		}
		
		return listStore;
	}
	
	/**
	 * Fills the given group in place from data.group_detail. Both levels are read with getString
	 * and parsed again, which accepts either a nested object or a JSON-encoded string.
	 * group_description is optional and every other key is required. A missing key returns early,
	 * leaving the fields set so far and skipping the admin check below.
	 */
	final static void parseGroupDetail(String responseStr, Group group) {
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
			JSONObject groupObj = new JSONObject(dataObj.getString("group_detail"));
			
			//set params to group object
			group.setName(groupObj.getString("group_name"));
			if(groupObj.has("group_description"))
				group.setDescription(groupObj.getString("group_description"));
			group.setSimranCount(groupObj.getString("total_count"));
			group.setMemberCount(groupObj.getString("total_members"));
			group.setImageUrl(groupObj.getString("image"));
			group.setCreateDate(groupObj.getString("created_date"));
			group.setCreateBy(groupObj.getString("created_by"));
			group.setGroupType(groupObj.getString("group_type"));
			// joined arrives as a number, so it is read with getInt and stored as its decimal
			// string; for example, 0 becomes "0".
			group.setJoined("" + groupObj.getInt("joined"));
			group.setAdminId(groupObj.getString("user_id"));
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseGroupDetail");
			return;
		}
		
		// When the logged-in user's id matches the group's user_id, ignoring case, the user is
		// marked as both admin and member. Any failure here, such as no logged-in user, is ignored
		// and leaves the flags as parsed.
		try {
			if(Constants._loggedUser.getId().equalsIgnoreCase(group.getAdminId())) {
				group.setAdmin("1");
				group.setJoined("1");
			}
		}
		catch(Exception ex) {
		}
	}
	
	/**
	 * Reads data.members. The image key is optional per member, and its absence does not stop the
	 * loop, unlike the other three keys.
	 */
	final static Vector<User> parseGroupMemberList(String responseStr) {
		Vector<User> listStore = new Vector<User>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
			JSONArray jsonArray = dataObj.getJSONArray("members");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    User storeObj = new User();
			    storeObj.setId(object.getString("user_id"));
			    storeObj.setFirstName(object.getString("user_name"));
			    storeObj.setSimranCount(object.getString("total_simran"));
			    try{
			    	storeObj.setUserProfilePic(object.getString("image"));
			    }
			    catch(Exception ex) {
			    }
			    
			    //add user object into vector object
			    listStore.addElement(storeObj);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseGroupMemberList");
		}
		
		return listStore;
	}
	
	/**
	 * Each returned Group carries only its group_id; no other field of the elements is read.
	 */
	final static Vector<Group> parseCreateGroupData(String responseStr) {
		Vector<Group> listStore = new Vector<Group>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    Group group = new Group();
			    group.setId(object.getString("group_id"));
			    //add group object into vector object
			    listStore.addElement(group);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseCreateGroupData");
		}
		
		return listStore;
	}
	
	/**
	 * Appends to the caller's list rather than replacing it, so earlier contents stay. On a parse
	 * failure, the users added before it remain too. All seven keys are required.
	 */
	final static void parseAppUserList(String responseStr, List<User> listStore) {
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    User storeObj = new User();
			    storeObj.setId(object.getString("user_id"));
			    storeObj.setFirstName(object.getString("first_name"));
			    storeObj.setLastName(object.getString("last_name"));
			    storeObj.setEmail(object.getString("email"));
			    storeObj.setUserProfilePic(object.getString("profile_pic"));
			    storeObj.setSimranCount(object.getString("simran_count"));
			    storeObj.setShowProfilePic(object.getString("show_profile_pic"));
			    
			    //add user object into list
			    listStore.add(storeObj);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseAppUserList");
		}
	}
	
	/**
	 * Appends to listStore only the entries whose value is 0. Each is named after a matching phone
	 * contact or, with no match, after the number itself. The device contacts are loaded once into
	 * Utilties.phoneContactStore and reused while that store is non-empty.
	 */
	static void parseMyUserContactList(Context context, String responseStr, List<User> listStore) {
		nPreviousIndex = 0;
		if(Utilties.phoneContactStore.isEmpty())
			Utilties.phoneContactStore = Utilties.getPhoneContacts(context);
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    User storeObj = new User();
			    // Entries with any other value are skipped and never reach the list.
			    int exist = object.getInt("value");
			    if(exist == 0) {
				    String mobileNo = object.getString("mobile_number");
				    PhoneContact phContact = getPhoneContact(Utilties.phoneContactStore, mobileNo);
				    if(phContact != null) {
				    	storeObj.setFirstName(phContact.getName());
				    	
				    }
				    else {
				    	storeObj.setFirstName(mobileNo);
				    }
				    storeObj.setMobileNumber(mobileNo);
				    //add user object into list
				    listStore.add(storeObj);
			    }
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseMyUserContactList");
		}
	}
	
	/**
	 * Returns the first contact whose stored number contains mobileNo anywhere, so "5551234"
	 * matches a stored "+1 5551234". A number formatted differently, such as "555-1234", does not
	 * match. Returns null when nothing matches.
	 */
	private static PhoneContact getPhoneContact(Vector<PhoneContact> phoneContactStore, String mobileNo) {
		for(int i=0; i < phoneContactStore.size(); i++) {
			PhoneContact pc = phoneContactStore.elementAt(i);
			if(pc.getPhoneNumber().indexOf(mobileNo) >= 0) {
				return pc;
			}
		}
		return null;
	}
	
	/**
	 * Requires all six keys per group. The member count key here is total_member, while the detail
	 * response uses total_members.
	 */
	final static Vector<Group> parseMyJoinedGroupList(String responseStr) {
		Vector<Group> listStore = new Vector<Group>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    Group group = new Group();
			    //set params to group object
			    group.setId(object.getString("group_id"));
			    group.setName(object.getString("group_name"));
			    group.setCreateDate(object.getString("created_date"));
			    group.setSimranCount(object.getString("total_count"));
			    group.setMemberCount(object.getString("total_member"));
			    group.setImageUrl(object.getString("image"));
			    
			    //add group object into vector object
			    listStore.addElement(group);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseMyJoinedGroupList");
		}
		
		return listStore;
	}
	
	/**
	 * Reads the same keys as the joined-group list except image, which is not read here.
	 */
	final static Vector<GroupRequest> parseGroupJoinRequestList(String responseStr) {
		Vector<GroupRequest> listStore = new Vector<GroupRequest>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    GroupRequest group = new GroupRequest();
			    //set params to group object
			    group.setId(object.getString("group_id"));
			    group.setName(object.getString("group_name"));
			    group.setCreateDate(object.getString("created_date"));
			    group.setSimranCount(object.getString("total_count"));
			    group.setMemberCount(object.getString("total_member"));
			    
			    //add group object into vector object
			    listStore.addElement(group);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseGroupJoinRequestList");
		}
		
		return listStore;
	}
	
	/**
	 * created_date and image are optional here: a missing one leaves that field unset and the
	 * group is still added. A missing id, name or count ends the loop.
	 */
	final static Vector<Group> parseMyGroupList(String responseStr) {
		Vector<Group> listStore = new Vector<Group>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    Group group = new Group();
			    //set params to group object
			    group.setId(object.getString("group_id"));
			    group.setName(object.getString("group_name"));
			    group.setSimranCount(object.getString("total_count"));
			    group.setMemberCount(object.getString("total_member"));
			    try {
				    group.setCreateDate(object.getString("created_date"));
			    }
			    catch(Exception ex){
			    	
			    }
			    try {
			    	group.setImageUrl(object.getString("image"));
			    }
			    catch(Exception ex){
			    	
			    }
			    
			    
			    //add group object into vector object
			    listStore.addElement(group);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseMyGroupList");
		}
		
		return listStore;
	}

	
	/**
	 * Parses the same layout as parseMyGroupList, with the same two optional fields.
	 */
	final static Vector<Group> parseOpenGroupList(String responseStr) {
		Vector<Group> listStore = new Vector<Group>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    Group group = new Group();
			    //set params to group object
			    group.setId(object.getString("group_id"));
			    group.setName(object.getString("group_name"));
			    group.setSimranCount(object.getString("total_count"));
			    group.setMemberCount(object.getString("total_member"));
			    try {
				    group.setCreateDate(object.getString("created_date"));
			    }
			    catch(Exception ex){
			    	
			    }
			    try {
			    	group.setImageUrl(object.getString("image"));
			    }
			    catch(Exception ex){
			    	
			    }
			    
			    
			    //add group object into vector object
			    listStore.addElement(group);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseOpenGroupList");
		}
		
		return listStore;
	}
	
	/**
	 * Logs the raw response, then reads every user-settings key as required; only group_count is
	 * optional.
	 */
	final static Vector<User> parseUserDetailData(String responseStr) {
		System.out.println("parseUserDetailData::response = " + responseStr);
		Vector<User> listStore = new Vector<User>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    User user = new User();
			    user.setId(object.getString("user_id"));
			    user.setFirstName(object.getString("first_name"));
			    user.setLastName(object.getString("last_name"));
			    user.setEmail(object.getString("email"));
			    user.setMobileNumber(object.getString("mobile"));
			    user.setSimranCount(object.getString("simran_count"));
			    user.setEnableCount(object.getString("enable_count"));
			    user.setEnableNotification(object.getString("enable_notification"));
			    user.setEnableCountNotification(object.getString("enable_count_notification"));
			    user.setShowProfilePic(object.getString("show_profile_pic"));
			    user.setUserProfilePic(object.getString("profile_pic"));
			    if(object.has("group_count")) {
			    	user.setGroupCount(object.getString("group_count"));
			    }
			    
			    //add user object into vector object
			    listStore.addElement(user);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseUserData");
		}
		
		return listStore;
	}
	
	/**
	 * Reads the six basic user keys; unlike parseUserDetailData, it ignores the settings and
	 * picture fields.
	 */
	final static Vector<User> parseUserData(String responseStr) {
		Vector<User> listStore = new Vector<User>();
		nPreviousIndex = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject object;
			for(int i=0; i < jsonArray.length(); i++) {
			    object = jsonArray.getJSONObject(i);
			    User user = new User();
			    user.setId(object.getString("user_id"));
			    user.setFirstName(object.getString("first_name"));
			    user.setLastName(object.getString("last_name"));
			    user.setEmail(object.getString("email"));
			    user.setMobileNumber(object.getString("mobile"));
			    user.setSimranCount(object.getString("simran_count"));
			    
			    //add user object into vector object
			    listStore.addElement(user);
			}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseUserData");
		}
		
		return listStore;
	}
	
	/**
	 * Searches from the start of the string and leaves nPreviousIndex untouched, since that is
	 * only set for a non-zero start.
	 */
	private static String parseTag(String fullString, String startTag, String endTag){
		return parseTag(fullString, startTag, endTag, 0);
	}

	/**
	 * Returns the trimmed text between the first startTag at or after nStartPos and the next
	 * endTag, matching tags case-insensitively. For "<A> x </a>" with tags "<a>" and "</a>", j is
	 * 0, k is 6 and the result is "x". If either tag is missing, the result is empty. With
	 * nStartPos > 0, the end position (or -1) is saved in nPreviousIndex so a caller can continue
	 * after it. On an exception the input is returned unchanged.
	 */
	private static String parseTag(String fullString, String startTag,String endTag, int nStartPos) {
		try {
			String res = "";
			startTag = startTag.toLowerCase();
			endTag = endTag.toLowerCase();
			
			int j = (fullString.toLowerCase()).indexOf(startTag, nStartPos);
			int k = -1;
	
			if (j >= 0) {
				k = (fullString.toLowerCase()).indexOf(endTag, (j + 1));
	
				if (k > j) {
					res = fullString.substring(j + startTag.length(), k);
				}
			}
	
			if(nStartPos > 0)
				nPreviousIndex = k;
			return res.trim();
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::ResponseParser::parseTag");
		}
		return fullString;
	}

	/**
	 * Replaces every occurrence of sOrigStr with the single character target, scanning left to
	 * right without rescanning replaced text. For "a-b-c" with "-" and '+', matches at 1 and 3
	 * build "a+b+", then the tail "c" is appended, giving "a+b+c". With no match at all, the input
	 * is returned as is because n is still 0; an empty input returns empty.
	 */
	final static String replaceStr(String sStrVal, String sOrigStr,char target) {
		String sNewStr = "";
		int i = 0;
		int j = 1;
		int n = 0;

		while ((i >= 0) && (i < sStrVal.length())) {
			j = sStrVal.indexOf(sOrigStr, i);

			if (j < 0) {
				if (n == 0) {
					sNewStr = sStrVal;
				} else if (i < sStrVal.length()) {
					sNewStr = sNewStr + sStrVal.substring(i);
				}

				// j is -1 here, so this ends the loop.
				i = j;
			} else {
				sNewStr = (sNewStr + sStrVal.substring(i, j)) + target;
				i = j + sOrigStr.length();
			}

			// n counts passes, so a miss on the first pass can be told apart from a miss after
			// replacements.
			n++;
		}

		return sNewStr;
	}
	
	/**
	 * Uses the same algorithm as the char version, but target may be any string, including an
	 * empty one to delete matches. For example, "a--b" with "-" and "" gives "ab".
	 */
	final static String replaceStr(String sStrVal, String sOrigStr,String target) {
		String sNewStr = "";
		int i = 0;
		int j = 1;
		int n = 0;

		while ((i >= 0) && (i < sStrVal.length())) {
			j = sStrVal.indexOf(sOrigStr, i);

			if (j < 0) {
				if (n == 0) {
					sNewStr = sStrVal;
				} else if (i < sStrVal.length()) {
					sNewStr = sNewStr + sStrVal.substring(i);
				}

				i = j;
			} else {
				sNewStr = (sNewStr + sStrVal.substring(i, j)) + target;
				i = j + sOrigStr.length();
			}

			n++;
		}

		return sNewStr;
	}
	
}
