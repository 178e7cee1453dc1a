/*
 * A plain Serializable holder of the user's gender, age, country and currency. It is nested in
 * WallUser, so it is written along with the account whenever WallUser is serialized.
 */
package com.sollavex.integralwall.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing fields breaks reading forms serialized before.
 */
public class UserInfo implements Serializable {
    private int gender;
    private int age;
    private String country;
    private String currency;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
