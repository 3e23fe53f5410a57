/*
 * Holds one group request's fields as strings. Setters store them unchecked, and getters return ""
 * for a null field, except the simran count, which returns "0".
 */
package com.valdano.source;

final class GroupRequest {
    private String _id;
    /**
     * No setter or getter here touches _createAt, so it stays null.
     */
    private String _createAt;
    private String _createDate;
    private String _name;
    private String _memberCount;
    private String _simranCount;
    private String _imageUrl;

    void setId(String id){_id = id;}
    void setCreateDate(String createDate){_createDate = createDate;}
    void setName(String name){_name = name;}
    void setMemberCount(String memberCount){_memberCount = memberCount;}
    void setSimranCount(String simranCount){_simranCount = simranCount;}
    void setImageUrl(String imageUrl){_imageUrl = imageUrl;}

    String getId(){return _id == null ? "" : _id;}
    String getCreateDate(){return _createDate == null ? "" : _createDate;}
    String getName(){return _name == null ? "" : _name;}
    String getMemberCount(){return _memberCount == null ? "" : _memberCount;}
    String getSimranCount(){return _simranCount == null ? "0" : _simranCount;}
    String getImageUrl(){return _imageUrl == null ? "" : _imageUrl;}
}
