package com.tencent.ysdk.module.user;

import java.util.ArrayList;

/**
 * Answer of a person-info query: the users found, with ret 0 on success.
 */
public class UserRelationRet {
    /**
     * Starts at 1, not 0, so an answer that was never filled in does not read as success.
     */
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<PersonInfo> persons = new ArrayList<>();

    public static class PersonInfo {
        public String openId = "";
        public String nickName = "";
        public String pictureSmall = "";
        public String country = "";
        public String province = "";
        public String city = "";
        public String gender = "";
    }
}
