/*
 * Masks a password by showing every character as '*' while keeping the real length; subSequence
 * hands back the matching part of the source text.
 */
package com.jalmeren.volute.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码显示为*
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
	@Override
	public CharSequence getTransformation(final CharSequence source, View view) {
		return new CharSequence() {
			public int length() {
				return source.length();
			}

			public char charAt(int index) {
				// Every index maps to '*', whatever the source character is.
				return '*';
			}

			public CharSequence subSequence(int start, int end) {
				return source.subSequence(start, end);
			}
		};
	}
}
