/*
 * Stand-in for the pay SDK's pay screen (a billing service, not rebuilt here). It takes no payment:
 * it answers unpaid (RESULT_OK, "back" = 0, "Out_trade_no" = the "extra" it was given) unless a
 * test's own call to setPaidForTest(true) has set it to paid ("back" = 1).
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
	private static boolean paid;

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("back", paid ? 1 : 0);
		data.putExtra("Out_trade_no", getIntent().getStringExtra("extra"));
		setResult(RESULT_OK, data);
		finish();
	}
}
