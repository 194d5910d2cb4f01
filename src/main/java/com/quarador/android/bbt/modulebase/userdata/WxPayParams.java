/*
 * Holds payment request parameters as public strings mapped to JSON keys by Gson's
 * @SerializedName; @Expose marks each field for a Gson instance built to include only exposed
 * fields.
 */
package com.quarador.android.bbt.modulebase.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 描述： 微信参数
 */
public class WxPayParams {
    @Expose
    @SerializedName("appId")
    public String appId;                     //应用ID

    @Expose
    @SerializedName("partnerId")
    public String partnerId;                //商户号

    @Expose
    @SerializedName("prepayId")
    public String prepayId;               //预支付交易会话ID

    /**
     * package is a Java keyword, so the field is packageValue while the JSON key stays package.
     */
    @Expose
    @SerializedName("package")
    public String packageValue;           //扩展字段

    @Expose
    @SerializedName("nonceStr")
    public String nonceStr;               //随机字符串

    @Expose
    @SerializedName("timeStamp")
    public String timeStamp;              //时间戳

    @Expose
    @SerializedName("paySign")
    public String paySign;                    //签名

    public WxPayParams() {

    }


    @Override
    public String toString() {
        // Labels differ from the fields: the class prints as WxParams and paySign prints as sign.
        return "WxParams{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", sign='" + paySign + '\'' +
                '}';
    }
}
