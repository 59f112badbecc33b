/*
 * Wraps SimpleApi calls for phone authentication and contact lookup. Each method returns that
 * Single with observeOn applied, so the result or error reaches subscribers on the Android main
 * thread and they may touch views directly. observeOn does not change where the request itself is
 * subscribed.
 */
package com.aldenix.core.network;

import com.aldenix.core.model.User;
import com.aldenix.core.network.api.SimpleApi;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class ApiCalls {

	private static final String TAG = "ApiCalls";

	public static Single<String> startPhoneAuth(String phoneNumberCode, String lang) {
		return SimpleApi.startPhoneAuth(phoneNumberCode, lang)
						.observeOn(AndroidSchedulers.mainThread());
	}

	public static Single<String> verifyPhoneAuth(String phoneNumber, String verifyCode) {
		return SimpleApi.verifyPhoneAuth(phoneNumber, verifyCode)
						.observeOn(AndroidSchedulers.mainThread());

	}

	public static Single<List<User>> getContacts(String phoneNumberCode, List<String> phones) {

		return SimpleApi.getContacts(phoneNumberCode, phones)
						.observeOn(AndroidSchedulers.mainThread());

	}

}
