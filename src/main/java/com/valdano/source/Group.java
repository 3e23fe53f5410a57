/*
 * Holds one group's data with every field, counts and flags included, stored as a String. Setters
 * fill the fields and do no parsing or checks. Getters substitute a default for an unset or null
 * value, so readers never get null back.
 */
package com.valdano.source;

final class Group {
    private String _id;
    private String _createDate;
    private String _createBy;
    private String _name;
    private String _description;
    private String _memberCount;
    private String _simranCount;
    private String _imageUrl;
    private String _hasjoined;
    private String _isAdmin;
    private String _groupType;
    private String _adminId;

    void setId(String id){_id = id;}
    void setCreateDate(String createDate){_createDate = createDate;}
    void setCreateBy(String createBy){_createBy = createBy;}
    void setName(String name){_name = name;}
    void setDescription(String description){_description = description;}
    void setMemberCount(String memberCount){_memberCount = memberCount;}
    void setSimranCount(String simranCount){_simranCount = simranCount;}
    void setImageUrl(String imageUrl){_imageUrl = imageUrl;}
    /**
     * Stored in _hasjoined and read back through isJoined, not through a getter named after the
     * setter.
     */
    void setJoined(String isJoined){_hasjoined = isJoined;}
    void setAdmin(String isAdmin){_isAdmin = isAdmin;}
    void setGroupType(String groupType){_groupType = groupType;}
    void setAdminId(String adminId){_adminId = adminId;}

    /**
     * A missing id, date, creator, name, description, member count, image URL or admin id reads as
     * an empty string.
     */
    String getId(){return _id == null ? "" : _id;}
    String getCreateDate(){return _createDate == null ? "" : _createDate;}
    String getCreateBy(){return _createBy == null ? "" : _createBy;}
    String getName(){return _name == null ? "" : _name;}
    String getDescription(){return _description == null ? "" : _description;}
    String getMemberCount(){return _memberCount == null ? "" : _memberCount;}
    /**
     * Unlike the member count, a missing simran count reads as "0", so it shows as a zero count.
     */
    String getSimranCount(){return _simranCount == null ? "0" : _simranCount;}
    String getImageUrl(){return _imageUrl == null ? "" : _imageUrl;}
    String getAdminId(){return _adminId == null ? "" : _adminId;}
    /**
     * The joined, admin and group-type values are strings that read as "0" when never set.
     */
    String isJoined(){return _hasjoined == null ? "0" : _hasjoined;}
    String isAdmin(){return _isAdmin == null ? "0" : _isAdmin;}
    String getGroupType(){return _groupType == null ? "0" : _groupType;}
}
