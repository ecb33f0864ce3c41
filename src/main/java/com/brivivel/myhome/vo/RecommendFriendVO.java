/*
 * Serializable record of eight String fields: user id, creation time, customer, telephone, house
 * type, status, status description and house-buy flag. Each field has a plain getter and setter
 * with no logic, and every setter stores its argument as given, including null or empty strings.
 */
package com.brivivel.myhome.vo;

import java.io.Serializable;

public class RecommendFriendVO implements Serializable {
    private String User_id;
    /**
     * The time is kept as a String; no parsing or format check happens here.
     */
    private String Create_time;
    private String Customer;
    private String Telephone;
    private String House_type;
    /**
     * Status and Status_des are set independently, and nothing here keeps them consistent.
     */
    private String Status;
    private String Status_des;
    /**
     * A String rather than a boolean, so it holds whatever value the caller sets.
     */
    private String House_buy_flag;

    public String getUser_id() {
        return User_id;
    }

    public void setUser_id(String user_id) {
        User_id = user_id;
    }

    public String getCreate_time() {
        return Create_time;
    }

    public void setCreate_time(String create_time) {
        Create_time = create_time;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getHouse_type() {
        return House_type;
    }

    public void setHouse_type(String house_type) {
        House_type = house_type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatus_des() {
        return Status_des;
    }

    public void setStatus_des(String status_des) {
        Status_des = status_des;
    }

    public String getHouse_buy_flag() {
        return House_buy_flag;
    }

    public void setHouse_buy_flag(String house_buy_flag) {
        House_buy_flag = house_buy_flag;
    }

}
