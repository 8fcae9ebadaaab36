package com.tencent.ysdk.module.antiaddiction.model;

/**
 * The backend's answer on the user's real-name certification; ret 0 when it answered.
 */
public class CertificationRect {
    public int ret;
    public String msg;
    public boolean certified;

    /**
     * certified is not set here and stays false until assigned.
     */
    public CertificationRect(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CertificationRect{ret=" + ret + ", msg='" + msg + "', certified=" + certified + '}';
    }
}
