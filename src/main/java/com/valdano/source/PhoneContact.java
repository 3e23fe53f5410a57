package com.valdano.source;

final class PhoneContact {

    private String _phone;
    private String _name;


    void setPhoneNumber(String _number) {
        _phone = _number;
    }

    String getPhoneNumber() {
        return _phone;
    }

    void setName(String _str) {
        _name = _str;
    }

    String getName() {
        if (_name != null) {
            return _name;
        }
        return "";
    }




}
