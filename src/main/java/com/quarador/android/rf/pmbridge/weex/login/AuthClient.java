/*
 * Sets up a device-bound login. create() takes an AuthListener, and the constructor immediately
 * asks it to fill a fresh AuthParams; newRequester() then pairs those params and the listener with
 * a service URL prefix in a LoginRequester. The params are filled only once, at creation, and
 * every requester from the same client shares that one AuthParams instance. AuthParams turns its
 * fields into JSON and encrypts it with device data for the login payload.
 */
package com.quarador.android.rf.pmbridge.weex.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulemedia.utils.EncryptUtils;

public final class AuthClient {

	private AuthListener listener;
	private AuthParams authParams;

	private AuthClient(AuthListener listener) {
		AuthParams authParams = new AuthParams();
		// onFillParams runs before the fields are assigned, on a new AuthParams whose four fields
		// are all null.
		listener.onFillParams(authParams);
		this.listener = listener;
		this.authParams = authParams;
	}

	public static AuthClient create(AuthListener builder) {
		if (builder == null) {
			throw new NullPointerException("authListener == null");
		}
		return new AuthClient(builder);
	}

	public LoginRequester newRequester(String serviceUrlPrefix) {
		// An empty prefix is rejected the same way as null, both with NullPointerException.
		if (TextUtils.isEmpty(serviceUrlPrefix)) {
			throw new NullPointerException("serviceUrlPrefix == null");
		}
		return new LoginRequester(authParams, listener, serviceUrlPrefix);
	}

	public interface AuthListener {
		void onFillParams(@NonNull AuthParams authParams);

		void onLoginSuccess();

		void onLoginFailed(String resultDesc);
	}

	public static final class AuthParams {

		@Expose
		@SerializedName("userid")
		private String userId;

		@Expose
		@SerializedName("username")
		private String userName;

		@Expose
		@SerializedName("cardno")
		private String cardNo;

		@Expose
		@SerializedName("mobile")
		private String mobile;

		/**
		 * Private, so only AuthClient creates instances and listeners can only fill the one they
		 * are given.
		 */
		private AuthParams() {

		}

		String getDeviceInfo(Context context) {
			return DeviceInfo.buildDeviceInfo(context);
		}

		String getEncryptedData(Context context) {
			// The JSON is encrypted with device-specific data; LoginRequester sends the result as
			// "encryData".
			String json = JsonUtils.toJson(this);
			String encryptedData = EncryptUtils.encryptWithDevice(json, context);
			return encryptedData;
		}

		public void setUserId(@NonNull String userId) {
			this.userId = userId;
		}

		public void setUserName(@NonNull String userName) {
			this.userName = userName;
		}

		public void setCardNo(@NonNull String cardNo) {
			this.cardNo = cardNo;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		@Override
		public String toString() {
			return "AuthParams{" +
					"userId='" + userId + '\'' +
					", userName='" + userName + '\'' +
					", cardNo='" + cardNo + '\'' +
					", mobile='" + mobile + '\'' +
					'}';
		}
	}

}
