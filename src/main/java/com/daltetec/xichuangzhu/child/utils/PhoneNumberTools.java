package com.daltetec.xichuangzhu.child.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberTools {
	/**
	 * 验证手机号格式
	 * 
	 * @param phoneNumber
	 * @return 若是手机号,返回true
	 */
	public static boolean verifyPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)){
			return false;
		}
		
		//判断是否为手机号
		String reg = "[1][3456789]\\d{9}";
		// The pattern must match the whole string: 1, then a digit from 3 to 9, then nine digits. For
		// example, 13812345678 passes.
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(phoneNumber);

		return mat.matches();
	}
}
