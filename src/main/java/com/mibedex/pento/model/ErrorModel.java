/*
 * Error payload from a request, holding a code, a message and an ok flag. parseCode turns the code
 * into a localized string from the app's resources.
 */
package com.mibedex.pento.model;

import android.content.Context;
import android.content.res.Resources;

import com.mibedex.pento.R;

public class ErrorModel {
	public String code;			//错误代码
	public String message;		//错误提示信息
	public boolean ok;			//是否请求被正确处理
	
	/**
	 * Compares code with six known values and returns the matching string resource. Any other
	 * code, including null, maps to request_failed. Inside this method the local variable named
	 * message hides the message field, and that field is never read here.
	 */
	public String parseCode(Context context) {
		String message;
		Resources res = context.getResources();
		if ("USER_NOT_FOUND".equals(code)) {
			message = res.getString(R.string.email_not_registered);
		}
		else if ("LOGIN_FAILED".equals(code)) {
			message = res.getString(R.string.login_failed);
		}
		else if ("EMAIL_EXISTS".equals(code)) {
			message =res.getString(R.string.email_exists);
		}
		else if ("NICK_EXISTS".equals(code)) {
			message =res.getString(R.string.nick_exists);
		}
		else if ("VERIFY_CODE_INVALID".equals(code)) {
			message =res.getString(R.string.verify_code_invalid);
		}
		else if ("RECOMMEND_LIMIT".equals(code)) {
			message =res.getString(R.string.recommend_limit);
		}
		else {
			message = res.getString(R.string.request_failed);
		}
		
		return message;
	}
}
